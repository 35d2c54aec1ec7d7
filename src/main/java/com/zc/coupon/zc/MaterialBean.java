/*
 * Carries one material for display. content, label, type and create_time come straight from the
 * JSON, while text, links, video, goods and the text_list entries are set afterwards by other
 * code. Pictures are kept as MaterialImage tiles rather than bare URLs. setImages builds them from
 * a URL list, and createNewImage gives outside code a single empty tile. MaterialImage and Item
 * are inner, non-static classes, so each instance belongs to a MaterialBean. getGoodsBean returns
 * the goods object in whatever type the caller assigns it to.
 */
package com.zc.coupon.zc;

import com.lf.coupon.logic.goods.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * One material of /taobao/material/get. fastjson fills the top-level fields (content, label, type,
 * create_time); ZcInfoFenYeLoader fills the rest from the JSON held in content.
 */
public class MaterialBean {

    /**
     * Holds JSON text that is parsed later to fill the fields below.
     */
    private String content;
    private String label;
    private int type;
    private String create_time;

    /**
     * Null until set from the parsed content.
     */
    private String text;
    private String commentText;
    private String url;
    private String title;
    private String image_title;
    private String image_des;
    private String goods_id;
    private String platform;
    private String videoUrl;
    private String videoImage;
    /** the raw "text_list" JSON array, sent as is to the convert call */
    private String items;
    /**
     * Null until setItemList is called, unlike images.
     */
    private List<Item> itemList;
    /**
     * Starts as an empty list, so getImages returns an empty list rather than null before
     * setImages runs.
     */
    private List<MaterialImage> images = new ArrayList<>();
    /**
     * Null until set.
     */
    private List<Category> material;
    /** GoodsBean, JDGoodsBean or PddGoodsBean after "platform" */
    private Object goodsBean;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_title() {
        return image_title;
    }

    public void setImage_title(String image_title) {
        this.image_title = image_title;
    }

    public String getImage_des() {
        return image_des;
    }

    public void setImage_des(String image_des) {
        this.image_des = image_des;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    /**
     * Returns the held list itself, so a caller adding tiles changes this bean.
     */
    public List<MaterialImage> getImages() {
        return images;
    }

    /** Makes one picture tile for each image URL. */
    public void setImages(List<String> urls) {
        // Replaces any earlier tiles rather than appending. Calling with [a] and then with [b, c]
        // leaves two tiles, b and c. Tiles made here keep type and videsUrl null, and a null list
        // throws NullPointerException.
        images = new ArrayList<>();
        for (String url : urls) {
            MaterialImage image = new MaterialImage();
            image.setImage(url);
            images.add(image);
        }
    }

    public List<Category> getMaterial() {
        return material;
    }

    public void setMaterial(List<Category> material) {
        this.material = material;
    }

    /**
     * The cast is unchecked. If the stored object does not match T, the ClassCastException is
     * raised at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGoodsBean() {
        return (T) goodsBean;
    }

    public void setGoodsBean(Object goodsBean) {
        this.goodsBean = goodsBean;
    }

    /**
     * MaterialImage is an inner class, so code outside needs an enclosing bean to create one; this
     * returns an empty tile tied to this bean.
     */
    public MaterialImage createNewImage() {
        return new MaterialImage();
    }

    /** A tile of the material's grid: a picture, or the video cover when type is "video". */
    public class MaterialImage {
        private String image;
        private String type;
        /**
         * Video link for a video tile. It is null on tiles built by setImages.
         */
        private String videsUrl;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVidesUrl() {
            return videsUrl;
        }

        public void setVidesUrl(String videsUrl) {
            this.videsUrl = videsUrl;
        }
    }

    /**
     * One entry of "text_list": the words (text) of the material's text that the server converts
     * into the user's own link or code (replace); type and platform tell what it points to.
     */
    public class Item {
        private int id;
        private String text;
        private String replace;
        private String platform;
        private int type;

        /**
         * Sets all five fields at once. Afterwards only text and replace can change, and id has no
         * getter.
         */
        public Item(int id, String text, String replace, String platform, int type) {
            this.id = id;
            this.text = text;
            this.replace = replace;
            this.platform = platform;
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getReplace() {
            return replace;
        }

        public void setReplace(String replace) {
            this.replace = replace;
        }

        public String getPlatform() {
            return platform;
        }

        public int getType() {
            return type;
        }
    }
}
