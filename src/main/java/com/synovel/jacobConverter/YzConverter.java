/*
 * Each conversion borrows a pooled entry from the shared YzConverterPool and calls the matching
 * method on its Convert object. It returns the entry in a finally block, so a conversion that
 * throws still frees the slot for waiting callers.
 */
package com.synovel.jacobConverter;

public class YzConverter implements Converter {

	@Override
	public void convertToHTML(String inputFile, String htmlFile) {
		YzConvertorObject convertobj = YzConverterPool.getInstance().getConvertor();
		try {
			convertobj.convertor.convertMStoHTML(inputFile, htmlFile);
		} finally {
			YzConverterPool.getInstance().returnConvertor(convertobj);
		}
	}

	@Override
	public void convertToPDF(String inputFile, String pdfFile) {
		YzConvertorObject convertobj = YzConverterPool.getInstance().getConvertor();
		try {
			int result = convertobj.convertor.convertMStoPDF(inputFile, pdfFile);
			// The numeric result of the PDF conversion is only printed, never returned or checked.
			System.out.println("转换结果：" + result);
		} finally {
			YzConverterPool.getInstance().returnConvertor(convertobj);
		}
	}

	@Override
	public void convertToWord(String inputFile, String wordFile) {
		YzConvertorObject convertobj = YzConverterPool.getInstance().getConvertor();
		try {
			convertobj.convertor.convertHTMLtoMS(inputFile, wordFile);
		} finally {
			YzConverterPool.getInstance().returnConvertor(convertobj);
		}
	}

	@Override
	public int getConvertType() {
		// Always reports type code 1.
		return 1;
	}
   
}
