/*
 * Converts office and HTML documents on a thread pool, and merges, bookmarks, stamps and
 * watermarks PDFs with PDFBox. The convert overloads derive an output path, raise alivecount and
 * submit a ConvertTask. Each task calls shutdown() when done, and the call that brings the count
 * to zero shuts the executor down. mergePDF depends on that: it queues conversions for non-PDF
 * sources and waits for the executor to terminate. It then merges all files and reopens the result
 * to add a bookmark per source, header and page-number text, and blank metadata before saving.
 */
package com.synovel.docConverter;

import com.synovel.jacobConverter.Converter;
import com.synovel.jacobConverter.YzConverter;
import com.synovel.utils.FileUtils;
import com.jacob.com.ComThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.util.Matrix;

public class DocConverter {
	
	private static int corePoolSize = 4;// 核心线程池大小
	private static int maximumPoolSize = 100;// 最大线程数
	
    ThreadPoolExecutor executor;
    private Converter converter;

    private int alivecount = 0;//用户可调用的线程存活数
    
    public DocConverter(){
    	this.converter = new YzConverter();
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads past the core
        // size only when the queue refuses work, so at most corePoolSize (4) tasks run at once and
        // maximumPoolSize has no effect here.
        executor = new ThreadPoolExecutor( corePoolSize, maximumPoolSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>() );
    }
    
    public boolean checkMSOffice(){
    	return false;
    }
    
    /**
     * Uses reflection to append libraryPath to the private static usr_paths array that ClassLoader
     * searches when System.loadLibrary resolves a native library by name; reflection failures are
     * only printed and the path is not added.
     */
    public void addLibraryDir(String libraryPath) {  
        try {  
        	System.out.println("设置dll路径："+libraryPath);
            Field field = ClassLoader.class.getDeclaredField("usr_paths");  
            field.setAccessible(true);  
            String[] paths = (String[]) field.get(null);  
            // A path already present is left as is, so repeated calls add no duplicates.
            for (int i = 0; i < paths.length; i++) {  
                if (libraryPath.equals(paths[i])) {  
                    return;  
                }  
            }  
            // The array is replaced rather than edited: a copy one entry longer, with libraryPath
            // last, is set back into the field.
            String[] tmp = new String[paths.length + 1];  
            System.arraycopy(paths, 0, tmp, 0, paths.length);  
            tmp[paths.length] = libraryPath;  
            field.set(null, tmp);  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        } catch (NoSuchFieldException e) {  
            e.printStackTrace();  
        }  
    }   

    /**
     * @title convert
     * @descripttion 文档转换
     * @param inputFile 源文件完整路径(文件名以完整路径方式传入)
     * @param outputPath 目标文件生成路径(必须是完整路径，可为null，为null则输出路径为inputFile所在目录)
     * @param outputName 目标文件名(文件名不带路径，如果为null，则取源文件名)
     * @param convertType 转换类型
     */
    public void convert(String inputFile,String outputPath,String outputName,int convertType) {
		ConvertTask task;
		// With no outputPath the file goes beside the input. A null outputName gives the input
		// prefix plus an extension chosen by type; otherwise the input's directory plus outputName
		// is used.
		if(outputPath == null){
			String outputFile = null;
			if(outputName == null){
				outputFile = FileUtils.getFilePrefix(inputFile);
				if(outputFile == null){
					System.out.println("源文档路径或文件名错误！");
					return;
				}
				if(convertType == ConvertTask.MS2HTML){
					outputFile += ".html";
				}else if(convertType == ConvertTask.MS2PDF){
					outputFile += ".pdf";
				}else if(convertType == ConvertTask.HTML2WORD){
					outputFile += ".docx";
				}else{
					System.out.println("转换类型错误：转换类型只支持0-MS转html、1-MS转pdf、2-html转doc！");
					return;
				}
			}else{
				outputFile =FileUtils.getFilePath(inputFile);
				if(outputFile == null){
					System.out.println("源文档路径或文件名错误！");
					return;
				}
				outputFile += outputName;
			}
			task = new ConvertTask(this,inputFile, outputFile,convertType);
		}else{
			String outputFile = outputPath;
			// A separator is appended only if missing, so "/out" and "/out/" give the same result.
			if(!outputFile.endsWith(File.separator)){
				outputFile +=File.separator;
			}
			if(outputName == null){
				// Here any type other than 0 or 1, including an invalid one, gets .docx, and no
				// type check stops the task from being queued.
				outputFile +=FileUtils.getFileName(inputFile) + (convertType == ConvertTask.MS2HTML ? ".html" : convertType == ConvertTask.MS2PDF ? ".pdf" : ".docx");
			}else outputFile +=outputName;
			task = new ConvertTask(this,inputFile, outputFile,convertType);
		}
		
		// The count is raised before execute so the task's closing shutdown() call always has a
		// matching increment.
		alivecount ++;
		executor.execute(task);        
    }

    public void convert(String inputFile,String outputFile,int convertType) {
    	if(convertType > ConvertTask.HTML2WORD || convertType < ConvertTask.MS2HTML){
    		System.out.println("转换类型错误：转换类型只支持0-MS转html、1-MS转pdf、2-html转doc！");
    		return;
    	}
		// Any dot, even one in a directory name, makes outputFile be used unchanged as the target.
		// Otherwise it is a directory; for example, "/out" with MS2PDF becomes "/out/" plus the
		// input file name plus ".pdf".
		int splitIndex = outputFile.lastIndexOf(".");
		if(splitIndex < 0){
			String fileName = FileUtils.getFileName(inputFile);
			if(fileName == null){
				System.out.println("源文件名称错误或不存在！");
				return;
			}else{
				if(!outputFile.endsWith(File.separator)){
					outputFile +=File.separator;
				}
				if(convertType == ConvertTask.MS2HTML){
					outputFile += fileName+ ".html";
				}else if(convertType == ConvertTask.MS2PDF){
					outputFile += fileName+ ".pdf";
				}else{
					// Unlike the other overloads, HTML2WORD gets .doc here, not .docx.
					outputFile += fileName+ ".doc";
				}
			}
			
		}

    	alivecount ++;
		ConvertTask task = new ConvertTask(this,inputFile,outputFile,convertType);
		executor.execute(task);
    }
    
    /**
     * Output always lands beside the input. An unknown convertType is not rejected and leaves the
     * path without an extension.
     */
    public void convert(String inputFile,int convertType) {
    	String outputFile =FileUtils.getFilePrefix(inputFile);
		if(outputFile == null){
			System.out.println("源文件名称错误或不存在！");
			return;
		}
		if(convertType == ConvertTask.MS2HTML){
			outputFile += ".html";
		}else if(convertType == ConvertTask.MS2PDF){
			outputFile += ".pdf";
		}else if(convertType == ConvertTask.HTML2WORD){
			outputFile += ".docx";
		}
		alivecount ++;
		executor.execute(new ConvertTask(this,inputFile, outputFile,convertType));
    }
    
    public Converter getConverter(){
    	return this.converter;
    }
    
    /**
     * This is called once by each finished task and by mergePDF. At zero it stops at once;
     * otherwise it decrements and stops only when the count falls to zero. JACOB's main STA is
     * quit first when the converter's type is 0. ExecutorService.shutdown still lets queued tasks
     * finish.
     */
    public void shutdown(){
    	if(alivecount == 0){
    		if(converter.getConvertType() == 0)
				ComThread.quitMainSTA();
    		executor.shutdown();
    		return;
    	}
    	alivecount--;
		if(alivecount == 0){
			if(converter.getConvertType() == 0)
				ComThread.quitMainSTA();
			executor.shutdown();
		}
    }

    /**
     * Merges with page numbers on every page from the first, in the second footer style.
     */
    public int mergePDF(String[] sourceFiles,String desFile,String header){
    	return mergePDF(sourceFiles,desFile, header, 0,2);
    }
    
    /**
     * 合并pdf文件到生成目标文件中.
     * @param sourceFiles 源文件列表
     * @param desFile 目标文件路径
     * @param header 页头字符串
     * @param startPage 从第几页开始插入页码
     * @param pageNumberStyle 页码类型：0-不显示页码，1-显示(页码/总页码)形式页码，2-显示(第页码页 共总页码页)形式页码
     * @return
     */
    public int mergePDF(String[] sourceFiles,String desFile,String header,int startPage,int pageNumberStyle){
    	// Returns 0 on success, 1 for a missing source, 4 for an unsupported suffix and 5 when
    	// desFile has no usable directory. It returns 2 if the wait is interrupted, 3 on an I/O
    	// failure and 6 on any other exception.
    	PDFMergerUtility mergeUtil = new PDFMergerUtility();
		FileInfo[] fileInfos = new FileInfo[sourceFiles.length];
		String desFilePath = FileUtils.getFilePath(desFile);
		if(desFilePath == null)
			return 5;
		boolean loop = false;
		for(int i=0;i<sourceFiles.length;i++){
			File file = new File(sourceFiles[i]);
			if(!file.exists()){
				System.out.println(sourceFiles[i]+" 文件不存在！");
				shutdown();
				return 1;
			}
			String suffix = FileUtils.getFileSufix(sourceFiles[i]);
			// Only the pdf check ignores case; the office suffixes must match in lower case, so a
			// name ending in DOCX returns 4.
			if(suffix.equalsIgnoreCase("pdf")){
				fileInfos[i] = new FileInfo();
				fileInfos[i].fileName = sourceFiles[i];
				fileInfos[i].isTemp = false;
			}else if(suffix.equals("doc")
					|| suffix.equals("docx")
					|| suffix.equals("txt")
					|| suffix.equals("ppt")
					|| suffix.equals("pptx")
					|| suffix.equals("xls")
					|| suffix.equals("xlsx")){
				// Converted copies are written into desFile's directory, and because the name
				// carries a dot, the three-argument convert uses it unchanged.
				String pdfFile = desFilePath + FileUtils.getFileName(sourceFiles[i]) + ".pdf";
				convert(sourceFiles[i], pdfFile, ConvertTask.MS2PDF);
				fileInfos[i] = new FileInfo();
				fileInfos[i].fileName = pdfFile;
				fileInfos[i].isTemp = true;//标记临时文件，合并完成后删除
				// loop records that at least one conversion was queued, so the wait below is
				// skipped for an all-PDF list.
				loop = true;
			}
			else{
				System.out.println("文件格式不支持转换!");
				shutdown();
				return 4;
			}
		}
		
		mergeUtil.setDestinationFileName(desFile);
		PDDocument pdfDoc = null;
        try {
        	long t1 = System.currentTimeMillis();
        	
			try {
				// awaitTermination returns true only after the executor is shut down, which
				// happens when the last task's shutdown() drops alivecount to zero. Polling every
				// 100 ms until then ensures all temporary PDFs exist before they are added as
				// sources.
				while(loop){
					loop = !executor.awaitTermination(100, TimeUnit.MILLISECONDS);
				}
				for(int i=0;i<fileInfos.length;i++)
					mergeUtil.addSource(fileInfos[i].fileName);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 2;
			}

        	long t2 = System.currentTimeMillis();
        	System.out.println("文档转换耗时："+(t2-t1)+"毫秒");
            // The merge is built in heap memory; the reload below uses a copy of this setting
            // partitioned into fileInfos.length+1 parts.
            MemoryUsageSetting memUsageSetting = MemoryUsageSetting.setupMainMemoryOnly();
            mergeUtil.mergeDocuments(memUsageSetting);
            long t3 = System.currentTimeMillis();
            System.out.println("合并PDF耗时："+(t3-t2)+"毫秒");

            MemoryUsageSetting partitionedMemSetting = memUsageSetting.getPartitionedCopy(fileInfos.length+1);
            // The merged file is read back from disk because mergeDocuments writes to the
            // destination file name rather than returning a document.
            FileInputStream stream = new FileInputStream(desFile);  
            pdfDoc = PDDocument.load(stream,partitionedMemSetting);
            //增加目录
            createBookmarks(fileInfos, pdfDoc);
            long t4 = System.currentTimeMillis();
            System.out.println("PDF生成目录耗时："+(t4-t3)+"毫秒");
			//插入页头页脚数字
            addHeaderFooter(pdfDoc, header, startPage, pageNumberStyle);
            long t5 = System.currentTimeMillis();
            System.out.println("PDF插入页码耗时："+(t5-t4)+"毫秒");
            
            cleanDocInfo(pdfDoc);
            pdfDoc.save(desFile);  
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            return 6;
		} finally{
			// The finally block balances the count for this call, closes the reloaded document and
			// deletes every temporary PDF on every exit path from the try, including the error
			// returns.
			shutdown();
        	if(pdfDoc != null){
        		try {
					pdfDoc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
			for(int i=0;i<fileInfos.length;i++){
				if(fileInfos[i].isTemp){
					new File(fileInfos[i].fileName).delete();
				}
			}
		}
        return 0;
    }
    
    /**
     * 生成目录，每个源文件对应一个书签
     * @param sourceFiles
     * @param pdfDoc
     * @throws Exception
     */
    private void createBookmarks(FileInfo[] sourceFiles, PDDocument pdfDoc)
            throws Exception {    	
        PDDocumentOutline outline = new PDDocumentOutline();
        pdfDoc.getDocumentCatalog().setDocumentOutline(outline);
        PDOutlineItem pagesOutline = new PDOutlineItem();
        pagesOutline.setTitle("目录");
        outline.addLast(pagesOutline);
        // pageNum is the running sum of the sources' page counts, so each bookmark targets the
        // first page that source occupies in the merged document; for example, sources of 3 and 5
        // pages point at page indexes 0 and 3. Each source is opened only to count its pages.
        int pageNum = 0;
        PDPage page = null;
        PDDocument srcDocument = null;
        for (FileInfo sourceFile : sourceFiles) {
            page = pdfDoc.getPage(pageNum);
            // A fit-width destination opens the page scaled to the window width.
            PDPageDestination dest = new PDPageFitWidthDestination();
            dest.setPage(page);
            PDOutlineItem bookmark = new PDOutlineItem();
            bookmark.setDestination(dest);
            bookmark.setTitle(FileUtils.getFileName(sourceFile.fileName));
            pagesOutline.addLast(bookmark);
            srcDocument = PDDocument.load(new File(sourceFile.fileName));
            if (srcDocument != null) {
                pageNum += srcDocument.getNumberOfPages();
                try {
					srcDocument.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        pagesOutline.openNode();
        outline.openNode();
    }

    private void addHeaderFooter(PDDocument pdfDoc,String header,int startPage,int pageNumberStyle) throws Exception{
    	boolean hasHeader = header != null && header.trim().length() > 0;
    	boolean hasFooter = pageNumberStyle == 1 || pageNumberStyle == 2;
    	
    	if(!hasHeader && !hasFooter){
    		return;
    	}
    	
    	PDFont font = PDType0Font.load(pdfDoc,this.getClass().getResourceAsStream("/font/simhei.ttf"));
    	float fontSize = 9;
		// Pages before startPage are skipped and the rest are numbered from 1 against a total of
		// pageCount-startPage; for example, 10 pages with startPage 2 show "1/8" on index 2 and
		// "8/8" on index 9.
		int pn = 1;
		int pageCount = pdfDoc.getNumberOfPages();
		PDPageTree pageTree = pdfDoc.getPages();
		
		// Font metrics are in thousandths of an em, so getStringWidth*fontSize/1000 gives the
		// width in points used for centring.
		float headerWidth = hasHeader?font.getStringWidth(header)*fontSize/1000:0;
		for(int i=startPage;i<pageCount;i++){
			PDPage page = pageTree.get(i);
			PDRectangle pageSize = page.getMediaBox();
			
			float pageWidth = pageSize.getWidth();
			float pageHeight = pageSize.getHeight();
			
			// APPEND with resetContext true adds the text after the existing content, wrapped so
			// the page's own graphics state does not move or scale it.
			PDPageContentStream contentStream = new PDPageContentStream(pdfDoc, page,PDPageContentStream.AppendMode.APPEND,true,true); 
			contentStream.beginText();
			contentStream.setFont(font , fontSize);

			//插入页脚
			if(hasFooter){
				String footer;
				if(pageNumberStyle == 1){
					footer = pn+"/"+(pageCount-startPage);
				}else{
					footer = "第 "+pn+" 页  共 "+(pageCount-startPage)+" 页";
				}
				float footerWidth = font.getStringWidth(footer)*fontSize/1000;
				
				float footerX = (pageWidth - footerWidth)/2;
				// The footer baseline sits 62 points above the bottom edge and the header 52
				// points below the top, both centred on the media box width.
				float footerY = 62;
				contentStream.setTextMatrix(Matrix.getTranslateInstance(footerX, footerY));
				contentStream.showText(footer);
			}
			
			//插入页头
			if(hasHeader){
				float headerX = (pageWidth - headerWidth)/2;
				float headerY = pageHeight - 52;
				contentStream.setTextMatrix(Matrix.getTranslateInstance(headerX, headerY));
				contentStream.showText(header);
			}
			
			contentStream.endText();
			contentStream.close();
			pn++;
		}
    }
    
    /**
     * Blanks the author, title, subject, keywords and creator entries, so those values from the
     * sources are not carried into the merged file.
     */
    private void cleanDocInfo(PDDocument doc){
    	PDDocumentInformation docInfo = doc.getDocumentInformation();
        if(docInfo != null){
        	docInfo.setAuthor("");
        	docInfo.setTitle("");
        	docInfo.setSubject("");
        	docInfo.setKeywords("");
        	docInfo.setCreator("");
        }
    }

    /**
     * Writes message once per page in light grey (RGB 235) at 36 pt, rotated 35 degrees. lineWidth
     * is the horizontal span of the rotated text, so starting at pageWidth-lineWidth, 5 points up,
     * puts its end near the right edge; for example, 200 points of text spans about 164 points.
     * Errors are only printed and nothing is reported to the caller.
     */
    public void addWaterMark(String srcFile, String destFile, String message){
    	PDDocument pdfDoc = null;
    	try {
			FileInputStream stream = new FileInputStream(srcFile);  
	        pdfDoc = PDDocument.load(stream);
	        
	        PDFont font = PDType0Font.load(pdfDoc,this.getClass().getResourceAsStream("/font/simhei.ttf"));
	    	float fontSize = 36;
			int pageCount = pdfDoc.getNumberOfPages();
			PDPageTree pageTree = pdfDoc.getPages();
			
			float stringWidth = font.getStringWidth(message)*fontSize/1000;
	        float lineWidth =(float) ( stringWidth * Math.cos(Math.toRadians(35)));
			for(int i=0;i<pageCount;i++){
				PDPage page = pageTree.get(i);
				PDRectangle pageSize = page.getMediaBox();
				
				float pageWidth = pageSize.getWidth();
				
				PDPageContentStream contentStream = new PDPageContentStream(pdfDoc, page,PDPageContentStream.AppendMode.APPEND,true,true); 
				contentStream.beginText();
				contentStream.setFont(font , fontSize);

				contentStream.setNonStrokingColor(235, 235, 235);
				contentStream.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(35), pageWidth-lineWidth, 5));
				contentStream.showText(message);
				
				contentStream.endText();
				contentStream.close();
			}
			pdfDoc.save(destFile);
    	} catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
        	if(pdfDoc != null){
        		try {
					pdfDoc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		}
    }
    
    /**
     * Pairs each merge input with its PDF path; isTemp marks PDFs produced by conversion so that
     * mergePDF deletes them after merging.
     */
    class FileInfo{
    	public String fileName;
    	public boolean isTemp;// 标志是否是临时文件
    }
}
