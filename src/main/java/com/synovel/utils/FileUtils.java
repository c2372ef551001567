/*
 * Splits a path string into directory, base name and extension, treating whichever of '/' or '\'
 * comes last as the separator. It also finds the folder the running code was loaded from.
 */
package com.synovel.utils;

import java.io.File;

public class FileUtils {

	/*
	 * 最后一个路径分隔符的位置，'/'和'\'都算分隔符
	 */
	private static int lastSeparator(String file) {
		return Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
	}

	/*
	 * 扩展名前'.'的位置，没有扩展名则为-1
	 */
	private static int extensionDot(String file) {
		int dot = file.lastIndexOf('.');
		// A '.' only counts when it lies after the last separator. For C:/in.d/a the dot at 5 is
		// before the separator at 7, so the result is -1. With no dot at all, -1 > -1 fails and -1
		// comes back too.
		return dot > lastSeparator(file) ? dot : -1;
	}

	/**
	 * 去掉扩展名的完整路径，如 C:/in/a.docx 得 C:/in/a；没有文件名则为null
	 */
	public static String getFilePrefix(String file) {
		if (getFileName(file) == null)
			return null;
		int dot = extensionDot(file);
		return dot < 0 ? file : file.substring(0, dot);
	}

	/**
	 * 文件所在目录，带结尾分隔符，如 C:/in/a.docx 得 C:/in/；没有目录则为null
	 */
	public static String getFilePath(String file) {
		if (file == null || lastSeparator(file) < 0)
			return null;
		return file.substring(0, lastSeparator(file) + 1);
	}

	/**
	 * 不带目录和扩展名的文件名，如 C:/in/a.docx 得 a；没有文件名则为null
	 */
	public static String getFileName(String file) {
		if (file == null)
			return null;
		int dot = extensionDot(file);
		String name = file.substring(lastSeparator(file) + 1, dot < 0 ? file.length() : dot);
		// An empty name gives null, as for C:/in/, or for .docx where the dot at 0 leaves nothing
		// before it; getFilePrefix depends on this.
		return name.length() == 0 ? null : name;
	}

	/**
	 * 不带'.'的扩展名，如 C:/in/a.docx 得 docx；没有扩展名则为""
	 */
	public static String getFileSufix(String file) {
		int dot = extensionDot(file);
		return dot < 0 ? "" : file.substring(dot + 1);
	}

	/**
	 * 运行中的jar所在目录，或classes目录
	 */
	public static String getJarPath() {
		try {
			File location = new File(FileUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar gives its parent folder, while an unpacked classes folder gives itself.
			return location.isDirectory() ? location.getPath() : location.getParent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
