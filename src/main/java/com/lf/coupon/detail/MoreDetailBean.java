/*
 * Carries one goods detail as the server delivers it, filled by fastjson through its setters. The
 * bean only holds the values, and several fields stay as raw text that must be parsed before use.
 */
package com.lf.coupon.detail;

import com.lf.coupon.logic.goods.Category;

import java.util.List;

/**
 * Goods details from the server (getGoodsDetails), parsed by fastjson; the scores are numeric text.
 */
public class MoreDetailBean {
    /**
     * Field and setter names must match the reply's keys, because fastjson fills the bean by
     * property name; renaming one leaves it null.
     */
    private List<String> dtitleList; //短标题列表
    /**
     * Each Category is one titled group of share materials. The list stays null when the reply has
     * no material entry.
     */
    private List<Category> material; //小编说素材
    private String desc; //推荐文案
    private String video; //视频地址
    private String videoPic; //视频封面
    private String title; //标题
    private String mainPic; //主图
    /**
     * Kept as JSON text; for example [{"img":"a.jpg"},{"img":"b.jpg"}] gives two picture addresses
     * once parsed.
     */
    private String detailPics; //详情图, JSON 数组文本 [{"img":url}]
    /**
     * For example "a.jpg,b.jpg" splits on the comma into two addresses.
     */
    private String imgs; //图片, 逗号分隔
    private String shopLogo; //店铺 logo
    /**
     * The three scores are numeric text such as "4.8". DtkDetailBean holds the same scores as
     * doubles, so moving them there needs a number parse, which throws on text that is not a
     * number.
     */
    private String descScore; //宝贝描述评分
    private String serviceScore; //卖家服务评分
    private String shipScore; //物流服务评分

    public List<String> getDtitleList() {
        return dtitleList;
    }

    public void setDtitleList(List<String> dtitleList) {
        this.dtitleList = dtitleList;
    }

    public List<Category> getMaterial() {
        return material;
    }

    public void setMaterial(List<Category> material) {
        this.material = material;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoPic() {
        return videoPic;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getDetailPics() {
        return detailPics;
    }

    public void setDetailPics(String detailPics) {
        this.detailPics = detailPics;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getDescScore() {
        return descScore;
    }

    public void setDescScore(String descScore) {
        this.descScore = descScore;
    }

    public String getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(String serviceScore) {
        this.serviceScore = serviceScore;
    }

    public String getShipScore() {
        return shipScore;
    }

    public void setShipScore(String shipScore) {
        this.shipScore = shipScore;
    }
}
