/*
 * Contract for converting an input file to PDF, HTML or Word, with a numeric type code.
 */
package com.synovel.jacobConverter;

public interface Converter {

     int getConvertType();

     void convertToPDF(String inputFile, String pdfFile);

     void convertToHTML(String inputFile, String htmlFile);

     void convertToWord(String inputFile, String wordFile);
}
