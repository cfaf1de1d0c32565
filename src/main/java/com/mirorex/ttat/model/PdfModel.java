/*
 * Holds one PDF entry's id, display name and download URL as public mutable fields.
 */
package com.mirorex.ttat.model;

public class PdfModel {
    public String pdfId;
    public String pdfName;
    public String pdfUrl;

    public PdfModel(String pdfId, String pdfName, String pdfUrl) {
        this.pdfId = pdfId;
        this.pdfName = pdfName;
        this.pdfUrl=pdfUrl;
    }
}
