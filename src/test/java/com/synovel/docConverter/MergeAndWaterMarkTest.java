/*
 * Checks PDF merging and watermarking by extracting text page by page with PDFBox. Source PDFs are
 * built from empty pages, so any text found was added by mergePDF or by a watermark call. The
 * merge tests cover mixed sources that must be converted first, the header, page numbering, the
 * outline and the returned error codes. The watermark tests hold DocConverter and both
 * PdfAddWaterMark methods to the same result.
 */
package com.synovel.docConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synovel.test.PdfAddWaterMark;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeAndWaterMarkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String blankPdf(String name, int pages) throws IOException {
		File file = new File(tmp.getRoot(), name);
		PDDocument doc = new PDDocument();
		for (int i = 0; i < pages; i++)
			doc.addPage(new PDPage());
		doc.save(file);
		doc.close();
		return file.getPath();
	}

	private static String[] pageTexts(PDDocument doc) throws IOException {
		String[] texts = new String[doc.getNumberOfPages()];
		PDFTextStripper stripper = new PDFTextStripper();
		for (int i = 0; i < texts.length; i++) {
			// PDFTextStripper counts pages from 1, so array slot i is page i + 1. Equal start and
			// end pages limit extraction to that single page.
			stripper.setStartPage(i + 1);
			stripper.setEndPage(i + 1);
			texts[i] = stripper.getText(doc);
		}
		return texts;
	}

	private static String[] pageTexts(String pdf) throws IOException {
		PDDocument doc = PDDocument.load(new File(pdf));
		try {
			return pageTexts(doc);
		} finally {
			doc.close();
		}
	}

	@Test
	public void mergeConvertsOfficeFilesAndAddsOutlineHeaderAndPageNumbers() throws Exception {
		File txt = tmp.newFile("notes.txt");
		Files.write(txt.toPath(), "Notes text".getBytes(StandardCharsets.UTF_8));
		File xlsx = new File(tmp.getRoot(), "sheet.xlsx");
		Files.copy(Paths.get("src/test/data/sheet.xlsx"), xlsx.toPath());
		File outDir = tmp.newFolder("out");
		String des = new File(outDir, "merged.pdf").getPath();
		String[] sources = { blankPdf("cover.pdf", 1), txt.getPath(), xlsx.getPath() };

		// Three one-page sources give three pages. With 0 and 1 as the last arguments, every page
		// is expected to carry the header and an n/3 number, for example 2/3 on the notes page.
		assertEquals(0, new DocConverter().mergePDF(sources, des, "页头 Header", 0, 1));

		PDDocument doc = PDDocument.load(new File(des));
		String[] pages = pageTexts(doc);
		assertEquals(3, pages.length);
		assertTrue(pages[1].contains("Notes text"));
		assertTrue(pages[2].contains("apple"));
		for (int i = 0; i < pages.length; i++) {
			assertTrue(pages[i].contains("页头 Header"));
			assertTrue(pages[i].contains((i + 1) + "/3"));
		}
		PDOutlineItem contents = doc.getDocumentCatalog().getDocumentOutline().getFirstChild();
		assertEquals("目录", contents.getTitle());
		String[] titles = { "cover", "notes", "sheet" };
		PDOutlineItem bookmark = contents.getFirstChild();
		// Each bookmark under 目录 is titled with its source base name without extension and points
		// to that source's first page, here indexes 0, 1 and 2.
		for (int i = 0; i < titles.length; i++, bookmark = bookmark.getNextSibling()) {
			assertEquals(titles[i], bookmark.getTitle());
			assertEquals(i, doc.getPages().indexOf(bookmark.findDestinationPage(doc)));
		}
		assertEquals("", doc.getDocumentInformation().getAuthor());
		doc.close();
		// 转换出的临时pdf已删除
		assertEquals(1, outDir.list().length);
	}

	@Test
	public void pageNumbersStartAtStartPage() throws Exception {
		String des = new File(tmp.getRoot(), "merged.pdf").getPath();
		assertEquals(0, new DocConverter().mergePDF(new String[] { blankPdf("a.pdf", 1), blankPdf("b.pdf", 2) }, des, null, 1, 2));
		String[] pages = pageTexts(des);
		assertEquals("", pages[0].trim());
		// With 1 and 2, the first page gets no number and counting starts on the second page, so
		// the total is 2 rather than 3 and the wording differs.
		assertEquals("第 1 页  共 2 页", pages[1].trim());
		assertEquals("第 2 页  共 2 页", pages[2].trim());
	}

	@Test
	public void mergeErrors() throws Exception {
		DocConverter docConverter = new DocConverter();
		String des = new File(tmp.getRoot(), "merged.pdf").getPath();
		// The expected codes are 1 for a missing source, 4 for a type that cannot be merged (.png)
		// and 5 for a destination with no folder part; none of these may create the target.
		assertEquals(1, docConverter.mergePDF(new String[] { new File(tmp.getRoot(), "missing.pdf").getPath() }, des, null));
		assertEquals(4, docConverter.mergePDF(new String[] { tmp.newFile("picture.png").getPath() }, des, null));
		assertEquals(5, docConverter.mergePDF(new String[] { blankPdf("a.pdf", 1) }, "merged.pdf", null));
		assertFalse(new File(des).exists());
	}

	@Test
	public void waterMarkOnEveryPage() throws Exception {
		String src = blankPdf("src.pdf", 2);
		String dest = new File(tmp.getRoot(), "marked.pdf").getPath();
		String dest1 = new File(tmp.getRoot(), "marked1.pdf").getPath();
		new DocConverter().addWaterMark(src, dest, "机密 draft");
		new PdfAddWaterMark().addWaterMark1(src, dest1, "机密 draft");
		for (String pdf : new String[] { dest, dest1 }) {
			String[] pages = pageTexts(pdf);
			assertEquals(2, pages.length);
			// trim drops the line break the stripper appends, so each page must hold exactly the
			// watermark text.
			for (String page : pages)
				assertEquals("机密 draft", page.trim());
		}
	}

	@Test
	public void tiledWaterMarkWithIText() throws Exception {
		String dest = new File(tmp.getRoot(), "tiled.pdf").getPath();
		new PdfAddWaterMark().addWaterMark(blankPdf("src.pdf", 2), dest, "机密");
		String[] pages = pageTexts(dest);
		assertEquals(2, pages.length);
		for (String page : pages) {
			// 倾斜平铺多次，外加(300,300)处一次不倾斜
			assertTrue(page.contains("机密"));
			// Deleting every character except 机 and measuring what is left proves the text was
			// drawn at least three times on the page.
			assertTrue(page.replaceAll("[^机]", "").length() > 2);
		}
	}
}
