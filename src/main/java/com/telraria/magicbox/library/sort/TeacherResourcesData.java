package com.telraria.magicbox.library.sort;

/**
 * One resource of a book (text, image, audio, video, document, animation or web link) listed in
 * the reader's resources drawer. spineId names the page it sits on, e.g. "page12" or "cover";
 * hrefPath is relative to the book's resource folder.
 */
public class TeacherResourcesData {

    private final String title;
    private final String hrefPath;
    private final String contentId;
    private final String spineId;
    private final String mimeType;

    public TeacherResourcesData(String title, String hrefPath, String contentId, String spineId, String mimeType) {
        this.title = title;
        this.hrefPath = hrefPath;
        this.contentId = contentId;
        this.spineId = spineId;
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getHrefPath() {
        return hrefPath;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSpineId() {
        return spineId;
    }

    public String getMimeType() {
        return mimeType;
    }
}
