/*
 * Shows a paged list of material posts from ZcInfoFenYeLoader. Each row renders its joined item
 * text with tappable "查看详情§" links, an image grid that may start with a video cover cell, and
 * buttons that copy converted text, open a share screen or save the media to the gallery. Copy and
 * share send the raw item list, with user placeholders filled in, to XbConvertCallBackLoader and
 * use the converted text inside a runnable posted to mHandler. A broadcast receiver is registered
 * in onActivityCreated and removed in onDestroyView, and it acts only between onResume and onStop.
 * It consumes goods lookups started by loadGoodsId and adds entry modules whose ids and spans
 * onViewCreated reads from config.
 */
package com.zc.coupon.zc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.MyMD5;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.MaterialImageShareActivity;
import com.lf.coupon.activity.NewMainActivity;
import com.lf.coupon.activity.TaobaoWebActivity;
import com.lf.coupon.activity.VideoPreActivity;
import com.lf.coupon.consts.ShareTextManager;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.logic.goods.XbConvertBean;
import com.lf.coupon.logic.goods.XbConvertCallBackLoader;
import com.lf.coupon.modules.EntryModule;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.LocalShareTool;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.SodukuGridView;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.barcode.Code;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MaterialXBFragment extends BaseMaterialFragment {

    /**
     * Identifies the goods of the pending share or copy request. The receiver drops lookup results
     * whose goods_id differs from this value, and ignores lookup broadcasts entirely while it is
     * empty.
     */
    private String mCurGoodsId;
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    /**
     * Holds the last goods bean that the receiver accepted for the pending request.
     */
    private GoodsBean mCurGoodsBean;
    /**
     * Chooses what happens to a looked-up goods. "share" calls share on the host activity and
     * "copy" calls copyLink. Any other value does nothing, and the value is dereferenced, so it
     * must be set before a lookup result is handled.
     */
    private String mCurbtn;
    private MaterialBean mCurMateriaBean;
    /**
     * When non-empty, this text replaces the share text carried by the looked-up goods bean, both
     * in the receiver and in loadGoodsId.
     */
    private String mCurText;
    private String mCurTitle;
    private LoadParam mDelayParam;
    /**
     * Holds the entry ids parsed from the "entry_list_goods" config, in config order. Joined with
     * a leading comma before each id, they form the request id that onViewCreated loads and that
     * the receiver compares against.
     */
    private List<String> entryList = new ArrayList<>();
    /**
     * Maps each entry id to the span parsed from the same config entry. The receiver applies it to
     * the EntryModule built for that id.
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();
    /**
     * Created with the fragment, this handler is bound to the looper of the constructing thread.
     * Loader callbacks and the final save toast reach the UI by posting runnables to it.
     */
    private Handler mHandler = new Handler();
    /**
     * This flag is true from onResume until onStop. While it is false, the receiver returns at
     * once, so broadcasts arriving in the background are dropped rather than queued.
     */
    private boolean isActivity;

    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
        // ShareTextManager.isTklChange is a static flag set elsewhere. The adapter is redrawn once
        // and the flag is cleared, so later resumes do not redraw again until it is set anew.
        if (ShareTextManager.isTklChange) {
            if (getWapperAdapter() != null) {
                getWapperAdapter().notifyDataSetChanged();
            }
            ShareTextManager.isTklChange = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivity = false;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onActivityCreated, so each created view registers the
        // receiver once and unregisters it once.
        getContext().unregisterReceiver(mShortUrlReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The loader must exist before the filter is built, because its action string is one of
        // the two actions the receiver listens for.
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(getContext());

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(mSearchCouponByIdLoader.getAction());
        intentfilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        // The filter covers lookups started by loadGoodsId and entry loads started in
        // onViewCreated. Results of both arrive only through this receiver.
        getContext().registerReceiver(mShortUrlReceiver, intentfilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View.inflate is given no parent here, so any layout_ attributes on the root element of
        // the layout are not resolved against a container.
        View rootView = View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
        return rootView;
    }

    /**
     * Handles two broadcasts. The first is a goods-by-id lookup, which is turned into a share or
     * copy on the host activity. The second is an entry load result, which adds one top module for
     * each configured entry.
     */
    BroadcastReceiver mShortUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isActivity) {
                return;
            }
            if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                if (TextUtils.isEmpty(mCurGoodsId)) {
                    return;
                }
                // "baseloader_status" is false on a failed lookup, and a failed lookup produces no
                // user-visible action.
                boolean idState = intent.getBooleanExtra("baseloader_status", false);
                if (idState) {
                    String from_where = intent.getStringExtra("from_where");
                    // This only accepts lookups tagged "share", which is the from_where value
                    // loadGoodsId adds to its request. Lookups started by other screens through
                    // the same action are ignored.
                    if (!from_where.equals("share")) {
                        return;
                    }
                    String goods_id = intent.getStringExtra("goods_id");
                    if (goods_id != null && goods_id.equals(mCurGoodsId)) {
                        // The loader keeps the result of its last load, so the bean is read from
                        // it rather than from the intent.
                        GoodsBean goods = (GoodsBean) mSearchCouponByIdLoader.get();
                        //不用服务器返回的msg
                        if (!TextUtils.isEmpty(mCurText))
                            goods.setShare_text(mCurText);
                        mCurGoodsBean = goods;
                        goods.setMaterial(mCurMateriaBean.getMaterial());
                        // For a share, the video url and image paths of the current material are
                        // handed to the host activity before share is called, so that share can
                        // include them.
                        if (mCurbtn.equals("share")) {
                            if (mCurMateriaBean != null) {
                                goods.setVideo_url(mCurMateriaBean.getVideoUrl());
                                ArrayList<String> arrayList = new ArrayList<>();
                                List<MaterialBean.MaterialImage> images = mCurMateriaBean.getImages();
                                for (MaterialBean.MaterialImage image : images) {
                                    arrayList.add(image.getImage());
                                }
                                ((BaseActivity) getActivity()).setImageList(arrayList);
                            }
                            ((BaseActivity) getActivity()).share(goods, false);
                        } else if (mCurbtn.equals("copy")) {
                            ((BaseActivity) getActivity()).copyLink(goods, false);
                        }
                    }
                }
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                try {
                    // With no configured entries, onViewCreated never started a load, so any entry
                    // broadcast belongs to some other request.
                    if (entryList.size() == 0) {
                        return;
                    }
                    // The ids are rebuilt the same way as in onViewCreated. For example, entries a
                    // and b give ",a,b", with the leading comma kept.
                    String ids = "";
                    Iterator<String> iterator = entryList.iterator();
                    while (iterator.hasNext()) {
                        ids += "," + iterator.next();
                    }
                    String id = intent.getStringExtra("id");
                    if (TextUtils.isEmpty(id)) {
                        return;
                    }
                    // Modules are added only when the broadcast id equals the full joined string
                    // exactly. A load for a different set or order of ids is ignored.
                    if (id.equals(ids)) {
                        for (String id2 : entryList) {
                            EntryModule module = new EntryModule(id2);
                            // The span is unboxed from spanMap. Any exception in this branch is
                            // swallowed by the catch below, and modules not yet added at that
                            // point stay missing.
                            int span = spanMap.get(id2);
                            module.setSpan(span);
                            addTopModule(module);
                        }
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONObjectTool temp = Config.getConfig();
        // The config value is a comma-separated list of "id-span" pairs. For example, "a-2,b-3"
        // gives the entry list [a, b] and spans a→2 and b→3. An empty value splits into one empty
        // string, which has no "-", so no entries are read.
        String entryString = temp.getString("entry_list_goods", "");
        String[] entries = entryString.split(",");
        entryList.clear();
        spanMap.clear();
        for (String entry : entries) {
            if (!entry.contains("-")) {
                // The loop stops at the first malformed entry instead of skipping it. For example,
                // "a-2,b,c-1" yields only a.
                break;
            }
            String[] idandSpan = entry.split("-");
            if (idandSpan.length != 2) {
                // An entry such as "a-2-3" splits into three parts and also stops the parsing.
                break;
            }
            String id = idandSpan[0];
            String span = idandSpan[1];
            entryList.add(id);
            // The span part must be a decimal integer, as Integer.parseInt requires.
            spanMap.put(id, Integer.parseInt(span));
        }
        if (entryList.size() > 0) {
            String ids = "";
            Iterator<String> iterator = entryList.iterator();
            while (iterator.hasNext()) {
                ids += "," + iterator.next();
            }
            // The result comes back later as an EntryManager broadcast, which the receiver matches
            // against the same joined ids.
            EntryManager.getInstance(App.mContext).load(ids);
        }
    }

    @Override
    public void loadDataOver(ArrayList<MaterialBean> infos) {
        super.loadDataOver(infos);

    }

    @Override
    public FenYeMapLoader2<MaterialBean> getLoader() {
        // Every instance of this fragment gets the same loader instance for the host activity.
        return ZcInfoFenYeLoader.getInstance(getActivity());
    }

    @Override
    protected SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule getRVModule(LoadParam loadParam) {
        // The inherited no-data module is prepared before each list module is created.
        initNoDataModule();
        return new MyModule(loadParam);
    }


    @Override
    public void goToLoad(LoadParam param) {
        super.goToLoad(param);
    }

    /**
     * Binds each material row to its view and wires the row's link, grid, copy, save and share
     * actions.
     */
    public class MyModule extends SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule {
        private String mType;

        public MyModule(LoadParam param) {
            super(param);
            // Stores the "type" value of the load parameters that this module was created for.
            mType = param.getParams().get("type");
        }

        @Override
        public RVModule<MaterialBean>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context cxt, int viewType) {
            // Each row is inflated from the material item layout without a parent view.
            View itemView = View.inflate(getContext(), R.layout.fragment_material_item_xb, null);
            return new MySimpleViewHolder(itemView, MaterialBean.class);
        }

        @Override
        public void onItemClick(View v, MaterialBean info) {

        }

        public class MySimpleViewHolder extends RVModule<MaterialBean>.SimpleViewHolder {
            /**
             * Holds the image list of the item bound most recently. The save button reads it at
             * click time, so it always saves the current row's media.
             */
            private List<MaterialBean.MaterialImage> mImageList;

            public MySimpleViewHolder(View itemView, Class<MaterialBean> clazz) {
                super(itemView, clazz);
            }

            @Override
            public void onBindViewHolder(final MaterialBean data) {
                super.onBindViewHolder(data);
                data.setTitle("");
                final SodukuGridView gridView = (SodukuGridView) mView.findViewById(R.id.images_gridview);
                // Replaces the row text with the joined item texts and clickable links. The
                // returned plain string is not needed here.
                getCompleteUrl2(data.getItemList(), (TextView) mView.findViewById(R.id.text));
                final List<MaterialBean.MaterialImage> list = data.getImages();
                // put the video cover in front of the images once
                if (!TextUtils.isEmpty(data.getVideoImage())
                        && !TextUtils.isEmpty(data.getVideoUrl())
                        && list != null && list.size() > 0
                        && !"video".equals(list.get(0).getType())) {
                    // The cover cell is a MaterialImage typed "video", carrying the cover image
                    // and the video url. It is placed at grid position 0.
                    MaterialBean.MaterialImage image = data.createNewImage();
                    image.setType("video");
                    image.setImage(data.getVideoImage());
                    image.setVidesUrl(data.getVideoUrl());
                    list.add(0, image);
                }
                mImageList = list;
                gridView.setAdapter(new GeneralAdapter(getContext(), list, data));
                // A single cell gets one full-width column, while any other count, including an
                // empty or null list, uses three columns.
                if (list != null && list.size() == 1) {
                    gridView.setNumColumns(1);
                } else {
                    gridView.setNumColumns(3);
                }
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // On NewMainActivity, a failed read/write permission check stops the tap
                        // before any preview opens.
                        if (getActivity() instanceof NewMainActivity)
                            if (!((NewMainActivity) getActivity()).checkREAD_WRITE_permission())
                                return;
                        // The paths come from data.getImages(), which is the list the cover cell
                        // was inserted into.
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (MaterialBean.MaterialImage image : data.getImages()) {
                            arrayList.add(image.getImage());
                        }
                        // When the item has both a video cover and a video url, position 0 plays
                        // the video. Any other position is shifted down by one and the first path
                        // is dropped. For example, tapping cell 2 opens image 1 of the remaining
                        // list.
                        if (!TextUtils.isEmpty(data.getVideoImage())
                                && !TextUtils.isEmpty(data.getVideoUrl())) {
                            if (position == 0) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), VideoPreActivity.class);
                                intent.putExtra("vedio_url", data.getVideoUrl());
                                startActivity(intent);
                                return;
                            }
                            position--;
                            arrayList.remove(0);
                        }
                        Intent intent2 = new Intent();
                        intent2.setClass(getContext(), GoodsImagePreActivity.class);
                        intent2.putExtra("task_big_image_index", position);
                        intent2.putStringArrayListExtra("imagepaths", arrayList);
                        List<Pair<View, String>> pairList = new ArrayList<>();
                        pairList.add(Pair.create(view, "transitionPic"));
                        // The tapped cell is shared with the preview screen under the transition
                        // name "transitionPic", so the picture animates into place.
                        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()
                                , pairList.toArray(new Pair[pairList.size()]));
                        ActivityCompat.startActivity(getContext(), intent2, optionsCompat.toBundle());
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_goods_click));
                    }
                });

                View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // When showLoginDialog returns true, nothing is converted, but the long
                        // press is still reported as handled.
                        if (CouponManager.showLoginDialog(getContext())) {
                            return true;
                        }
                        // The raw item string goes to convert, which fills in the user
                        // placeholders and copies the converted text.
                        convert(data.getItems());
                        return true;
                    }
                };
                mView.findViewById(R.id.title).setOnLongClickListener(onLongClickListener);
                mView.findViewById(R.id.text).setOnLongClickListener(onLongClickListener);
                mView.findViewById(R.id.layout_copy_share_text)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (CouponManager.showLoginDialog(getContext())) {
                                    return;
                                }
                                convert(data.getItems());
                            }
                        });
                // The label view is shown with its text when the item has a label, and hidden
                // otherwise.
                if (!TextUtils.isEmpty(data.getLabel())) {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.lable)).setText(data.getLabel());
                } else {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.GONE);
                }
                mView.findViewById(R.id.tv_copy_text_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the list starts with a video cell, saveImage downloads the video and
                        // then saves the images after that cell.
                        saveImage(mImageList);
                    }
                });
                if (!TextUtils.isEmpty(data.getTitle())) {
                    ((TextView) mView.findViewById(R.id.title)).setVisibility(View.VISIBLE);
                }
                // The title bar stays visible if either a title or a label is present. It is
                // hidden only when both are empty.
                if (!TextUtils.isEmpty(data.getTitle())
                        || !TextUtils.isEmpty(data.getLabel())) {
                    mView.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.layout_title).setVisibility(View.GONE);
                }
                mView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing first requires a login and then, on NewMainActivity, the
                        // read/write permission, because the share screen works with image files.
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        if (getActivity() instanceof NewMainActivity)
                            if (!((NewMainActivity) getActivity()).checkREAD_WRITE_permission())
                                return;
                        convertShare(data.getItems(), data);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_share));
                    }
                });
            }
        }
    }

    /**
     * Starts a share or copy for a goods id. A GoodsBean passed in is used at once. Otherwise a
     * lookup is requested, and the receiver finishes the action when the matching broadcast
     * arrives. It reads mCurMateriaBean, mCurText and mCurbtn, so those must be set before the
     * call.
     */
    private void loadGoodsId(String goods_id, Object goods) {
        if (goods != null && goods instanceof GoodsBean) {
            GoodsBean goodsBean = (GoodsBean) goods;
            // The goods bean is tagged with the hot-material position before it is handed to the
            // host activity.
            goodsBean.setPromoted_position(getString(R.string.position_hotmaterial));
            Log.i("ccc", "mCurMateriaBean.getMaterial()   " + mCurMateriaBean.getMaterial());
            goodsBean.setMaterial(mCurMateriaBean.getMaterial());
            if (!TextUtils.isEmpty(mCurText)) {
                goodsBean.setShare_text(mCurText);
            }
            if (mCurbtn.equals("share")) {
                if (mCurMateriaBean != null) {
                    goodsBean.setVideo_url(mCurMateriaBean.getVideoUrl());
                    ArrayList<String> arrayList = new ArrayList<>();
                    List<MaterialBean.MaterialImage> images = mCurMateriaBean.getImages();
                    for (MaterialBean.MaterialImage image : images) {
                        arrayList.add(image.getImage());
                    }
                    ((BaseActivity) getActivity()).setImageList(arrayList);
                }
                ((BaseActivity) getActivity()).share(goodsBean, false);
            } else if (mCurbtn.equals("copy")) {
                ((BaseActivity) getActivity()).copyLink(goodsBean, false);
            }

        } else {
            // The request is tagged from_where "share" with has_coupon "false". The receiver
            // accepts only results carrying that tag and the goods id held in mCurGoodsId.
            LoadParam param = new LoadParam();
            param.addParams("goods_id", goods_id);
            param.addParams("has_coupon", "false");
            param.addParams("from_where", "share");
            param.addParams("adzone_id", getString(R.string.ali_pid_recommend));
            param.addParams(getString(R.string.position_name), getString(R.string.position_hotmaterial));
            mSearchCouponByIdLoader.addParam(param);
            mSearchCouponByIdLoader.loadResource();
        }

    }

    /**
     * Joins the item texts with newlines, then replaces each linked item's replace string with
     * "查看详情§" and colors it as a link. For example, items "Buy X" and "link ABC", where replace is
     * "ABC", join to "Buy X\nlink ABC". "ABC" is found at index 11 and becomes "查看详情§", spanning
     * 11 to 16.
     */
    public String getCompleteUrl2(List<MaterialBean.Item> itemList, final TextView textView) {
        String text = "";
        for (MaterialBean.Item item : itemList) {
            if (TextUtils.isEmpty(text)) {
                text = item.getText();
            } else {
                text += "\n" + item.getText();
            }
        }
        List<Integer> indexList = new ArrayList<>();
        for (final MaterialBean.Item item : itemList) {
            // Type 3 items are plain text. Their -1 placeholder keeps indexList aligned with
            // itemList positions.
            if (item.getType() == 3) {
                indexList.add(-1);
                continue;
            }
            // The index is taken in the text after earlier replacements. A replace string that is
            // not found gives -1, and that item gets no link.
            int index = text.indexOf(item.getReplace(), 0);
            // String.replace swaps every occurrence, but only the first occurrence receives the
            // spans below.
            text = text.replace(item.getReplace(), "查看详情§");
            indexList.add(index);
        }
        SpannableStringBuilder builder;
        builder = new SpannableStringBuilder();
        builder.append(text);
        for (int i = 0; i < itemList.size(); i++) {
            final MaterialBean.Item item = itemList.get(i);
            int index = indexList.get(i);
            if (index != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#23A664"));
                // The spans cover five characters, which is the length of "查看详情§".
                builder.setSpan(colorSpan, index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        openGoods(item);
                    }
                }, index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
        return text;
    }

    /**
     * Opens the target of a tapped link, choosing by item type and then by platform. Type 2 opens
     * a goods detail screen, type 4 opens a url and type 1 opens by material id. For type 1, only
     * jd and taobao are handled.
     */
    private void openGoods(MaterialBean.Item item) {
        Log.i("ccc", "openGoods  " + item.getType());
        Log.i("ccc", "openGoods  " + item.getPlatform());
        Log.i("ccc", "openGoods  " + item.getText());

        // The placeholder substitution writes back into the item, so later taps and rebinds of the
        // same item see the filled-in values. The relation placeholder is only filled when the
        // user has a relation id.
        if (UserManager.getInstance().isLogin()) {
            if (item.getReplace().contains("@userId")) {
                item.setText(item.getText().replace("@userId", UserManager.getInstance().getUser().getUser_id()));
                item.setReplace(item.getReplace().replace("@userId", UserManager.getInstance().getUser().getUser_id()));
            }
            String relation_id = UserManager.getInstance().getUser().getRelation_id();
            if (item.getReplace().contains("@relationId") && !TextUtils.isEmpty(relation_id)) {
                item.setText(item.getText().replace("@relationId", relation_id));
                item.setReplace(item.getReplace().replace("@relationId", relation_id));
            }
        }
        // For type 2, the replace value is a goods id. It is passed as "goods_id" to the
        // platform's detail activity, and only the taobao screen also gets a position name.
        if (item.getType() == 2) {//goods_id
            if (item.getPlatform().equals("taobao")) {
                Intent intent = new Intent(getContext(), CouponDetailActivity.class);
                intent.putExtra("goods_id", item.getReplace());
                intent.putExtra(getString(R.string.position_name), getString(R.string.position_xb));
                getContext().startActivity(intent);
            } else if (item.getPlatform().equals("jd")) {
                Intent intent = new Intent(getContext(), JdDetailActivity.class);
                intent.putExtra("goods_id", item.getReplace());
                getContext().startActivity(intent);
            } else if (item.getPlatform().equals("pdd")) {
                Intent intent = new Intent(getContext(), PddDetailActivity.class);
                intent.putExtra("goods_id", item.getReplace());
                getContext().startActivity(intent);
            }
        } else if (item.getType() == 4) {//url
            if (item.getPlatform().equals("jd")) {
                OpenJDManager.getInstance().open(getContext(), item.getReplace());
            } else if (item.getPlatform().equals("pdd")) {
                // The url is opened through the pinduoduo scheme when checkPddInstalledApp reports
                // the package. Otherwise it is loaded in WebActivity.
                if (checkPddInstalledApp(getActivity(), "com.xunmeng.pinduoduo")) {
                    String pddUrl = "pinduoduo://com.xunmeng.pinduoduo/" + item.getReplace();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pddUrl));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("url", item.getReplace());
                    startActivity(intent);
                }
            } else if (item.getPlatform().equals("taobao")) {//taobao
                CouponManager.openTBNativeDetail(getActivity(), item.getReplace(), null);
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), TaobaoWebActivity.class);
                intent.putExtra("url", item.getReplace());
                startActivity(intent);
            }
        } else if (item.getType() == 1) {//goods_id
            if (item.getPlatform().equals("jd")) {
                // For jd, the replace value is a material id. openJD resolves it to a click url
                // before opening.
                openJD(item.getReplace());
            } else if (item.getPlatform().equals("pdd")) {

            } else if (item.getPlatform().equals("taobao")) {
                CouponManager.openTBNativeDetail(getActivity(), item.getReplace(), null);
            }
        }
    }

    /**
     * Requests the click url for a jd material id. On success, the url is opened through
     * OpenJDManager, and on failure nothing happens.
     */
    private void openJD(String mateId) {
        JDUrlCallBackLoader loader = new JDUrlCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean status, String msg, HashMap<String, String> params, BaseCallBackLoader loader) {
                if (!status) {
                    return;
                }
                String clickURL = ((JDUrlCallBackLoader) loader).getClickURL();
                OpenJDManager.getInstance().open(getContext(), clickURL);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("materialId", mateId);
        params.put(getString(R.string.position_name), getString(R.string.position_xb));
        loader.loadWithParams(params);
    }

    /**
     * Builds the share page url from the "share_url" config value, falling back to the org_url
     * string resource. For example, goods "123" and user "u1" give base +
     * "/share.html?gi=123&ui=u1&&pn=zc&s=an".
     */
    private String getShareUrl(String goodsId) {
        String urlStr = Config.getConfig()
                .getString("share_url", getString(R.string.org_url));
        return urlStr + "/share.html?gi=" + goodsId + "&ui="
                + UserManager.getInstance(getContext()).getUser().getUser_id()
                + "&" + "&pn=zc&s=an";
    }

    @Override
    public Bitmap getQrCodeBitmap(String goodsId) {
        // The QR code is square, with its side set to 70dp converted to pixels for the current
        // screen.
        int shR = UnitConvert.DpToPx(getContext(), 70.0F);
        return Code.create2DCode(getShareUrl(goodsId), shR);
    }

    /**
     * Fills in user placeholders and sends the item list for conversion. On success, the converted
     * text is copied to the clipboard and stored in shared preferences. On a failed load nothing
     * is shown.
     */
    private void convert(String list) {
        Log.i("ccc", "--------  convert   ");


        if (UserManager.getInstance().isLogin()) {
            if (list.contains("@userId")) {
                // replaceAll treats its arguments as regular expressions, so the placeholders are
                // matched as patterns.
                list = list.replaceAll("@userId", UserManager.getInstance().getUser().getUser_id());
            }
            String relation_id = UserManager.getInstance().getUser().getRelation_id();
            if (list.contains("@relationId") && !TextUtils.isEmpty(relation_id)) {
                list = list.replaceAll("@relationId", relation_id);
            }
        }


        final XbConvertCallBackLoader loader = new XbConvertCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean status, String msg, HashMap<String, String> params, final BaseCallBackLoader loader) {
                if (status) {
                    // The copy and toast are posted to mHandler, so they run on that handler's
                    // looper rather than inside the loader callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String str = "";
                            String text2 = "";
                            List<XbConvertBean> items = ((XbConvertCallBackLoader) loader).getItems();
                            for (XbConvertBean item : items) {
                                String itemText;
                                // convert_status 1 means the server supplied a converted value,
                                // which takes the place of the replace string in that item's text.
                                // Any other status keeps the text unchanged.
                                if (item.getConvert_status() == 1) {
                                    itemText = item.getText().replace(item.getReplace(), item.getConvert());
                                } else {
                                    itemText = item.getText();
                                }
                                if (TextUtils.isEmpty(text2)) {
                                    text2 = itemText;
                                } else {
                                    text2 += "\n" + itemText;
                                }
                            }
                            if (text2 != null) {
                                str = text2;
                            }
                            String text = str.toString();
                            // The fragment may have detached before the result arrives. In that
                            // case nothing is copied or stored.
                            if (getContext() == null) {
                                return;
                            }
                            CouponManager.copy(getContext(), text, false);
                            Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_SHORT).show();
                            // The copied text is also kept under "clipboard" in the
                            // "coupon_clipboard" preferences.
                            SharedPreferences activitySharedPreferences = getContext().getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                            activitySharedPreferences.edit().putString("clipboard", text).commit();
                        }
                    });
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("text_list", list);
        // Both convert and convertShare tag the request with the material position followed by
        // "_share".
        map.put(getString(R.string.position_name), getString(R.string.position_xb) + "_share");
        loader.loadWithParams(map);
    }

    /**
     * Performs the same placeholder filling and conversion as convert. On success,
     * MaterialImageShareActivity is opened with the converted text, the item's image paths and its
     * video url.
     */
    private void convertShare(String list, final MaterialBean data) {


        if (UserManager.getInstance().isLogin()) {
            if (list.contains("@userId")) {
                list = list.replaceAll("@userId", UserManager.getInstance().getUser().getUser_id());
            }
            String relation_id = UserManager.getInstance().getUser().getRelation_id();
            if (list.contains("@relationId") && !TextUtils.isEmpty(relation_id)) {
                list = list.replaceAll("@relationId", relation_id);
            }
        }


        final XbConvertCallBackLoader loader = new XbConvertCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean status, String msg, HashMap<String, String> params, final BaseCallBackLoader loader) {
                if (status) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String text = "";
                            List<XbConvertBean> items = ((XbConvertCallBackLoader) loader).getItems();
                            for (XbConvertBean item : items) {
                                String itemText;
                                if (item.getConvert_status() == 1) {
                                    itemText = item.getText().replace(item.getReplace(), item.getConvert());
                                } else {
                                    itemText = item.getText();
                                }
                                if (TextUtils.isEmpty(text)) {
                                    text = itemText;
                                } else {
                                    text += "\n" + itemText;
                                }
                            }
                            // The paths are read from data.getImages() when the result arrives,
                            // not when the share was tapped.
                            ArrayList<String> arrayList = new ArrayList<>();
                            List<MaterialBean.MaterialImage> list = data.getImages();
                            for (MaterialBean.MaterialImage image : list) {
                                arrayList.add(image.getImage());
                            }
                            Intent intent = new Intent();
                            intent.setClass(getContext(), MaterialImageShareActivity.class);
                            intent.putStringArrayListExtra("imagepaths", arrayList);
                            intent.putExtra("share_text", text);
                            intent.putExtra("video_url", data.getVideoUrl());
                            getContext().startActivity(intent);
                        }
                    });
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("text_list", list);
        map.put(getString(R.string.position_name), getString(R.string.position_xb) + "_share");
        loader.loadWithParams(map);
    }

    /**
     * Saves a row's media to the gallery. An empty or null list only shows a toast. Otherwise a
     * wait dialog stays up until saveOneImage reaches the end of the list.
     */
    private void saveImage(List<MaterialBean.MaterialImage> list) {
        if (list == null || list.size() == 0) {
            Toast.makeText(getContext(), "该线报暂无图片哦～", Toast.LENGTH_SHORT).show();
            return;
        }
        WaitDialog.show(getActivity(), "", true);
        String type = list.get(0).getType();
        // A leading video cell is saved through downAD on the host activity. Images are then saved
        // starting from index 1.
        if (!TextUtils.isEmpty(type) && type.equals("video")) {
            i = 1;
            ((BaseActivity) getActivity()).downAD(list.get(0).getVidesUrl(), list.size() == 1);
            saveOneImage(list);
        } else {
            i = 0;
            saveOneImage(list);
        }
    }

    /**
     * This is the index of the next image for saveOneImage. It is shared by every save started
     * from this fragment.
     */
    int i = 0;

    /**
     * Loads the image at index i through Glide and advances i. Each success or failure callback
     * then calls this method again, so images are saved one after another. For example, with
     * [video, a, b], i goes 1, 2, 3, and at 3 the sequence ends.
     */
    private void saveOneImage(final List<MaterialBean.MaterialImage> list) {
        Log.i("ccc", "saveOneImage --- " + i + "   " + list.size());
        // Past the last index, the success toast is shown and the wait dialog closed. A video-only
        // list reaches this check at once, because i starts at 1.
        if (i > list.size() - 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "素材保存成功", Toast.LENGTH_SHORT).show();
                    WaitDialog.cancel(getActivity());
                }
            });
            return;
        }
        Log.i("ccc", "------- --- load");
        final String src = list.get(i).getImage();
        // The index is advanced before the asynchronous load, so the callback's recursive call
        // picks up the next entry.
        i++;
        Glide.with(getContext()).asBitmap()
                .load(src).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failed load skips that image and moves on. The success toast is still shown at
                // the end.
                saveOneImage(list);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                getImageUrl(src, bitmap);
                saveOneImage(list);
                return false;
            }
        }).submit();
    }

    /**
     * Names the gallery file after a trimmed MD5 of the source url, inserts the bitmap into the
     * system gallery and asks the media scanner to index the stored file.
     */
    private String getImageUrl(String src, Bitmap bitmap) {
        String inPath = MyMD5.generator(src);
        if (inPath.length() > 10) {
            // Long hashes drop their first six characters and the last one. A 32-character hash
            // keeps characters 6 to 30, which is 25 characters.
            inPath = inPath.substring(6, inPath.length() - 1);
        }
        String url = LocalShareTool.insertImageToSystem(
                getActivity(), bitmap, inPath);
        // 最后通知图库更新
        if (!TextUtils.isEmpty(url)) {
            // The content uri returned by the insert is resolved to a file path, because the scan
            // broadcast is sent with a file uri.
            File file = BitmapUtils.getRealPathFromUri_AboveApi19(getActivity(), Uri.parse(url));
            getContext().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return url;
    }
}
