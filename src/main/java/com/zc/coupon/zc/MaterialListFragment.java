/*
 * Shows a paged list of material posts. Each row has post text, a grid of images with an optional
 * leading video tile, and an optional goods card for an empty, "tb", "jd" or "pdd" platform value.
 * Rows come from the loader returned by getLoader and are bound by MySimpleViewHolder inside
 * MyModule, which rebinds every click handler on each bind. Copy and share for empty or "tb" goods
 * go through loadGoodsId. It either acts at once on an attached GoodsBean or starts
 * SearchCouponByIdLoader, whose result comes back as a broadcast to mShortUrlReceiver; the
 * receiver reads the mCur* fields the click stored. The same receiver handles the entry-load
 * broadcast, which adds the top entry modules parsed from config in onViewCreated. The receiver is
 * registered in onActivityCreated, unregistered in onDestroyView, and ignores broadcasts outside
 * the onResume to onStop window.
 */
package com.zc.coupon.zc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.NewMainActivity;
import com.lf.coupon.activity.VideoPreActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.modules.EntryModule;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.SodukuGridView;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.barcode.Code;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;
import com.my.ui.m.IncomeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd.sdk.tool.bean.ImageList;
import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

public class MaterialListFragment extends BaseMaterialFragment {
    /**
     * Goods id from the last empty or "tb" copy or share click. The receiver drops loader results
     * whose goods_id differs, and it does nothing at all while this is empty, so no click has to
     * be pending for a stray result to be ignored.
     */
    private String mCurGoodsId;
    private String mCurTitle;
    /**
     * Either "copy" or "share". It chooses which BaseActivity action runs once the goods resolve,
     * both in loadGoodsId and in the receiver. Clicks set it together with mCurGoodsId, so it is
     * non-null whenever the receiver gets past its goods id check.
     */
    private String mCurbtn;
    private GoodsBean mCurGoodsBean;
    /**
     * Created in onActivityCreated before the receiver is registered, because the intent filter,
     * the receiver's action check and loadGoodsId all use this same instance.
     */
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    /**
     * Post text of the pending click. When non-empty it replaces the goods share text on both the
     * direct path and the broadcast path.
     */
    private String mCurText;
    private LoadParam mDelayParam;
    /**
     * Material of the pending click. Its images, video URL and material value are copied onto the
     * goods, or handed to the activity, before a share.
     */
    private MaterialBean mCurMateriaBean;
    /**
     * Entry ids in config order, each with its span in spanMap. Filled in onViewCreated and
     * read again by the receiver.
     */
    private List<String> entryList = new ArrayList<>();
    /**
     * Span for each entry id, parsed from the same config pairs as entryList. A duplicate id keeps
     * only the last span, while entryList holds the id twice.
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();

    /**
     * True only between onResume and onStop. Broadcasts that arrive while it is false are dropped,
     * not queued, so a loader result that comes back while the fragment is stopped never triggers
     * its copy or share.
     */
    private boolean isActivity;

    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivity = false;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mShortUrlReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        getContext().unregisterReceiver(mShortUrlReceiver);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONObjectTool config = Config.getConfig();
        String string = config.getString("entry_list_goods", "");
        // entries are configured as comma separated "id-span" pairs
        String[] split = string.split(",");
        // Both collections are cleared so that a recreated view does not append a second copy of
        // the entries.
        entryList.clear();
        spanMap.clear();

        for (String s : split) {
            // This is a break, not a continue: the first malformed item ends parsing. For example
            // "a-2,b,c-3" yields only a with span 2, and c is never read.
            if (!s.contains("-")) {
                break;
            }

            String[] split1 = s.split("-");

            // An item with more than one dash, such as "a-1-2", splits into three parts and also
            // stops parsing at that item.
            if (split1.length != 2) {
                break;
            }
            entryList.add(split1[0]);
            // The span part goes through Integer.parseInt with no catch here, so an item such as
            // "a-x" throws a NumberFormatException out of onViewCreated.
            spanMap.put(split1[0], Integer.parseInt(split1[1]));
        }
        if (entryList.size() > 0) {
            // Builds the load key by prefixing every id with a comma, so entries [a, b] give
            // ",a,b". The receiver rebuilds the key the same way and compares it for equality, so
            // both places must keep this exact format.
            String ff = "";
            for (String s : entryList) {
                ff = ff + "," + s;
            }
            EntryManager.getInstance(App.mContext).load(ff);
        }
    }

    @Override
    public FenYeMapLoader2<MaterialBean> getLoader() {
        return ZcInfoFenYeLoader.getInstance(getActivity());
    }

    @Override
    protected SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule getRVModule(LoadParam loadParam) {
        initNoDataModule();
        return new MyModule(loadParam);
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        super.goToLoad(loadParam);
    }

    /**
     * List module for one load parameter. onItemClick is empty, so tapping the row itself does
     * nothing; all interaction is wired to individual views in MySimpleViewHolder.
     */
    public class MyModule extends BaseFenYeModule {
        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public void onItemClick(View view, MaterialBean materialBean) {

        }

        @Override
        public RVModule<MaterialBean>.RVBaseViewHolder getViewHolder(ViewGroup viewGroup, Context context, int type) {
            return new MySimpleViewHolder(View.inflate(getContext(), R.layout.fragment_material_item_image_text, null), MaterialBean.class);
        }

        public class MySimpleViewHolder extends SimpleViewHolder {

            public MySimpleViewHolder(View itemView, Class<MaterialBean> zcInfoBeanClass) {
                super(itemView, zcInfoBeanClass);
            }

            @Override
            public void onBindViewHolder(MaterialBean data) {
                super.onBindViewHolder(data);

                SodukuGridView gridView = (SodukuGridView) mView.findViewById(R.id.images_gridview);

                // Label is shown only when non-empty. It is set to GONE otherwise, so a recycled
                // row never keeps an earlier post's label.
                if (!TextUtils.isEmpty(data.getLabel())) {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.lable)).setText(data.getLabel());
                } else {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.GONE);
                }

                // The post text is rendered into the text view through the base class's
                // getCompleteUrl, not through a plain setText.
                getCompleteUrl(data.getText(), (TextView) (mView.findViewById(R.id.text)));

                List<MaterialBean.MaterialImage> images = data.getImages();

                // A video needs both a cover image and a URL. The video tile goes in at index 0 so
                // that it shows first in the grid, once (a recycled row binds the same bean again).
                if (!TextUtils.isEmpty(data.getVideoImage()) && !TextUtils.isEmpty(data.getVideoUrl())
                        && (images.isEmpty() || !"video".equals(images.get(0).getType()))) {
                    // The tile is built through the bean's createNewImage and marked with type
                    // "video". The check above looks at this type, so a rebind of the same bean
                    // does not add a second tile.
                    MaterialBean.MaterialImage materialImage = data.createNewImage();
                    materialImage.setType("video");
                    materialImage.setImage(data.getVideoImage());
                    materialImage.setVidesUrl(data.getVideoUrl());
                    images.add(0, materialImage);
                }

                // The adapter gets the same data that the click handler below indexes, so grid
                // positions and list indices line up.
                gridView.setAdapter(new GeneralAdapter(getContext(), data.getImages(), data));

                // A post with exactly one tile shows it full width in one column; anything else
                // uses three. A post with a video and one image has two tiles, so it gets three
                // columns.
                if (data.getImages().size() == 1) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(3);
                }
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // The storage permission check applies only when the host is
                        // NewMainActivity. When the check fails the tap is dropped, and other
                        // hosts go straight on.
                        if (getActivity() instanceof NewMainActivity) {
                            if (!((NewMainActivity) getActivity()).checkREAD_WRITE_permission()) {
                                return;
                            }
                        }
                        // Collects the image URL of every tile, including the video tile's cover
                        // when present, so that the indices match the tapped positions.
                        ArrayList<String> strings = new ArrayList<String>();

                        for (MaterialBean.MaterialImage materialImage : data.getImages()) {
                            strings.add(materialImage.getImage());
                        }
                        // With a video, tile 0 opens VideoPreActivity. Any other tap shifts down
                        // by one and drops the cover from the list, so the preview sees images
                        // only. For tiles [video, a, b], a tap at position 2 opens the preview at
                        // index 1 of [a, b].
                        if (!TextUtils.isEmpty(data.getVideoImage()) && !TextUtils.isEmpty(data.getVideoUrl())) {

                            if (pos == 0) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), VideoPreActivity.class);
                                intent.putExtra("vedio_url", data.getVideoUrl());
                                startActivity(intent);
                                return;
                            }
                            pos--;
                            strings.remove(0);
                        }
                        // Opens the image preview at the tapped index with all paths and the post
                        // text, so the receiving screen can page through the images.
                        Intent intent = new Intent();
                        intent.setClass(getContext(), SuperShareImagePreActivity.class);
                        intent.putExtra("task_big_image_index", pos);
                        intent.putStringArrayListExtra("imagepaths", strings);
                        intent.putExtra("des_text", data.getText());
                        // An empty image title or description falls back to fixed text; the title
                        // fallback also includes the app name string.
                        if (TextUtils.isEmpty(data.getImage_title())) {
                            intent.putExtra("image_title", "扫码下载" + getString(R.string.app_name));
                        } else {
                            intent.putExtra("image_title", data.getImage_title());
                        }
                        if (TextUtils.isEmpty(data.getImage_des())) {
                            intent.putExtra("image_des", "带你占尽世界的便宜");
                        } else {
                            intent.putExtra("image_des", data.getImage_des());
                        }

                        // The tapped tile is the shared element for the scene transition, under
                        // the name "transitionPic".
                        List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
                        pairs.add(new Pair<View, String>(view, "transitionPic"));

                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs.toArray(new Pair[pairs.size()]));
                        ActivityCompat.startActivity(getContext(), intent, options.toBundle());
                        // The click event is recorded only after the preview has started. Video
                        // taps return earlier and are not counted here.
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_image_click));
                    }
                });
                // Opens the detail screen that matches the platform. Empty and "tb" both send the
                // GoodsBean as JSON to CouponDetailActivity, "jd" goes to JdDetailActivity and
                // "pdd" to PddDetailActivity. The promoted position is written onto the bean
                // itself before it is serialized. Any other platform opens nothing, but the event
                // is still recorded.
                final View.OnClickListener goodsLinstener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String platform = data.getPlatform();

                        if(TextUtils.isEmpty(platform)){
                            Intent intent = new Intent(getContext(), CouponDetailActivity.class);
                            GoodsBean goodsBean1 = data.getGoodsBean();
                            goodsBean1.setPromoted_position(getString(R.string.position_hotmaterial));
                            intent.putExtra("goods", new Gson().toJson(goodsBean1));
                            getContext().startActivity(intent);
                        }else if(platform.equals("tb")){
                            Intent intent = new Intent(getContext(), CouponDetailActivity.class);
                            GoodsBean goodsBean1 = data.getGoodsBean();
                            goodsBean1.setPromoted_position(getString(R.string.position_hotmaterial));
                            intent.putExtra("goods", new Gson().toJson(goodsBean1));
                            getContext().startActivity(intent);
                        }else if(platform.equals("jd")){
                            Intent intent = new Intent(getContext(), JdDetailActivity.class);
                            JDGoodsBean jdGoodsBean = data.getGoodsBean();
                            jdGoodsBean.setPromoted_position(getString(R.string.position_hotmaterial));
                            intent.putExtra("goods", new Gson().toJson(jdGoodsBean));
                            getContext().startActivity(intent);
                        }else if(platform.equals("pdd")){
                            Intent intent = new Intent(getContext(), PddDetailActivity.class);
                            PddGoodsBean goodsBean1 = data.getGoodsBean();
                            goodsBean1.setPromoted_position(getString(R.string.position_hotmaterial));
                            // For pdd, the post text is set as the share text before the bean is
                            // serialized, so the detail screen receives it inside the JSON.
                            PddGoodsBean jdGoodsBean = data.getGoodsBean();
                            jdGoodsBean.setShare_text(data.getText());
                            intent.putExtra("goods", new Gson().toJson(jdGoodsBean));
                            getContext().startActivity(intent);
                        }

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_goods_detail));
                    }
                };
                // Copies the post text, with null treated as empty, and saves it under "clipboard"
                // in the "coupon_clipboard" preferences. It returns false, which leaves the long
                // press unconsumed by this listener.
                View.OnLongClickListener copyLongLinstener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        CharSequence viewText = data.getText();
                        String clipboard = (viewText == null) ? "" : viewText.toString();
                        CouponManager.copy(getContext(), clipboard, false);
                        Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_LONG).show();

                        SharedPreferences sp = getContext().getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                        // commit writes synchronously on the calling thread, so the saved text is
                        // on disk before the listener returns.
                        sp.edit().putString("clipboard", clipboard).commit();
                        return false;
                    }
                };
                // The title and the body text share one listener, so a long press on either copies
                // the same post text.
                mView.findViewById(R.id.title).setOnLongClickListener(copyLongLinstener);
                mView.findViewById(R.id.text).setOnLongClickListener(copyLongLinstener);

                // A long press on the order text copies it. When showLoginDialog returns true the
                // action stops. Comment text, when present, is copied as it is; otherwise the
                // platform decides the route. It returns true, which consumes the long press.
                mView.findViewById(R.id.tv_copy_text).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return false;
                        }
                        if (!TextUtils.isEmpty(data.getCommentText())) {
                            copyCommentText(data.getCommentText());
                        } else {
                            String platform = data.getPlatform();
                            // For empty or "tb", the click state is stored before loadGoodsId,
                            // because loadGoodsId and, on the network path, the later broadcast
                            // both read these fields instead of parameters.
                            if (TextUtils.isEmpty(platform)) {
                                mCurMateriaBean = data;
                                mCurbtn = "copy";
                                mCurGoodsId = data.getGoods_id();
                                mCurTitle = data.getTitle();
                                mCurText = data.getText();
                                loadGoodsId(mCurGoodsId, data.getGoodsBean());
                            } else if (platform.equals("tb")) {
                                mCurMateriaBean = data;
                                mCurbtn = "copy";
                                mCurGoodsId = data.getGoods_id();
                                mCurTitle = data.getTitle();
                                mCurText = data.getText();
                                loadGoodsId(mCurGoodsId, data.getGoodsBean());
                            } else if (platform.equals("jd")) {
                                JDGoodsBean jdGoodsBean = data.getGoodsBean();

                                ((BaseActivity) getActivity()).copyJDText(jdGoodsBean, 1);
                            } else if (platform.equals("pdd")) {
                                PddGoodsBean pddGoodsBean = data.getGoodsBean();

                                ((BaseActivity) getActivity()).copyPddText(pddGoodsBean, pddGoodsBean.getGoods_sign(), 1);
                            }
                        }

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_copy));
                        return true;
                    }

                });

                // A plain click performs the same copy as the long press listener: the post text,
                // with null as empty, is saved to the same preference key.
                mView.findViewById(R.id.tv_copy_text_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence viewText = data.getText();
                        if (viewText == null) {
                            viewText = "";
                        }
                        String clipboard = viewText.toString();
                        CouponManager.copy(getContext(), clipboard, false);
                        Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_LONG).show();

                        SharedPreferences sp = getContext().getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                        sp.edit().putString("clipboard", clipboard).commit();
                    }
                });

                // Share starts with the login check and then, for NewMainActivity hosts, the
                // storage permission check. Either check can end the click before any state is
                // stored.
                mView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        if (getActivity() instanceof NewMainActivity) {
                            if (!((NewMainActivity) getActivity()).checkREAD_WRITE_permission()) {
                                return;
                            }
                        }
                        String platform = data.getPlatform();

                        // Empty or "tb" share goes through loadGoodsId with mCurbtn set to
                        // "share". The share then runs either now or when the lookup broadcast
                        // arrives.
                        if (TextUtils.isEmpty(platform)) {
                            mCurMateriaBean = data;
                            mCurbtn = "share";
                            mCurGoodsId = data.getGoods_id();
                            mCurTitle = data.getTitle();
                            mCurText = data.getText();
                            loadGoodsId(mCurGoodsId, data.getGoodsBean());
                        } else if (platform.equals("tb")) {
                            mCurMateriaBean = data;
                            mCurbtn = "share";
                            mCurGoodsId = data.getGoods_id();
                            mCurTitle = data.getTitle();
                            mCurText = data.getText();
                            loadGoodsId(mCurGoodsId, data.getGoodsBean());
                        } else if (platform.equals("jd")) {
                            JDGoodsBean jdGoodsBean = data.getGoodsBean();

                            // A Gson round trip produces a separate JDGoodsBean, so the share text
                            // and image list set below do not change the bean held by data.
                            Gson gson = new Gson();

                            JDGoodsBean share = gson.fromJson(gson.toJson(jdGoodsBean), JDGoodsBean.class);
                            share.setShare_text(data.getText());
                            ArrayList<ImageList> imageInfoList = new ArrayList<>();

                            for (MaterialBean.MaterialImage image : data.getImages()) {
                                ImageList imageInfo = new ImageList();
                                imageInfo.setUrl(image.getImage());
                                imageInfoList.add(imageInfo);
                            }
                            // The post images replace the bean's own image list, which assumes
                            // getImageInfo is non-null on the copy.
                            share.getImageInfo().setImageList(imageInfoList);

                            ((BaseActivity) getActivity()).shareJD(share);
                        } else if (platform.equals("pdd")) {
                            PddGoodsBean pddGoodsBean = data.getGoodsBean();

                            Gson gson = new Gson();

                            // The same round trip is used for pdd, so the image and gallery
                            // changes below stay off data's bean.
                            PddGoodsBean share = gson.fromJson(gson.toJson(pddGoodsBean), PddGoodsBean.class);
                            share.setShare_text(data.getText());
                            List<String> imageInfoList = new ArrayList<>();

                            for (MaterialBean.MaterialImage image : data.getImages()) {
                                imageInfoList.add(image.getImage());
                            }
                            // With at least one post image, the first one becomes the goods
                            // image and the rest become the gallery. For example, [a, b, c] gives
                            // image a and gallery [b, c]. A single image gives a null gallery.
                            if (!imageInfoList.isEmpty()) {
                                share.setGoods_image_url(imageInfoList.get(0));
                                if (imageInfoList.size() > 1) {
                                    imageInfoList.remove(0);
                                    share.setGoods_gallery_urls(imageInfoList);
                                } else {
                                    share.setGoods_gallery_urls(null);
                                }
                            }

                            ((BaseActivity) getActivity()).sharePdd(share, share.getGoods_sign() + "");
                        }

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_share));
                    }
                });

                // Opens the help page named by the share_instruction string.
                mView.findViewById(R.id.layout_share_web).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponManager.openHelp(getContext(), getString(R.string.share_instruction));
                    }
                });

                // Clicks on the goods card use the same platform dispatch as the detail listener
                // above.
                mView.findViewById(R.id.layout_goods).setOnClickListener(goodsLinstener);

                if (!TextUtils.isEmpty(data.getLabel())) {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.lable)).setText(data.getLabel());
                } else {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.GONE);
                }

                // Only empty, "tb", "jd" and "pdd" fill the goods card. Any other platform value
                // sets none of the card views on this bind.
                String platform = data.getPlatform();

                if(TextUtils.isEmpty(platform)){
                    GoodsBean viewBean = data.getGoodsBean();
                    showTbGoods(data, viewBean);
                }else if(platform.equals("tb")){
                    GoodsBean viewBean = data.getGoodsBean();
                    showTbGoods(data, viewBean);
                }else if(platform.equals("jd")){
                    JDGoodsBean jdGoodsBean = data.getGoodsBean();
                    showJDGoods(data, jdGoodsBean);
                }else if(platform.equals("pdd")){
                    PddGoodsBean jdGoodsBean = data.getGoodsBean();
                    showPddGoods(data, jdGoodsBean);
                }
            }

            /**
             * Fills the goods card for empty or "tb" goods and builds the order text. A positive
             * cut_money selects the coupon layout, any other non-null bean the no-coupon layout,
             * and a null bean hides the card. Placeholders in the template are replaced, and any
             * others stay as text.
             */
            private void showTbGoods(MaterialBean data, GoodsBean viewBean) {
                // The config template "tkl_template", with a built-in default, is used unless the
                // post has comment text; comment text replaces the whole template.
                String order_template = Config.getConfig().getString("tkl_template", "🔸原价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n复制这行话{淘口令}打开【Tao宝】即可查看");
                if (!TextUtils.isEmpty(data.getCommentText())) {
                    order_template = data.getCommentText();
                }
                if (viewBean != null && viewBean.getCut_money() > 0) {
                    mView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                    Bean2View.show(getContext(), viewBean, mView.findViewById(R.id.layout_goods));
                    // This pattern prints at most two decimals with no trailing zeros, using
                    // DecimalFormat's default half-even rounding. So 29.9 prints as "29.9" and
                    // 30.0 prints as "30".
                    DecimalFormat df = new DecimalFormat("###################.##");

                    // The price before the coupon is the after-coupon price plus the coupon,
                    // summed in whole cents. With coupons_money 19.9 and cut_money 10, this is
                    // 1990 + 1000 = 2990 before IncomeUtils.divide100. The compound += narrows
                    // Math.round's long back to int.
                    int goodsPrice = (int) Math.round(viewBean.getCoupons_money() * 100);
                    goodsPrice += Math.round(viewBean.getCut_money() * 100);
                    float price = IncomeUtils.divide100(goodsPrice);
                    ((TextView) mView.findViewById(R.id.cut_money)).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.cut_money)).setText("券¥" + viewBean.getCut_money());
                    ((TextView) mView.findViewById(R.id.rebate_money)).setText("返¥" + viewBean.getRebate_money());

                    ((TextView) mView.findViewById(R.id.text_share_value)).setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // Every "x" in the zhongcao_like_num string is replaced by the two-hour sales
                    // count.
                    String textTwoHours = getString(R.string.zhongcao_like_num).replace("x", viewBean.getTwo_hours_sales() + "");
                    builder.append(textTwoHours);
                    // The color span runs from the resource length minus 2 to the text length
                    // minus 1. If the only "x" is just before the last character, say "ABCDxE"
                    // with sales 123, this gives "ABCD123E" and the span [4, 7), which covers
                    // exactly "123".
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ed4e17")), getString(R.string.zhongcao_like_num).length() - 2, textTwoHours.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText(builder);
                    ((TextView) mView.findViewById(R.id.text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                    ((TextView) mView.findViewById(R.id.tv_text_share)).setText("赚");
                    ((TextView) mView.findViewById(R.id.tv_text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                    // In the coupon case {原价} takes the derived pre-coupon price, {券后价} takes
                    // coupons_money and {优惠券} takes cut_money.
                    if (order_template.contains("{原价}")) {
                        order_template = order_template.replace("{原价}", df.format(price));
                    }
                    if (order_template.contains("{券后价}")) {
                        order_template = order_template.replace("{券后价}", df.format(viewBean.getCoupons_money()));
                    }
                    if (order_template.contains("{优惠券}")) {
                        order_template = order_template.replace("{优惠券}", df.format(viewBean.getCut_money()));
                    }

                } else if (viewBean != null) {
                    mView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                    // Without a coupon the cut_money tag is hidden and the rebate tag is shown.
                    // Both are reset here because a recycled row may have had the opposite state.
                    mView.findViewById(R.id.cut_money).setVisibility(View.GONE);
                    mView.findViewById(R.id.rebate_money).setVisibility(View.VISIBLE);
                    Bean2View.show(getContext(), viewBean, mView.findViewById(R.id.layout_goods));
                    DecimalFormat df = new DecimalFormat("###################.##");

                    // Same cent sum as the coupon branch. With cut_money 0, price equals
                    // coupons_money, and that price fills both {原价} and {券后价} below.
                    int goodsPrice = (int) Math.round(viewBean.getCoupons_money() * 100);
                    goodsPrice += Math.round(viewBean.getCut_money() * 100);
                    float price = IncomeUtils.divide100(goodsPrice);
                    ((TextView) mView.findViewById(R.id.cut_money)).setVisibility(View.GONE);
                    ((TextView) mView.findViewById(R.id.rebate_money)).setText("返¥" + viewBean.getRebate_money());

                    ((TextView) mView.findViewById(R.id.text_share_value)).setVisibility(View.VISIBLE);
                    // No color span here, so this line shows plain text.
                    String textTwoHours = getString(R.string.zhongcao_like_num).replace("x", viewBean.getTwo_hours_sales() + "");
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText(textTwoHours);
                    ((TextView) mView.findViewById(R.id.text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                    ((TextView) mView.findViewById(R.id.tv_text_share)).setText("赚");
                    ((TextView) mView.findViewById(R.id.tv_text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                    if (order_template.contains("{原价}")) {
                        order_template = order_template.replace("{原价}", df.format(price));
                    }
                    if (order_template.contains("{券后价}")) {
                        order_template = order_template.replace("{券后价}", df.format(price));
                    }
                    if (order_template.contains("{优惠券}")) {
                        order_template = order_template.replace("{优惠券}", df.format(viewBean.getCut_money()));
                    }

                } else {
                    ((TextView) mView.findViewById(R.id.text_share)).setText(getString(R.string.text_share));
                    ((TextView) mView.findViewById(R.id.text_share_value)).setVisibility(View.GONE);
                    mView.findViewById(R.id.layout_goods).setVisibility(View.GONE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.GONE);
                }

                // Comment text goes through getCompleteUrl like the post body; the config template
                // is set as plain text.
                if (!TextUtils.isEmpty(data.getCommentText())) {
                    getCompleteUrl(order_template, (TextView) mView.findViewById(R.id.tv_copy_text));
                } else {
                    ((TextView) mView.findViewById(R.id.tv_copy_text)).setText(order_template);
                }
                // This button repeats the order-text long press for empty or "tb" goods: comment
                // text is copied directly, otherwise the click state is stored and loadGoodsId
                // resolves the goods.
                mView.findViewById(R.id.tv_copy_share_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        if (!TextUtils.isEmpty(data.getCommentText())) {
                            copyCommentText(data.getCommentText());
                        } else {
                            mCurMateriaBean = data;
                            mCurbtn = "copy";
                            mCurGoodsId = data.getGoods_id();
                            mCurTitle = data.getTitle();
                            mCurText = data.getText();
                            loadGoodsId(mCurGoodsId, data.getGoodsBean());
                        }

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_copy));
                    }
                });
            }

            /**
             * Fills the goods card for jd goods. A non-empty coupon list selects the coupon
             * layout, any other non-null bean the lowest-price layout, and a null bean hides the
             * card. The filled template is written straight to the order text view.
             */
            private void showJDGoods(MaterialBean data, JDGoodsBean viewBean) {
                DecimalFormat df = new DecimalFormat("###################.##");
                String order_template = Config.getConfig().getString("jd_order_template", "🔸京东价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n【下单】{下单链接}");
                // A saved template under "edit_share_tkl_jd" in "super_share_info" overrides the
                // config one whenever the key exists, even if the saved value is empty.
                SharedPreferences sp = getContext().getSharedPreferences("super_share_info", Context.MODE_PRIVATE);

                if (sp.contains("edit_share_tkl_jd")) {
                    order_template = sp.getString("edit_share_tkl_jd", order_template);
                }

                // Requires getCouponInfo and its coupon list to be non-null; an empty list falls
                // through to the no-coupon branch.
                if (viewBean != null && viewBean.getCouponInfo().getCouponList().size() > 0) {
                    mView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                    Bean2View.show(getContext(), viewBean, mView.findViewById(R.id.layout_goods));
                    ((TextView) mView.findViewById(R.id.goods_name)).setText(viewBean.getSkuName());
                    // Loads the first image of the image info list, so this branch assumes the
                    // list has at least one entry.
                    Glide.with(getContext()).load(viewBean.getImageInfo().getImageList().get(0).getUrl()).into(((ImageView) mView.findViewById(R.id.goods_image)));

                    double price = viewBean.getPriceInfo().getPrice();

                    // Only the first coupon entry is parsed, through Gson into a JDCouponBean; its
                    // discount fills the coupon tag and {优惠券}.
                    JDCouponBean jdCouponBean = new Gson().fromJson(viewBean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);

                    ((TextView) mView.findViewById(R.id.cut_money)).setText("券¥" + jdCouponBean.getDiscount());
                    ((TextView) mView.findViewById(R.id.rebate_money)).setVisibility(View.GONE);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String textTwoHours = getString(R.string.zhongcao_like_num).replace("x", viewBean.getTwo_hours_sales() + "");
                    builder.append(textTwoHours);
                    // The span runs from the resource length minus 1 to the end of the text. If
                    // "x" is the last character, say "ABCDEx" with sales 123, this gives
                    // "ABCDE123" and the span [5, 8), which covers "123".
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ed4e17")), getString(R.string.zhongcao_like_num).length() - 1, textTwoHours.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText(builder);

                    ((TextView) mView.findViewById(R.id.tv_text_share)).setText("赚");
                    ((TextView) mView.findViewById(R.id.tv_text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                    // {原价} takes the price from price info; {券后价} and {优惠券} below take
                    // coupons_money and the first coupon's discount.
                    if (order_template.contains("{原价}")) {
                        order_template = order_template.replace("{原价}", df.format(price));
                    }


                    if (viewBean.getCouponInfo().getCouponList().size() > 0) {
                        if (order_template.contains("{券后价}")) {
                            order_template = order_template.replace("{券后价}", df.format(viewBean.getCoupons_money()));
                        }
                        if (order_template.contains("{优惠券}")) {
                            order_template = order_template.replace("{优惠券}", df.format(jdCouponBean.getDiscount()));
                        }
                    } else {
                        if (order_template.contains("{券后价}")) {
                            order_template = order_template.replace("{券后价}", df.format(price));
                        }
                        if (order_template.contains("{优惠券}")) {
                            order_template = order_template.replace("{优惠券}", "0");
                        }
                    }
                    ((TextView) mView.findViewById(R.id.tv_copy_text)).setText(order_template);

                } else if (viewBean != null) {
                    mView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                    Bean2View.show(getContext(), viewBean, mView.findViewById(R.id.layout_goods));
                    // Without a coupon the lowest price fills both price placeholders, and {优惠券}
                    // becomes "0".
                    double lowestPrice = viewBean.getPriceInfo().getLowestPrice();
                    ((TextView) mView.findViewById(R.id.goods_name)).setText(viewBean.getSkuName());
                    Glide.with(getContext()).load(viewBean.getImageInfo().getImageList().get(0).getUrl()).into(((ImageView) mView.findViewById(R.id.goods_image)));
                    if (order_template.contains("{原价}")) {
                        order_template = order_template.replace("{原价}", df.format(lowestPrice));
                    }
                    if (order_template.contains("{券后价}")) {
                        order_template = order_template.replace("{券后价}", df.format(lowestPrice));
                    }
                    if (order_template.contains("{优惠券}")) {
                        order_template = order_template.replace("{优惠券}", "0");
                    }
                    ((TextView) mView.findViewById(R.id.tv_copy_text)).setText(order_template);
                    ((TextView) mView.findViewById(R.id.cut_money)).setVisibility(View.GONE);
                    ((TextView) mView.findViewById(R.id.rebate_money)).setText("返¥" + viewBean.getRebate_money());
                    ((TextView) mView.findViewById(R.id.rebate_money)).setVisibility(View.VISIBLE);

                    String textTwoHours = getString(R.string.zhongcao_like_num).replace("x", viewBean.getTwo_hours_sales() + "");
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText(textTwoHours);

                    ((TextView) mView.findViewById(R.id.tv_text_share)).setText("赚");
                    ((TextView) mView.findViewById(R.id.tv_text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                } else {
                    ((TextView) mView.findViewById(R.id.text_share)).setText(getString(R.string.text_share));
                    mView.findViewById(R.id.layout_goods).setVisibility(View.GONE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.GONE);
                }

                // Copy for jd always goes through copyJDText with the bean from data; it never
                // uses the loader or the mCur* fields.
                mView.findViewById(R.id.tv_copy_share_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        JDGoodsBean jdGoodsBean = data.getGoodsBean();

                        ((BaseActivity) getActivity()).copyJDText(jdGoodsBean, 1);

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_copy));
                    }
                });
            }

            /**
             * Fills the goods card for pdd goods. A positive coupon_discount selects the coupon
             * layout, any other non-null bean the no-coupon layout, and a null bean hides the
             * card. Both non-null branches take their price from min_group_price and show the
             * thumbnail URL.
             */
            private void showPddGoods(MaterialBean data, PddGoodsBean viewBean) {

                DecimalFormat df = new DecimalFormat("###################.##");
                String order_template = Config.getConfig().getString("pdd_order_template", "🔸拼多多价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n【下单】{下单链接}");
                SharedPreferences sp = getContext().getSharedPreferences("super_share_info", Context.MODE_PRIVATE);

                // A saved template under "edit_share_tkl_pdd" overrides the config one whenever
                // the key exists.
                if (sp.contains("edit_share_tkl_pdd")) {
                    order_template = sp.getString("edit_share_tkl_pdd", order_template);
                }

                if (viewBean != null && viewBean.getCoupon_discount() > 0) {
                    mView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                    Bean2View.show(getContext(), viewBean, mView.findViewById(R.id.layout_goods));
                    ((TextView) mView.findViewById(R.id.goods_name)).setText(viewBean.getGoods_name());
                    Glide.with(getContext()).load(viewBean.getGoods_thumbnail_url()).into(((ImageView) mView.findViewById(R.id.goods_image)));

                    // {原价} takes min_group_price; {券后价} and {优惠券} below take coupons_money and
                    // coupon_discount.
                    double price = viewBean.getMin_group_price();

                    ((TextView) mView.findViewById(R.id.cut_money)).setText("券¥" + viewBean.getCoupon_discount());
                    ((TextView) mView.findViewById(R.id.rebate_money)).setVisibility(View.GONE);

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String textTwoHours = getString(R.string.zhongcao_like_num).replace("x", viewBean.getTwo_hours_sales() + "");
                    builder.append(textTwoHours);
                    // Same span bounds as the jd card: start at the resource length minus 1, end
                    // at the end of the text.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ed4e17")), getString(R.string.zhongcao_like_num).length() - 1, textTwoHours.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText(builder);

                    ((TextView) mView.findViewById(R.id.tv_text_share)).setText("赚");
                    ((TextView) mView.findViewById(R.id.tv_text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                    if (order_template.contains("{原价}")) {
                        order_template = order_template.replace("{原价}", df.format(price));
                    }

                    if (viewBean.getCoupon_discount() > 0) {
                        if (order_template.contains("{券后价}")) {
                            order_template = order_template.replace("{券后价}", df.format(viewBean.getCoupons_money()));
                        }
                        if (order_template.contains("{优惠券}")) {
                            order_template = order_template.replace("{优惠券}", df.format(viewBean.getCoupon_discount()));
                        }
                    } else {
                        if (order_template.contains("{券后价}")) {
                            order_template = order_template.replace("{券后价}", df.format(price));
                        }
                        if (order_template.contains("{优惠券}")) {
                            order_template = order_template.replace("{优惠券}", "0");
                        }
                    }
                    ((TextView) mView.findViewById(R.id.tv_copy_text)).setText(order_template);

                } else if (viewBean != null) {
                    mView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                    Bean2View.show(getContext(), viewBean, mView.findViewById(R.id.layout_goods));
                    ((TextView) mView.findViewById(R.id.goods_name)).setText(viewBean.getGoods_name());
                    Glide.with(getContext()).load(viewBean.getGoods_thumbnail_url()).into(((ImageView) mView.findViewById(R.id.goods_image)));
                    // Without a coupon, min_group_price fills both price placeholders and {优惠券}
                    // becomes "0".
                    double lowestPrice = viewBean.getMin_group_price();
                    if (order_template.contains("{原价}")) {
                        order_template = order_template.replace("{原价}", df.format(lowestPrice));
                    }
                    if (order_template.contains("{券后价}")) {
                        order_template = order_template.replace("{券后价}", df.format(lowestPrice));
                    }
                    if (order_template.contains("{优惠券}")) {
                        order_template = order_template.replace("{优惠券}", "0");
                    }
                    ((TextView) mView.findViewById(R.id.tv_copy_text)).setText(order_template);
                    ((TextView) mView.findViewById(R.id.cut_money)).setVisibility(View.GONE);
                    ((TextView) mView.findViewById(R.id.rebate_money)).setText("返¥" + viewBean.getRebate_money());
                    ((TextView) mView.findViewById(R.id.rebate_money)).setVisibility(View.VISIBLE);
                    String textTwoHours = getString(R.string.zhongcao_like_num).replace("x", viewBean.getTwo_hours_sales() + "");
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText(textTwoHours);

                    ((TextView) mView.findViewById(R.id.tv_text_share)).setText("赚");
                    ((TextView) mView.findViewById(R.id.tv_text_share_value)).setText(getString(R.string.money_key) + viewBean.getShare_money());

                } else {
                    ((TextView) mView.findViewById(R.id.text_share)).setText(getString(R.string.text_share));
                    mView.findViewById(R.id.layout_goods).setVisibility(View.GONE);
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.GONE);
                }

                // Copy for pdd passes the goods sign as a String to copyPddText; like jd, it never
                // uses the loader.
                mView.findViewById(R.id.tv_copy_share_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        PddGoodsBean pddGoodsBean = data.getGoodsBean();

                        ((BaseActivity) getActivity()).copyPddText(pddGoodsBean, pddGoodsBean.getGoods_sign() + "", 1);

                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_copy));
                    }
                });
            }
        }
    }

    /**
     * Handles the coupon search result for a pending empty or "tb" copy or share, and the
     * entry-load result for the top modules. Both paths use fragment state and do nothing while
     * isActivity is false.
     */
    private BroadcastReceiver mShortUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActivity) {
                return;
            }
            if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                // No pending click means there is no copy or share to complete, so results from
                // other users of the loader action are ignored.
                if (TextUtils.isEmpty(mCurGoodsId)) {
                    return;
                }

                // Only a load with a true "baseloader_status" goes on. A failed load leaves the
                // pending fields set, so a later matching success would still act on them.
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    String from = intent.getStringExtra("from_where");

                    // loadGoodsId tags its request with from_where "share" for both copy and
                    // share, so results tagged differently are not for this fragment.
                    if (!from.equals("share")) {
                        return;
                    }

                    String goods_id = intent.getStringExtra("goods_id");

                    // Stale results are dropped. If the user taps goods A and then B, A's result
                    // arrives with goods_id A, which is not equal to mCurGoodsId B, so nothing
                    // happens.
                    if (goods_id == null || !goods_id.equals(mCurGoodsId)) {
                        return;
                    }

                    // Reads the loader's current result instead of an intent extra and casts it to
                    // GoodsBean.
                    GoodsBean goodsBean = (GoodsBean) mSearchCouponByIdLoader.get();
                    
                    if (!TextUtils.isEmpty(mCurText)) {
                        goodsBean.setShare_text(mCurText);
                    }

                    mCurGoodsBean = goodsBean;

                    // These branches cast the host to BaseActivity, as loadGoodsId does.
                    if (mCurbtn.equals("share")) {
                        // Hands the post's image URLs to the activity before the share. This path
                        // sets no video URL, material or promoted position on the bean, unlike the
                        // direct path in loadGoodsId.
                        if (mCurMateriaBean != null){
                            ArrayList<String> imageList = new ArrayList<>();
                            for (MaterialBean.MaterialImage image : mCurMateriaBean.getImages()) {
                                imageList.add(image.getImage());
                            }

                            ((BaseActivity) getActivity()).setImageList(imageList);
                        }

                        ((BaseActivity) getActivity()).share(goodsBean, false);
                    } else if (mCurbtn.equals("copy")) {
                        ((BaseActivity) getActivity()).copyLink(goodsBean, false);
                    }
                }
            }else if(intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())){
                try {
                    String ff = "";
                    if(entryList.size() == 0){
                        return;
                    }
                    // Rebuilds the key exactly as onViewCreated did, so entries [a, b] give ",a,b"
                    // and a broadcast for any other key is ignored.
                    for (String s : entryList) {
                        ff = ff + "," + s;
                    }
                    String id = intent.getStringExtra("id");

                    // Adds one EntryModule per id in config order, each with its configured span.
                    // Every matching broadcast adds the whole set again.
                    if (!TextUtils.isEmpty(id) && id.equals(ff)) {
                        for (String l : entryList) {
                            EntryModule entryModule = new EntryModule(l);
                            entryModule.setSpan(spanMap.get(l));
                            addTopModule(entryModule);
                        }
                    }
                }catch (Exception e){

                }
            }

        }
    };

    /**
     * Completes an empty or "tb" copy or share. With a GoodsBean already attached it acts at once;
     * otherwise it queries the loader by goods id and lets mShortUrlReceiver finish the job.
     * Callers must set mCurMateriaBean, mCurbtn and mCurText first, because both paths read them.
     */
    private void loadGoodsId(String goods_id, Object goodsBean) {
        // instanceof is already false for null, so a missing bean and a bean of another type both
        // take the lookup path.
        if (goodsBean != null && goodsBean instanceof GoodsBean) {
            GoodsBean goodsBean1 = (GoodsBean) goodsBean;
            goodsBean1.setPromoted_position(getString(R.string.position_hotmaterial));
            Log.i("ccc", "mCurMateriaBean.getMaterial()   " + mCurMateriaBean.getMaterial());
            // The material value is taken from mCurMateriaBean here, before the share or copy, so
            // that value travels with the bean.
            goodsBean1.setMaterial(mCurMateriaBean.getMaterial());
            if (!TextUtils.isEmpty(mCurText)) {
                goodsBean1.setShare_text(mCurText);
            }
            // Only share adds the video URL and the image list. Copy passes the bean to copyLink
            // with just the share text, position and material set.
            if (mCurbtn.equals("share")) {
                if (mCurMateriaBean != null) {
                    goodsBean1.setVideo_url(mCurMateriaBean.getVideoUrl());
                    ArrayList<String> imageList = new ArrayList<>();
                    for (MaterialBean.MaterialImage image : mCurMateriaBean.getImages()) {
                        imageList.add(image.getImage());
                    }

                    ((BaseActivity) getActivity()).setImageList(imageList);
                }

                ((BaseActivity) getActivity()).share(goodsBean1, false);
            } else if (mCurbtn.equals("copy")) {
                ((BaseActivity) getActivity()).copyLink(goodsBean1, false);
            }
        } else {
            // The lookup request sends the goods id with has_coupon "false" and from_where "share"
            // for both actions. The receiver requires that tag before it completes the pending
            // copy or share.
            LoadParam loadParam = new LoadParam();
            loadParam.addParams("goods_id", goods_id);
            loadParam.addParams("has_coupon", "false");
            loadParam.addParams("from_where", "share");
            // The adzone id and position parameters come from string resources, the position
            // having the same value that the direct path writes onto the bean.
            loadParam.addParams("adzone_id", getString(R.string.ali_pid_recommend));
            loadParam.addParams(getString(R.string.position_name), getString(R.string.position_hotmaterial));

            // The parameter must be added before loadResource. The result is read later through
            // get() in the receiver, not returned here.
            mSearchCouponByIdLoader.addParam(loadParam);
            mSearchCouponByIdLoader.loadResource();
        }
    }

    /**
     * Builds the share page URL: the config "share_url", or the org_url string as default, then
     * the share page path with the goods id, the current user's id and fixed pn and s parameters.
     * It reads getUser from UserManager with no null check.
     */
    private String getShareUrl(String goodsId) {
        return Config.getConfig().getString("share_url", getString(R.string.org_url)) + "/share.html?gi=" + goodsId + "&ui=" + UserManager.getInstance(getContext()).getUser().getUser_id() + "&&pn=zc&s=an";
    }

    @Override
    public Bitmap getQrCodeBitmap(String goodsId) {
        int hei = UnitConvert.DpToPx(getContext(), 70);
        return Code.create2DCode(getShareUrl(goodsId), hei);
    }
}
