/*
 * Stamps watermark text onto every page of an existing PDF in two ways. addWaterMark uses iText: a
 * PdfStamper overlays each page with a grid of faint 45-degree copies spaced from the font's
 * measured width, plus one upright copy, and writes the file on close. addWaterMark1 uses PDFBox:
 * it appends one 35-degree copy near the bottom-right of each page and saves to the destination.
 * main runs the PDFBox variant on fixed paths.
 */
package com.synovel.test;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.util.Matrix;

public class PdfAddWaterMark {
    static Log log = LogFactory.getLog(PdfAddWaterMark.class);

    public static void main(String[] args) throws DocumentException, IOException {
        new PdfAddWaterMark().addWaterMark1("C:/work/test/input/dt.pdf", "C:/work/test/input/dtwater.pdf", "李四");
    }

    /**
     * 使用 iText 给 pdf 的每一页添加平铺的倾斜文字水印
     *
     * @param srcFile  待加水印的 pdf 文件路径
     * @param destFile 加完水印后生成的 pdf 文件路径
     * @param text     水印文字
     */
    public void addWaterMark(String srcFile, String destFile, String text) throws IOException, DocumentException {
        // 待加水印的文件
        PdfReader reader = new PdfReader(srcFile);
        // 加完水印的文件
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(destFile));
        // iText page numbers start at 1, so the bound is the page count plus one and the loop runs
        // while i < total.
        int total = reader.getNumberOfPages() + 1;
        // The font is loaded as a file path under the classpath root directory.
        String path = this.getClass().getResource("/").getPath();
        // 设置字体
        BaseFont font = BaseFont.createFont(path + "font/simfang.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        // 水印宽度
        float stringWidth = font.getWidthPoint(text, 72);
        // 45度倾斜后水印在水平方向上的宽度
        float stringWidth_cos = (float) (stringWidth * Math.cos(Math.toRadians(45)));
        // Vertical step between watermark rows in points; a 792-point-tall page gives numY =
        // ceil(792 / 280) = 3 rows.
        float heightIncrease = 280;
        for (int i = 1; i < total; i++) {
            // 水印的起始
            PdfContentByte content = stamper.getOverContent(i);
            // Blank text skips drawing, but each page's overlay is still fetched and the output
            // file is still written.
            if (!StringUtils.isBlank(text)) {
                // 开始写入水印
                content.beginText();
                // 设置水印透明度
                content.setColorFill(new BaseColor(235, 235, 235, 100));

                // 设置水印字体和字体大小
                content.setFontAndSize(font, 72);


                Rectangle rect = reader.getPageSize(i);
                float width = rect.getWidth();
                float height = rect.getHeight();

                // 水印打印的x方向数量和y方向数量
                int numX = (int) (Math.ceil(width / stringWidth_cos));
                int numY = (int) (Math.ceil(height / heightIncrease));

                float x = 0, y = 0;
                // 这里使用双重循环打印了密集的水印
                for (int yIndex = 0; yIndex < numY; yIndex++) {
                    for (int xIndex = 0; xIndex < numX; xIndex++) {
                        // Columns step by the unrotated text width plus a 50-point gap: a
                        // 300-point string puts columns at x = 0, 350, 700.
                        x = (stringWidth + 50) * xIndex;
                        // Rows start at the top edge and move down by heightIncrease, so the third
                        // row of a 792-point page sits at y = 792 - 560 = 232.
                        y = height - heightIncrease * yIndex;
                        content.setTextMatrix(x, y);

                        // showTextAligned positions and rotates the text itself, drawing from (x,
                        // y) at 45 degrees.
                        content.showTextAligned(Element.ALIGN_LEFT, text, x, y, 45);
                    }
                }

                // 在(300,300)处再写一次不倾斜的水印，然后结束水印
                content.showTextAligned(Element.ALIGN_LEFT, text, 300, 300, 0);
                content.endText();
            }
        }
        // Closing the stamper is what writes the stamped pages to destFile.
        stamper.close(); // 关闭
        log.info("===" + srcFile + "===添加水印到==" + destFile + "==成功=====");
    }

    /**
     * Every exception is printed and swallowed; the finally block closes the document whether or
     * not saving succeeded.
     */
    public void addWaterMark1(String srcFile, String destFile, String message) {

        PDDocument pdfDoc = null;
        try {
            //获取源文档和目标文档文件
            FileInputStream inputStream = new FileInputStream(srcFile);
            pdfDoc = PDDocument.load(inputStream);


            // 使用 simhei 字体
            PDFont font = PDType0Font.load(pdfDoc, this.getClass().getResourceAsStream("/font/simhei.ttf"));

            //水印的设置 字体大小 角度
            float fontSize = 36.0f;


            // 获取所有页数
            int pageCount = pdfDoc.getNumberOfPages();

            // 根据页码获取每一页数据
            PDPageTree pages = pdfDoc.getPages();


            //水印字符总长度
            float strWidth = font.getStringWidth(message) * fontSize / 1000;

            // getStringWidth works in units of 1/1000 of the font size, hence the fontSize / 1000
            // scaling; lineWidth is the horizontal span at this angle, e.g. a 200-point string
            // spans about 164 points.
            float angle = 35;
            // 水印文字在水平方向上的长度
            float lineWidth = (float) (strWidth * Math.cos(Math.toRadians(angle)));
            // PDFBox page indexes are zero-based, unlike the iText loop above.
            for (int i = 0; i < pageCount; i++) {
                //获取当前页
                PDPage page = pages.get(i);

                // 获取当前页的Mediabox
                PDRectangle mediaBox = page.getMediaBox();
                // 当前页面的宽度
                float pageWidth = mediaBox.getWidth();
                // 在当前页面添加水印
                PDPageContentStream contentStream = new PDPageContentStream(pdfDoc, page,
                        PDPageContentStream.AppendMode.APPEND, true, true);
                // 开始写入文本
                contentStream.beginText();

                // The stream above is opened in APPEND mode with compression and a graphics-state
                // reset, so the watermark draws on top of existing page content.
                contentStream.setFont(font, fontSize);


                // 设置字体的颜色
                contentStream.setNonStrokingColor(235, 235, 235);


                // 旋转水印35度，放在页面右下角
                contentStream.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(angle), pageWidth - lineWidth, 5));

                // The rotation matrix turns the text 35 degrees and anchors its start at x =
                // pageWidth - lineWidth, 5 points up, so the line ends near the right edge: a
                // 612-point page with lineWidth 164 starts at x = 448.
                contentStream.showText(message);

                // 结束，关闭当前页的操作
                contentStream.endText();
                // Each page's stream is closed before save so its drawing operations are written
                // into that page.
                contentStream.close();
            }

            // 另存文件到目标目录
            pdfDoc.save(destFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (pdfDoc != null) {
                    pdfDoc.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
