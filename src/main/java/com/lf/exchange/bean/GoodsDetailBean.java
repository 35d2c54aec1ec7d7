/*
 * Extends the goods record with detail fields read from one JSON object. The parent constructor
 * reads the shared goods fields first. Image and parameter strings are then split on commas into
 * lists, the rule and info texts are copied as they are, and the format_list text is parsed as a
 * JSON array of selector elements. The no-argument constructor leaves every detail field null
 * until a setter runs.
 */
package com.lf.exchange.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailBean extends GoodsBean {
    /**
     * 商品详情图片
     */
    private List<String> mGoodsDetailImages;

    /**
     * 商品参数
     */
    private List<String> mGoodsParameters;

    /**
     * 商品玩法规则
     */
    private String mGoodsRule;

    /**
     * 商品信息
     */
    private String mGoodsInformation;

    private List<GoodsSelectorElementBean> mElements;

    public GoodsDetailBean() {

    }

    /**
     * A missing images, parameter, dispute_escription, info or format_list key makes getString
     * throw, so the whole bean fails to build. format_list is read as text and parsed again, so
     * text that is not a JSON array also throws here.
     */
    public GoodsDetailBean(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // 商品详情图片
        setmGoodsDetailImages(jsonObject.getString("images"));

        // 商品参数
        setmGoodsParameters(jsonObject.getString("parameter"));

        // 商品玩法规则
        setmGoodsRule(jsonObject.getString("dispute_escription"));

        // 商品信息
        setmGoodsInformation(jsonObject.getString("info"));

        // 商品规格列表
        setmElements(new JSONArray(jsonObject.getString("format_list")));
    }

    public List<String> getmGoodsDetailImages() {
        return mGoodsDetailImages;
    }

    /**
     * Splitting keeps the order and any empty pieces between commas: "a.jpg,,b.jpg" gives three
     * entries with an empty middle one, while trailing commas are dropped and "" gives one empty
     * entry. Each call replaces the previous list.
     */
    public void setmGoodsDetailImages(String goodsDetailImages) {
        mGoodsDetailImages = new ArrayList<>();
        String[] images = goodsDetailImages.split(",");
        for (String image : images) {
            mGoodsDetailImages.add(image);
        }
    }

    public List<String> getmGoodsParameters() {
        return mGoodsParameters;
    }

    /**
     * Uses the same comma split as the images, so the same empty-piece rules apply.
     */
    public void setmGoodsParameters(String goodsParameter) {
        mGoodsParameters = new ArrayList<>();
        String[] parameters = goodsParameter.split(",");
        for (String parameter : parameters) {
            mGoodsParameters.add(parameter);
        }
    }

    public String getmGoodsRule() {
        return mGoodsRule;
    }

    public void setmGoodsRule(String mGoodsRule) {
        this.mGoodsRule = mGoodsRule;
    }

    public String getmGoodsInformation() {
        return mGoodsInformation;
    }

    public void setmGoodsInformation(String mGoodsInformation) {
        this.mGoodsInformation = mGoodsInformation;
    }

    public List<GoodsSelectorElementBean> getmElements() {
        return mElements;
    }

    /**
     * Each call replaces the list. If one element fails to parse, the exception ends the loop and
     * the elements parsed before it are kept, so the list can be partial while the bean itself
     * still builds.
     */
    public void setmElements(JSONArray jsonArray) {
        mElements = new ArrayList<>();
        int count = 0;
        try {
            count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                GoodsSelectorElementBean bean = new GoodsSelectorElementBean(jsonObject);
                mElements.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
