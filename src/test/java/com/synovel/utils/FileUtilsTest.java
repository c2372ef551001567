/*
 * Pins down FileUtils path splitting for backslash paths, mixed separators, a dotted folder, a
 * bare file name and a path that ends in a separator.
 */
package com.synovel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileUtilsTest {

	@Test
	public void pathParts() {
		// '/' 和 '\' 都是分隔符
		assertEquals("C:/in/a", FileUtils.getFilePrefix("C:/in/a.docx"));
		assertEquals("C:\\in\\", FileUtils.getFilePath("C:\\in\\a.docx"));
		// With mixed separators the later '/' wins, which leaves a.
		assertEquals("a", FileUtils.getFileName("C:\\in/a.docx"));
		assertEquals("docx", FileUtils.getFileSufix("C:\\in\\a.docx"));
		// 没有扩展名，目录名里的'.'不算
		assertEquals("a", FileUtils.getFileName("C:/in.d/a"));
		assertEquals("", FileUtils.getFileSufix("C:/in.d/a"));
		assertEquals("C:/in.d/a", FileUtils.getFilePrefix("C:/in.d/a"));
		// 没有目录
		assertNull(FileUtils.getFilePath("a.docx"));
		assertEquals("a", FileUtils.getFileName("a.docx"));
		// 没有文件名
		assertNull(FileUtils.getFileName("C:/in/"));
		assertNull(FileUtils.getFilePrefix("C:/in/"));
	}
}
