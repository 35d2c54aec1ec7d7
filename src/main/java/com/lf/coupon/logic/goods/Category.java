package com.lf.coupon.logic.goods;

import java.util.ArrayList;

/**
 * A titled group of share materials (images, videos) of a goods, filled by fastjson from the
 * "material" entries. resource holds the materials; total is the count shown with the title.
 */
public class Category {

    private String title;
    private int total;
    private int file_type;
    private ArrayList<Item> resource;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public ArrayList<Item> getResource() {
        return resource;
    }

    public void setResource(ArrayList<Item> resource) {
        this.resource = resource;
    }

    /**
     * A new empty material; the caller adds it to the resource list itself.
     */
    public Item createItem() {
        return new Item();
    }

    /**
     * One material: src is the image or video address, poster the video's cover image, qrcode 1
     * marks the image that gets the QR code, checked whether the user picked it for sharing.
     */
    public static class Item {

        private String src;
        private int file_type;
        private String poster;
        private int qrcode;
        private boolean checked;

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public int getFile_type() {
            return file_type;
        }

        public void setFile_type(int file_type) {
            this.file_type = file_type;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }

        public int getQrcode() {
            return qrcode;
        }

        public void setQrcode(int qrcode) {
            this.qrcode = qrcode;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
