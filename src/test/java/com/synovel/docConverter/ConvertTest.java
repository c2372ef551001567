/*
 * Drives DocConverter end to end: each test queues conversions through a convert overload, waits
 * for the converter's executor to terminate, then reads the output with PDFBox, a zip reader or a
 * plain file read. Inputs come from src/test/data, resolved against the working directory, and are
 * copied into a per-test temporary folder so that outputs written beside the source land there
 * too.
 */
package com.synovel.docConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import com.synovel.jacobConverter.Converter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File fixture(String name) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.copy(Paths.get("src/test/data", name), file.toPath());
		return file;
	}

	// 转换任务跑完后线程池自行关闭
	private static void finish(DocConverter docConverter) throws InterruptedException {
		// awaitTermination returns false if the pool is still running after three minutes, which
		// fails the test instead of letting it read half-written output.
		assertTrue(docConverter.executor.awaitTermination(3, TimeUnit.MINUTES));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void officeToPdf() throws Exception {
		String docx = fixture("hello.docx").getPath();
		File outDir = tmp.newFolder("out");
		DocConverter docConverter = new DocConverter();
		// The test expects output beside the source when no folder is given, in the folder under
		// the source base name when one is given, and under the given name when a name is passed;
		// the loop below checks all three files.
		docConverter.convert(docx, ConvertTask.MS2PDF);
		docConverter.convert(docx, outDir.getPath(), ConvertTask.MS2PDF);
		docConverter.convert(docx, outDir.getPath(), "named.pdf", ConvertTask.MS2PDF);
		finish(docConverter);
		for (File pdf : new File[] { new File(tmp.getRoot(), "hello.pdf"), new File(outDir, "hello.pdf"), new File(outDir, "named.pdf") }) {
			PDDocument doc = PDDocument.load(pdf);
			assertTrue(new PDFTextStripper().getText(doc).contains("Hello docConverter"));
			doc.close();
		}
	}

	@Test
	public void officeToHtml() throws Exception {
		String xlsx = fixture("sheet.xlsx").getPath();
		File outDir = tmp.newFolder("out");
		DocConverter docConverter = new DocConverter();
		// A null name is expected to fall back to the source base name, giving out/sheet.html.
		docConverter.convert(xlsx, outDir.getPath(), null, ConvertTask.MS2HTML);
		finish(docConverter);
		String html = read(new File(outDir, "sheet.html"));
		assertTrue(html.contains("apple") && html.contains("42"));
	}

	@Test
	public void htmlToWord() throws Exception {
		File html = tmp.newFile("page.html");
		Files.write(html.toPath(), "<html><body><p>Hello from html</p></body></html>".getBytes(StandardCharsets.UTF_8));
		DocConverter docConverter = new DocConverter();
		docConverter.convert(html.getPath(), ConvertTask.HTML2WORD);
		finish(docConverter);
		ZipFile docx = new ZipFile(new File(tmp.getRoot(), "page.docx"));
		// A docx is a zip archive whose body text sits in word/document.xml, and the \A delimiter
		// makes Scanner return the whole entry as one token.
		Scanner xml = new Scanner(docx.getInputStream(docx.getEntry("word/document.xml")), "UTF-8").useDelimiter("\\A");
		assertTrue(xml.next().contains("Hello from html"));
		docx.close();
	}

	@Test
	public void wrongTypeWritesNothing() throws Exception {
		String docx = fixture("hello.docx").getPath();
		DocConverter docConverter = new DocConverter();
		// Type 3 is expected to be refused before anything is queued, which leaves the copied
		// fixture as the only file in the folder.
		docConverter.convert(docx, new File(tmp.getRoot(), "hello.pdf").getPath(), 3);
		assertEquals(0, docConverter.executor.getTaskCount());
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void rejectedConvertLetsPoolEnd() throws Exception {
		String docx = fixture("hello.docx").getPath();
		DocConverter docConverter = new DocConverter();
		// A refused type and a bare file name with no folder come before one valid request, and
		// the pool must still terminate afterwards.
		docConverter.convert(docx, null, null, 3);
		docConverter.convert("hello.docx", null, "named.pdf", ConvertTask.MS2PDF);
		docConverter.convert(docx, ConvertTask.MS2PDF);
		finish(docConverter);
	}

	// 转换出错也要把转换对象还给池，否则五次之后的转换一直等待
	@Test(timeout = 10000)
	public void failedConversionReturnsConvertor() {
		Converter converter = new DocConverter().getConverter();
		for (int i = 0; i < 6; i++) {
			// Six rounds of three failing calls make eighteen failures, well past five. The
			// timeout turns a blocked call into a test failure instead of a hang.
			try { converter.convertToHTML(null, "x.html"); } catch (NullPointerException e) {}
			try { converter.convertToPDF(null, "x.pdf"); } catch (NullPointerException e) {}
			try { converter.convertToWord(null, "x.docx"); } catch (NullPointerException e) {}
		}
	}
}
