/*
 * Holds one image URL, null until setUrl is called.
 */
package jd.sdk.tool.bean;

/**
 * 图片
 *
 */
public class ImageList {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
