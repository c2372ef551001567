/*
 * Runs one document conversion on a pool thread for the owning DocConverter, calling the converter
 * it exposes with the method chosen by convertType. When that converter reports type 0, the work
 * is wrapped in JACOB COM thread initialisation and release. Every run ends by calling the owner's
 * shutdown(), which balances the count the owner raised before submitting the task.
 */
package com.synovel.docConverter;

import com.jacob.com.ComThread;

public class ConvertTask implements Runnable {
    private String inputFile;//需要转换的文件
    private String outputFile;//输出的文件
    private int convertType;//0:MS to HTML , 1:MS to PDF,  2:HTML to MS WORD
    
    private DocConverter converter;
    
    public static final int MS2HTML = 0;
    public static final int MS2PDF = 1;
    public static final int HTML2WORD = 2;

    public ConvertTask(DocConverter converter,String inputFile,String outputFile,int convertType){
    	this.converter = converter;
        this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.convertType = convertType;
    }
    public void setParameters(String inputFile,String outputFile,int convertType){
    	this.inputFile = inputFile;
        this.outputFile = outputFile;
        this.convertType = convertType;
    }

	@Override
	public void run() {
		// COM must be joined on this pool thread before any call reaches it; the Release below is
		// guarded by the same condition so the two stay paired.
		if(converter.getConverter().getConvertType() == 0){
			ComThread.InitMTA();
		}
        try {
        	// A type outside 0 to 2 matches no case, so nothing is converted, but the owner is
        	// still notified below.
        	switch(convertType){
        	case MS2HTML:
        	    converter.getConverter().convertToHTML(inputFile,outputFile);
        	    System.out.println("转换html完成："+inputFile);
        	    break;
        	case MS2PDF:
        	    converter.getConverter().convertToPDF(inputFile,outputFile);
        	    System.out.println("转换pdf完成："+inputFile);
        	    break;
        	case HTML2WORD:
        	    converter.getConverter().convertToWord(inputFile,outputFile);
        	    System.out.println("转换word完成："+inputFile);
        	    break;
        	}
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This point is reached after success or a caught exception alike, so the COM release and
        // the owner's count decrement always happen.
        if(converter.getConverter().getConvertType() == 0){
			ComThread.Release();
	    }
        converter.shutdown();
	}
	
	public void dispose(){
		this.converter = null;
	}
}
