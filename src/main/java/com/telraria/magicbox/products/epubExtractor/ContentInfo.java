package com.telraria.magicbox.products.epubExtractor;

/**
 * One manifest item of an ePub (page, image, media overlay, quiz...), as EPubExtractor reads it
 * from the OPF and NativeReaderDatabaseHandler stores it in the ContentInfo table. Text fields
 * stay null until set; the reader database writes a missing value as the text "null".
 */
public class ContentInfo {

    private String productID;
    private String contentID;
    /**
     * Path of the item relative to the OPS/OEBPS folder. Public because the reader's quiz lookup
     * (HTMLPageCreator.prepareGSEQuizData) reads the field directly.
     */
    public String href;
    private String type;
    private String bodyText;
    private String htmlContent;
    private String smilFileName;
    private boolean SMILPresent;
    /**
     * 0 until a page sets it; EPubExtractor reads 0 as 1.
     */
    private int dataMultiplier;
    /**
     * Whole pixels: the reader database stores them as text and reads them back as integers.
     */
    private int pageHeight;
    private int pageWidth;
    private String baseURL;
    private String title;
    private String caption;
    private String data_visibilty;
    private String spineId;
    private String topMargin;
    private String leftMargin;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getSmilFileName() {
        return smilFileName;
    }

    public void setSmilFileName(String smilFileName) {
        this.smilFileName = smilFileName;
    }

    public void setSMILPresent(boolean SMILPresent) {
        this.SMILPresent = SMILPresent;
    }

    public int getDataMultiplier() {
        return dataMultiplier;
    }

    public void setDataMultiplier(int dataMultiplier) {
        this.dataMultiplier = dataMultiplier;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(double pageHeight) {
        this.pageHeight = (int) pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(double pageWidth) {
        this.pageWidth = (int) pageWidth;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getData_visibilty() {
        return data_visibilty;
    }

    public void setData_visibilty(String data_visibilty) {
        this.data_visibilty = data_visibilty;
    }

    public String getSpineId() {
        return spineId;
    }

    public void setSpineId(String spineId) {
        this.spineId = spineId;
    }

    public String getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(String topMargin) {
        this.topMargin = topMargin;
    }

    public String getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(String leftMargin) {
        this.leftMargin = leftMargin;
    }
}
