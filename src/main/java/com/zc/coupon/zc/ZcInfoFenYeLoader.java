/*
 * Loads material entries page by page from the "/taobao/material/get" endpoint through a single
 * shared loader instance that lasts until release. Page position and size are sent under the names
 * "start_page" and "size". onParseBean turns each JSON item into a MaterialBean. Top-level fields
 * are mapped directly, then the item's content string is parsed as nested JSON to fill in the text
 * fields (with the logged-in user's ids substituted), the video, images, text items, goods bean,
 * titles and material categories. An item whose content fails to parse, or whose text list is
 * empty, yields null instead of a bean.
 */
package com.zc.coupon.zc;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.Category;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.my.m.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jd.sdk.tool.bean.JDGoodsBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZcInfoFenYeLoader extends FenYeMapLoader2<MaterialBean> {
    /**
     * This is the shared instance. release clears it, so the next getInstance call builds a fresh
     * loader.
     */
    private static ZcInfoFenYeLoader mFenYeLoader;
    private Context mContext;

    /**
     * The first caller's context is kept for as long as the instance lives; later contexts are
     * ignored.
     */
    public static ZcInfoFenYeLoader getInstance(Context context) {
        if (mFenYeLoader == null) {
            mFenYeLoader = new ZcInfoFenYeLoader(context);
        }
        return mFenYeLoader;
    }

    private ZcInfoFenYeLoader(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        final DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/material/get";
        // Cookies for this request are kept in a "cookie" file under the app's files directory.
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;
        // Adds the shared request parameters that LoadUtils attaches to every download task.
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        return downloadCheckTask;

    }

    @Override
    public void loadResource(LoadParam loadParam) {
        super.loadResource(loadParam);
    }

    @Override
    public ArrayList<MaterialBean> get(LoadParam parseParam) {
        return super.get(parseParam);
    }

    @Override
    public void refreshResource(LoadParam loadParam) {
        super.refreshResource(loadParam);
    }

    @Override
    public boolean isReachBottom(LoadParam loadParam) {
        return super.isReachBottom(loadParam);
    }

    /**
     * fastjson maps the top-level fields, and the bean's content string is then read as a second
     * JSON object to fill in the rest. Each optional key is read only when present, but a present
     * key with the wrong shape throws and the whole item becomes null.
     */
    @Override
    public MaterialBean onParseBean(JSONObject jSONObject) {
        MaterialBean materialBean = JSON.parseObject(jSONObject.toString(), MaterialBean.class);
        JSONObject json_contents = null;
        try {
            // A content string that is not valid JSON throws here, and the catch below drops the
            // item.
            json_contents = new JSONObject(materialBean.getContent());
            if (json_contents.has("text")) {
                String text = json_contents.getString("text");
                // Placeholders are replaced only when a user is logged in; otherwise the text
                // keeps them verbatim. For example, "see @userId" becomes "see 42" for user id 42.
                if(UserManager.getInstance().isLogin()) {
                    if (text.contains("@userId")) {
                        text = text.replace("@userId", UserManager.getInstance().getUser().getUser_id());
                    }
                    String relationId = UserManager.getInstance().getUser().getRelation_id();
                    // "@relationId" stays in the text when the user has no relation id.
                    if (text.contains("@relationId") && !TextUtils.isEmpty(relationId)) {
                        text = text.replace("@relationId", relationId);
                    }
                }
                materialBean.setText(text);
            }

            if (json_contents.has("commentText")) {
                String commentText = json_contents.getString("commentText");
                // Uses the same substitution rules as the text above, and also skips an empty
                // comment.
                if (UserManager.getInstance().isLogin() && !TextUtils.isEmpty(commentText)) {
                    if (commentText.contains("@userId")) {
                        commentText = commentText.replace("@userId", UserManager.getInstance().getUser().getUser_id());
                    }
                    String relationId = UserManager.getInstance().getUser().getRelation_id();
                    if (commentText.contains("@relationId") && !TextUtils.isEmpty(relationId)) {
                        commentText = commentText.replace("@relationId", relationId);
                    }
                }

                materialBean.setCommentText(commentText);
            }

            if (json_contents.has("url")) {
                String url = json_contents.getString("url");
                materialBean.setUrl(url);
            }

            if (json_contents.has("videos")) {
                JSONArray jsonArray_videos = json_contents.getJSONArray("videos");
                // Only the first video is used, and only when it has both a source and a cover
                // image.
                if (jsonArray_videos.length() > 0 && jsonArray_videos.getJSONObject(0).has("videosrc") && jsonArray_videos.getJSONObject(0).has("coverimg")) {
                    materialBean.setVideoUrl(jsonArray_videos.getJSONObject(0).getString("videosrc"));
                    materialBean.setVideoImage(jsonArray_videos.getJSONObject(0).getString("coverimg"));
                }
            }
            if (json_contents.has("goods_id")) {
                String goodsId = json_contents.getString("goods_id");
                materialBean.setGoods_id(goodsId);
            }
            // When there is no "images" key, count stays 0 and the bean gets an empty list rather
            // than no list.
            int count = 0;
            if (json_contents.has("images")) {
                JSONArray jsonArray = json_contents.getJSONArray("images");
                count = jsonArray.length();
            }
            List<String> imageList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                imageList.add(json_contents.getJSONArray("images").getJSONObject(i).getString("imgsrc"));
            }
            materialBean.setImages(imageList);
            if (json_contents.has("text_list")) {
                JSONArray jsonArray = json_contents.getJSONArray("text_list");
                // The raw array string is stored before the emptiness check, but an empty
                // text_list still discards the whole item.
                materialBean.setItems(jsonArray.toString());
                if (jsonArray.length() == 0) {
                    return null;
                }
                List<MaterialBean.Item> itemList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each entry must have id, text, replace, platform and type; a missing key
                    // throws and drops the item.
                    MaterialBean.Item item = Objects.requireNonNull(materialBean).new Item(jsonObject.getInt("id"), jsonObject.getString("text"), jsonObject.getString("replace"), jsonObject.getString("platform"), jsonObject.getInt("type"));
                    itemList.add(item);
                }
                materialBean.setItemList(itemList);
            }
            // The goods bean class depends on the platform. An empty platform or "tb" uses Gson
            // with GoodsBean, "jd" uses JDGoodsBean, and "pdd" uses PddGoodsBean. Any other value
            // stores the platform but sets no goods bean, and a missing platform key falls back to
            // fastjson with GoodsBean.
            if (json_contents.has("content")) {
                String content = json_contents.getString("content");
                if (!TextUtils.isEmpty(content)) {
                    if (json_contents.has("platform")) {
                        String platform = json_contents.getString("platform");
                        materialBean.setPlatform(platform);
                        if (TextUtils.isEmpty(platform)) {
                            materialBean.setGoodsBean(new Gson().fromJson(content, GoodsBean.class));
                        } else if (platform.equals("tb")) {
                            materialBean.setGoodsBean(new Gson().fromJson(content, GoodsBean.class));
                        } else if (platform.equals("jd")) {
                            materialBean.setGoodsBean(JSON.parseObject(content, JDGoodsBean.class));
                        } else if (platform.equals("pdd")) {
                            materialBean.setGoodsBean(JSON.parseObject(content, PddGoodsBean.class));
                        }
                    } else {
                        materialBean.setGoodsBean(JSON.parseObject(content, GoodsBean.class));
                    }
                }

            }
            if (json_contents.has("title")) {
                materialBean.setTitle(json_contents.getString("title"));
            }
            if (json_contents.has("image_title")) {
                materialBean.setImage_title(json_contents.getString("image_title"));
            }
            if (json_contents.has("image_des")) {
                materialBean.setImage_des(json_contents.getString("image_des"));
            }
            if (json_contents.has("material")) {
                // Each array element is itself a JSON string that fastjson parses into a Category.
                JSONArray jsonArray = json_contents.getJSONArray("material");
                List<Category> categoryList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    Category category = JSON.parseObject(str, Category.class);
                    categoryList.add(category);
                }
                materialBean.setMaterial(categoryList);
            }
        }catch (Exception e){
            return null;
        }

        return materialBean;
    }

    @Override
    public void release() {
        mContext = null;
        mFenYeLoader = null;
        super.release();
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
