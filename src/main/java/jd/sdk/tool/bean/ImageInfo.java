/*
 * Wraps the image list of one item. getImageList returns null until setImageList is called.
 */
package jd.sdk.tool.bean;

import java.util.List;

/**
 * 图片信息
 *
 */
public class ImageInfo {
    private List<ImageList> imageList;

    public void setImageList(List<ImageList> imageList) {
        this.imageList = imageList;
    }

    public List<ImageList> getImageList() {
        return imageList;
    }

}
