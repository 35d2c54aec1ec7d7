/*
 * Plain mutable holder of what is shared. Every field starts null and changes only through its
 * setter. The grid's copy action skips null or empty text parts.
 */
package com.lf.tools.share;

/**
 * What is shared: title, text, link and an optional picture.
 */
public class ShareBean {

    private String title;
    private String content;
    private String url;
    /**
     * Optional; when it is null, the grid's save action reports failure.
     */
    private ShareImage image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShareImage getImage() {
        return image;
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }
}
