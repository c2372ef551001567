/*
 * Manual run of DocConverter.mergePDF on two Office input files and one PDF output path, with null
 * as the third argument.
 */
package com.synovel.test;

import com.synovel.docConverter.DocConverter;

public class TestJacob {
    public static void main(String[] args) {
        DocConverter docConverter = new DocConverter();
        String[] filePaths = new String[2];
        filePaths[0]="C:\\work\\test\\input\\1.docx";
        filePaths[1]="C:\\work\\test\\input\\DingtalkManual.pptx";
        String savePath="C:\\work\\test\\dir\\会议.pdf";
        docConverter.mergePDF(filePaths,savePath,null);
    }
}
