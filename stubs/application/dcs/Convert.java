/*
 * 替代件（stand-in）：永中 DCS 文档转换引擎 application.dcs.Convert 没有可下载的包，
 * 这里只实现项目调用的方法，每次转换交给 LibreOffice（soffice --headless --convert-to）完成。
 * 返回 0 表示成功，目标文件没有生成则返回非 0。
 */
package application.dcs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Convert {

	private File workDir;// 本对象独用的目录：soffice 的用户配置和输出

	/**
	 * @param configPath DCS 引擎的配置目录，LibreOffice 用不到
	 */
	public Convert(String configPath) {
		try {
			// 共用一个用户配置同时运行的两个 soffice 会丢失转换，所以每个对象各用一个
			workDir = Files.createTempDirectory("dcs").toFile();
		} catch (IOException e) {
			throw new RuntimeException("无法创建转换目录", e);
		}
	}

	public int convertMStoPDF(String inputFile, String pdfFile) {
		return convert(inputFile, pdfFile, "pdf");
	}

	public int convertMStoHTML(String inputFile, String htmlFile) {
		return convert(inputFile, htmlFile, "html");
	}

	public int convertHTMLtoMS(String inputFile, String wordFile) {
		// html 源文件要指明导出过滤器
		return convert(inputFile, wordFile, wordFile.toLowerCase().endsWith(".doc") ? "doc:MS Word 97" : "docx:MS Word 2007 XML");
	}

	private int convert(String inputFile, String outputFile, String format) {
		File source = new File(inputFile).getAbsoluteFile();
		File outDir = new File(workDir, "out");
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// soffice 把结果写成 outDir 下的 <源文件名>.<扩展名>
		File written = new File(outDir, (dot < 0 ? name : name.substring(0, dot)) + "." + format.split(":")[0]);
		written.delete();
		ProcessBuilder builder = new ProcessBuilder("soffice",
				"-env:UserInstallation=" + new File(workDir, "profile").toPath().toUri(),
				"--headless", "--convert-to", format, "--outdir", outDir.getPath(), source.getPath());
		builder.redirectErrorStream(true).redirectOutput(new File(workDir, "soffice.log"));
		try {
			int exit = builder.start().waitFor();
			if (!written.exists()) {
				return exit == 0 ? 1 : exit;
			}
			Files.move(written.toPath(), new File(outputFile).getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return 1;
		}
	}
}
