/*
 * Builds a product share screen. It lists the product's images, plus an optional video, from
 * intent extras or from the goods bean's material categories, and lets the user check which ones
 * to share. It fills the share and copy texts from templates and shares the checked pictures to
 * the platform picked in a bottom popup. onCreate fixes the list layout: index 0 is the selected
 * category and index 1 is the combined all category, whose items' checked flags decide what gets
 * shared. Once the share is confirmed, beginShare records the selection pattern for the next
 * preselection. checkBitmap and loadBitmap then put each checked picture into the system gallery,
 * collecting URIs in mShareUriList, before beginShareHasImage hands them to the platform.
 * mBitmapList caches decoded bitmaps, including the invitation-code composite made by
 * setCodeImage.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.activity.view.tools.BitmapReadyListener;
import com.lf.activity.view.tools.QrcodeGetListener;
import com.lf.activity.view.tools.ShareImageAdapter;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.MyMD5;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.consts.ShareTextManager;
import com.lf.coupon.logic.goods.Category;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.view.SuperShareEditTextView;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.LocalShareTool;
import com.lf.tools.share.LocalShareTool2;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.ui.BaseTitleActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

/**
 * Overrides the base class hook onVedioDownComplete and calls downAD from it, so video sharing
 * runs through BaseTitleActivity rather than through the gallery path used for pictures.
 */
public class SuperShareActivity extends BaseTitleActivity{

    /**
     * Holds the imagepaths extra; createCategory reads the same extra directly from the intent,
     * not through this field.
     */
    private ArrayList<String> mPicturePaths;
    /**
     * After onCreate, index 0 is the selected category and index 1 is the combined all category;
     * for tb goods the original material categories follow from index 2.
     */
    private List<Category> mMaterialList;
    private RecyclerView mRecyclerLabels;
    private RecyclerView mRecyclerView;
    /**
     * Static copy of the last composite made by setCodeImage, so it outlives this activity
     * instance.
     */
    public static Bitmap mCodeBitmap;
    /**
     * Keyed by item src; in this file keys are added only in onCreate (with a null value for each
     * preselected item) and in setCodeImage, and a null value makes checkBitmap fetch the picture
     * through loadBitmap at share time.
     */
    public HashMap<String, Bitmap> mBitmapList ;
    /**
     * Same object as mMaterialList index 1; its items' checked flags are what super_share,
     * beginShare and the popup's click handler scan to decide what is shared.
     */
    private Category mAllCategory;
    protected ShareBean mShareBean ;
    private PopupWindow mSharePop;
    private ShareGridView shareGrid;
    private SuperShareEditTextView superShareView1;
    private SuperShareEditTextView superShareView2;
    private boolean isSaveing ;
    /**
     * Rebuilt by each beginShare; maps item src to the gallery URI string, or to "default" for a
     * picture that failed, and any non-empty entry tells checkBitmap that item is finished.
     */
    private Map<String, String> mShareUriList;

    /**
     * Only overwrites keys already present, so an item checked later by the user gets no cached
     * bitmap here and is fetched by loadBitmap when sharing.
     */
    BitmapReadyListener mBitmapListener = new BitmapReadyListener() {
        @Override
        public void onResourceReady(Category.Item item, Bitmap bitmap) {
            if(mBitmapList.containsKey(item.getSrc()) && (item.getQrcode() != 1)){
                //带邀请码的图片由setCodeImage合成后保存，这里只保存其余已记录的图片
                mBitmapList.put(item.getSrc(), bitmap);
            }
        }
    };
    /**
     * Rebuilds the selected category (index 0) from scratch after every check change by scanning
     * the all category (index 1) in its order, so the selected tab follows list order rather than
     * click order.
     */
    public  CheckedChangedListener mCheckedChangedListener = new CheckedChangedListener() {
        @Override
        public void onCheckedChanged() {
            // Depends on the layout set in onCreate: selected at index 0, all at index 1.
            Category category_all = mMaterialList.get(1);
            Category category_select = mMaterialList.get(0);
            // A new list replaces the old one rather than clearing it, so every pass starts empty
            // and no duplicates can build up.
            category_select.setResource(new ArrayList<Category.Item>());
            for(int i = 0 ; i < category_all.getResource().size() ; i++){
                Category.Item item = category_all.getResource().get(i);
                if(item.isChecked()){
                    category_select.getResource().add(item);
                }
            }
            // The total feeds the label text, e.g. three checked items make the selected tab show
            // its title followed by 3.
            category_select.setTotal(category_select.getResource().size());
            // Refreshes the label row so the new count appears even when another tab is open.
            mRecyclerLabels.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * Callback raised by ShareImageAdapter when an item's checked state changes; the only
     * implementation here is mCheckedChangedListener.
     */
    public  interface CheckedChangedListener {
        void onCheckedChanged();
    }
    /**
     * Builds the category list, preselects items from the stored share_img_num_type value, wires
     * both RecyclerViews and the edit and help buttons; the share texts are built later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_share);
        mBitmapList = new HashMap<>();
        mShareBean = ShareManager.getInstance(this).getShareBean();
        // Read once here; createCategory reads the extra again for itself.
        mPicturePaths = getIntent().getStringArrayListExtra("imagepaths");
        mRecyclerLabels = findViewById(R.id.recyclerview_labels);
        mRecyclerView = findViewById(R.id.recyclerview_horizontal);
        // Only goods_type "tb" with a non-empty good_bean extra takes its material from the
        // GoodsBean; for other types, or when getMaterial gives null, mMaterialList stays null and
        // createCategory builds the list from imagepaths.
        if ("tb".equals(getIntent().getStringExtra("goods_type")) && !TextUtils.isEmpty(getIntent().getStringExtra("good_bean"))) {
            GoodsBean goodsBean = JSON.parseObject(getIntent().getStringExtra("good_bean"), GoodsBean.class);
            mMaterialList = goodsBean.getMaterial();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerLabels.setLayoutManager(linearLayoutManager2);


        // This fresh Category is used only in the else branch; the null branch replaces it with
        // createCategory's result.
        Category category_all = new Category();
        if (mMaterialList == null) {
            mMaterialList = new ArrayList<>();

            category_all = createCategory();
            mMaterialList.add(category_all);
        } else {
            // Merges every material category into one: the total is the sum of their totals and
            // the items are appended in category order.
            category_all.setTitle(getString(R.string.super_share_img_label_all));
            category_all.setTotal(0);
            category_all.setResource(new ArrayList<Category.Item>());

            for (Category category : mMaterialList) {
                // Example: categories with totals 4 and 1 give an all total of 5.
                category_all.setTotal(category_all.getTotal() + category.getTotal());//把多个module组成一个module
                for (Category.Item item : category.getResource()) {
                    // Each item takes its category's file_type, so a video item can still be told
                    // apart once all items share one list.
                    item.setFile_type(category.getFile_type());//如果组成一个module，把视频的标记加上
                    category_all.getResource().add(item);
                }
            }
            // Inserted at index 0 here, then pushed to index 1 when the selected category is
            // inserted below.
            mMaterialList.add(0, category_all);
        }
        // Kept so later code can reach the combined list without going through index 1.
        mAllCategory = category_all;
        // The selected category starts empty and is filled by the preselection below.
        Category category = new Category();
        category.setTitle(getString(R.string.super_share_img_label_selected));
        category.setTotal(0);
        category.setResource(new ArrayList<Category.Item>());

        // share_img_num_type is written by beginShare after each share: 1 picks the first image
        // with qrcode 1, 2 the first image without it, 3 up to nine images, -1 (never shared) the
        // first three images, and any other value the first three images without qrcode.
        SharedPreferences sharedPreferences = getSharedPreferences("image_share_info", Context.MODE_PRIVATE);
        int shareValue = sharedPreferences.getInt("share_img_num_type", -1);
        // Each preselected item is checked, given a null entry in mBitmapList so its bitmap will
        // be cached once loaded, and added to the selected category.
        if (shareValue == 1) {
            for(int i = 0 ; i < category_all.getResource().size() ; i++){
                Category.Item item = category_all.getResource().get(i);
                if(item.getFile_type() == 1 && item.getQrcode() == 1){
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(),null);
                    category.getResource().add(item);
                    break;
                }
            }
        }else if(shareValue == 2){
            for(int i = 0 ; i < category_all.getResource().size() ; i++){
                Category.Item item = category_all.getResource().get(i);
                if(item.getFile_type() == 1 && item.getQrcode() != 1){
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(),null);
                    category.getResource().add(item);
                    break;
                }
            }
        }else if(shareValue == 3){
            // Example with items [video, image(qr), image, image]: value 3 picks all three images,
            // because only file_type 1 counts and the cap of nine is not reached.
            int imageNum = 9 ;
            for(int i = 0 ; i < category_all.getResource().size() ; i++){
                Category.Item item = category_all.getResource().get(i);
                if(item.getFile_type() == 1 && imageNum > 0){
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(),null);
                    category.getResource().add(item);
                    imageNum--;
                }
            }
        }else if(shareValue == -1){
            // Default case: the first three images, qrcode item included; with [image(qr), image,
            // image, image] this picks the first three.
            int imageNum = 3 ;
            for(int i = 0 ; i < category_all.getResource().size() ; i++){
                Category.Item item = category_all.getResource().get(i);
                if(item.getFile_type() == 1 && imageNum > 0){
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(),null);
                    category.getResource().add(item);
                    imageNum--;
                }
            }
        }
        else{
            // Same as the default case but skips the qrcode item; with [image(qr), image, image,
            // image] it picks the last three.
            int imageNum = 3 ;
            for(int i = 0 ; i < category_all.getResource().size() ; i++){
                Category.Item item = category_all.getResource().get(i);
                if(item.getFile_type() == 1 && imageNum > 0 && item.getQrcode() != 1){
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(),null);
                    category.getResource().add(item);
                    imageNum--;
                }
            }
        }
        // Puts the selected category at index 0, which moves the all category to index 1, the
        // layout mCheckedChangedListener and LabelsAdapter rely on.
        category.setTotal(category.getResource().size());
        mMaterialList.add(0,category);

        // One label per category; the selected tab (index 0) starts highlighted.
        LabelsAdapter adapter = new LabelsAdapter(this, mMaterialList);
        mRecyclerLabels.setAdapter(adapter);
        // The first grid shows the selected category, while the all list is passed too so checks
        // act on the shared items.
        ShareImageAdapter imageAdapter = new ShareImageAdapter(this, mMaterialList.get(0), category_all.getResource(), new QrcodeGetListener() {
            @Override
            public void onResourceReady(Category.Item item, Bitmap codeBitmap) {
                setCodeImage(item,codeBitmap);
            }
        });
        // Both listeners are attached again to every adapter LabelsAdapter creates, so check
        // changes and loaded bitmaps are seen on every tab.
        imageAdapter.setCheckChangeListener(mCheckedChangedListener);
        imageAdapter.setBitmapReadyListener(mBitmapListener);
        mRecyclerView.setAdapter(imageAdapter);
        // Opens SuperShareEditActivity with the goods type; onResume rebuilds the share texts when
        // the user returns.
        findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuperShareActivity.this, SuperShareEditActivity.class);
                intent.putExtra("type", getIntent().getStringExtra("goods_type"));
                startActivity(intent);
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_click), "edit");
            }
        });
        ((TextView) findViewById(R.id.tv_tuan_rebate)).setText(getString(R.string.super_share_predict_rebate).replace("x",getIntent().getStringExtra("rebate_money")));
        // Opens a help page whose URL is a string resource.
        findViewById(R.id.layout_zc_tuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponManager.openHelp(SuperShareActivity.this, getString(R.string.url_super_share_play));
            }
        });
    }

    //做一个包容所有图片的module
    private Category createCategory() {
        // When video_url is non-empty, imagepaths[0] becomes the video's poster and the image loop
        // starts at index 1; the first image item is marked qrcode 1. Example: [a, b, c] with a
        // video gives [video(poster a), b(qr), c], and without one gives [a(qr), b, c].
        ArrayList<String> imagepaths = getIntent().getStringArrayListExtra("imagepaths");
        Category category = new Category();
        category.setTitle(getString(R.string.super_share_img_label_all));
        category.setTotal(0);
        category.setResource(new ArrayList<Category.Item>());
        int startIndex = 0;
        // The video item goes first, so with a video the first checked item can be a file_type 2
        // entry, which sends sharing down the video path in the popup handler.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("video_url"))) {
            Category.Item item = category.createItem();
            item.setFile_type(2);
            item.setPoster(imagepaths.get(0));
            item.setSrc(getIntent().getStringExtra("video_url"));
            category.getResource().add(item);
            startIndex = 1;
        }
        // startIndex keeps the poster path from appearing again as an image item.
        for (int i = startIndex; i < imagepaths.size(); i++) {
            Category.Item item = category.createItem();
            // Only the first image gets qrcode 1, so this list has at most one invitation-code
            // item, the one setCodeImage composites.
            if (i == startIndex) {
                item.setQrcode(1);
            }
            item.setFile_type(1);
            item.setSrc(imagepaths.get(i));
            category.getResource().add(item);
        }
        // The total equals the item count, video included.
        category.setTotal(category.getResource().size());
        return category;
    }
    /**
     * Shows one tab per category with its title and count; tapping a different tab swaps in a new
     * ShareImageAdapter for that category.
     */
    private class LabelsAdapter extends RecyclerView.Adapter<ViewHolder>{
        private List<Category> material ;
        private Context mContext ;
        /**
         * Index of the highlighted tab; it starts at 0, the selected category.
         */
        private int selectedIndex = 0;
        public LabelsAdapter(Context context, List<Category> material) {
            this.material = material;
            mContext = context ;
        }
        @Override
        public int getItemCount() {
            // Always at least two: selected and all.
            return material.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_super_share_img_label, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.mDes = view.findViewById(R.id.tv_1);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            Log.i("ccc" , "position    " + position);
            // Title and total are joined with no separator.
            holder.mDes.setText(material.get(position).getTitle() + material.get(position).getTotal());
            // Rebinding every row on notifyDataSetChanged moves the highlight to the new
            // selectedIndex.
            if(selectedIndex == position){
                holder.mDes.setTextColor(mContext.getResources().getColor(R.color.main));
                holder.mDes.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn2));
            } else {
                holder.mDes.setTextColor(mContext.getResources().getColor(R.color.module_1_text_3));
                holder.mDes.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn3));
            }
            holder.mDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab does nothing, so its adapter and scroll position
                    // stay.
                    if(selectedIndex != position){
                        selectedIndex = (position);
                        notifyDataSetChanged();

                        // Whatever the tab, the second argument is the all list at index 1, so
                        // checked flags are shared by all tabs and mAllCategory stays the one
                        // source of truth.
                        ShareImageAdapter imageAdapter = new ShareImageAdapter(SuperShareActivity.this, material.get(position), material.get(1).getResource(),new QrcodeGetListener() {
                            @Override
                            public void onResourceReady(Category.Item item, Bitmap codeBitmap) {
                                setCodeImage(item,codeBitmap);
                            }
                        });
                        imageAdapter.setCheckChangeListener(mCheckedChangedListener);
                        imageAdapter.setBitmapReadyListener(mBitmapListener);

                        mRecyclerView.setAdapter(imageAdapter);
                    }
                }
            });
        }
    }
    /**
     * mDes is filled in onCreateViewHolder, not in this constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * The label TextView, set right after the holder is made.
         */
        TextView mDes ;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Runs on each return to the screen, including after SuperShareEditActivity, so the template
     * and link text are read again and both edit views show the latest values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ccc","share_text   " + getIntent().getStringExtra("share_text"));
        Log.i("ccc","share_text2   " + getIntent().getStringExtra("share_text2"));
        // The template comes from ShareTextManager for the goods type; {宣传语} is then filled from
        // the intent.
        String shareTitle = ShareTextManager.getInstance().getShareText(this, getIntent().getStringExtra("goods_type"));
        // share_text2 is preferred when non-empty; otherwise share_text fills the placeholder.
        if(shareTitle.contains("{宣传语}")){
            if(TextUtils.isEmpty(getIntent().getStringExtra("share_text2")) ){
                shareTitle = shareTitle.replace("{宣传语}",getIntent().getStringExtra("share_text"));
            }else {
                shareTitle = shareTitle.replace("{宣传语}",getIntent().getStringExtra("share_text2"));
            }
        }
        // tkl is the filled order-link text from getShareLink, or an empty string if building it
        // threw.
        final String tkl = getShareLink();
        Intent intent = getIntent();
        // The activity's own intent, with change_title and change_tkl added, is set as the
        // RESULT_OK result so the caller receives the latest texts.
        intent.putExtra("change_title", shareTitle);
        intent.putExtra("change_tkl", tkl);
        // The result is set on every resume, so it holds the texts from the last resume.
        setResult(Activity.RESULT_OK, intent);
        // The first resume creates both views; later resumes only refresh them, so the views are
        // never added twice.
        if (superShareView1 != null && superShareView2 != null) {
            superShareView1.refreshShow(this, shareTitle, tkl);
            superShareView2.refreshShow(this, shareTitle, tkl);
        } else {
            // Clearing both containers first leaves each holding only its new view.
            RelativeLayout relativeLayout = findViewById(R.id.layout_1);
            RelativeLayout relativeLayout2 = findViewById(R.id.layout_2);
            relativeLayout.removeAllViews();
            relativeLayout2.removeAllViews();
            superShareView1 = new SuperShareEditTextView();
            superShareView2 = new SuperShareEditTextView();
            // superShareView1 (TYPE_TEXT) holds the share content used by super_share and
            // beginShareHasImage; superShareView2 (TYPE_COMMENT) holds the text super_copy copies.
            View shareView = superShareView1.getView(this, shareTitle, tkl, SuperShareEditTextView.TYPE_TEXT);
            relativeLayout.addView(shareView);
            relativeLayout2.addView(superShareView2.getView(this, shareTitle, tkl, SuperShareEditTextView.TYPE_COMMENT));
        }
    }
    /**
     * Takes a View so it can serve as a click handler; it needs superShareView1, which the first
     * onResume creates.
     */
    public void super_share(View v){
        // Empty share content blocks sharing with a toast before anything else is checked.
        if(TextUtils.isEmpty(superShareView1.getmShareContent())){
            Toast.makeText(this, getString(R.string.super_share_null_des2), Toast.LENGTH_LONG).show();
        }else{
            // Scans mAllCategory, not the tab on screen, so checks made on any tab count.
            List<Category.Item> shareList = new ArrayList<>();
            for(int i = 0 ; i < mAllCategory.getResource().size() ; i++){
                Category.Item item = mAllCategory.getResource().get(i);
                if(item.isChecked()){
                    shareList.add(item);
                }
            }
            // With nothing checked it stops here, so the popup handler can assume at least one
            // checked item.
            if(shareList.size() == 0){
                Toast.makeText(this, "未选中任何图片", Toast.LENGTH_LONG).show();
                return ;
            }
            // The share bean carries the current content so platforms that take text can use it.
            mShareBean.setContent(superShareView1.getmShareContent());
            showSharePopWindow(mShareBean);
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_click), "share");
        }
    }

    /**
     * Logs the copy event first, then copies superShareView2's content; showCopyDialog reuses it
     * as the copy step before opening a platform.
     */
    public void super_copy(View v){
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_click), "copy");
        // An empty copy text shows a toast and copies nothing.
        if(TextUtils.isEmpty(superShareView2.getmShareContent())){
            Toast.makeText(this, getString(R.string.super_share_null_des3), Toast.LENGTH_LONG).show();
        }else{
            String copy_text = superShareView2.getmShareContent() ;
            // saveStatue is called before the clipboard write, on the same view whose content is
            // copied.
            superShareView2.saveStatue();
            SharedPreferences sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
            if (!TextUtils.isEmpty(copy_text)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("label", copy_text));
                // The copied text is also stored under copy_info/copy_text, the same key the share
                // and video paths write.
                getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
                Toast.makeText(this, getString(R.string.layout_share_copy_text_dialog_des3), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Five tags in this order; with the grid set to four columns the fifth, MORE, sits alone on a
     * second row.
     */
    public List initShareChannel() {
        List shareList = new ArrayList<>();
        shareList.add(SharePlatform.QQ_LOCAL);
        shareList.add(SharePlatform.WX_LOCAL);
        shareList.add(SharePlatform.WXCIRCLE_LOCAL);
        shareList.add(SharePlatform.SINA_LOCAL);
        shareList.add(SharePlatform.MORE);
        return shareList;
    }
    /**
     * Builds the popup once and reuses it; each call updates the grid's share bean, then shows the
     * popup, or dismisses it if it is already showing.
     */
    private void showSharePopWindow(ShareBean shareBean) {
        // Any wait dialog is cancelled before the popup opens.
        WaitDialog.cancel(SuperShareActivity.this);
        // The popup, its grid and its click handler are created only on the first call; later
        // calls reuse them.
        if (mSharePop == null) {
            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            View sharePopView = LayoutInflater.from(this).inflate(R.layout.layout_material_share, null);
            shareGrid = sharePopView.findViewById(App.id("share_grid"));
            shareGrid.setNumColumns(4);
            shareGrid.setShareChannel(initShareChannel());
            shareGrid.setShareBean(mShareBean);
            // Every grid tap comes here; the handler picks the path from what is checked and the
            // tag, and always returns true.
            shareGrid.setOverrideClick(new ShareGridView.OverrideClick() {
                @Override
                public boolean shouldOverrideClick(final Object tag) {
                    //判断选中的是不是视频
                    List<Category.Item> shareList = new ArrayList<>();
                    // Checked items are gathered again at tap time, so changes made while the
                    // popup was open count.
                    for(int i = 0 ; i < mAllCategory.getResource().size() ; i++){
                        Category.Item item = mAllCategory.getResource().get(i);
                        if(item.isChecked()){
                            shareList.add(item);
                        }
                    }

                    // The first checked item, in all-list order, decides the path: if it is not an
                    // image it is treated as a video, the tag is kept in mTag for
                    // onVedioDownComplete and showVedioDialog, and only that item's src is passed
                    // to downAD.
                    if(shareList.get(0).getFile_type() != 1){
                        //视频分享，只能操作一个视频
                        mTag = tag ;
                        downAD(shareList.get(0).getSrc());
                    }else{
                        // && binds tighter than ||, so this reads (WXCIRCLE_LOCAL with more than
                        // one item) or SINA_LOCAL; e.g. two images to WXCIRCLE_LOCAL open the copy
                        // dialog, while one image falls through to the else branch.
                        if (tag == SharePlatform.WXCIRCLE_LOCAL && shareList.size() > 1 || tag == SharePlatform.SINA_LOCAL) {
                            showCopyDialog(tag);
                        }else {
                            SharedPreferences  sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                            // The flag defaults to false, so the copy-text dialog appears until
                            // its checkbox has stored true; after that sharing starts at once.
                            boolean needShowCopyDialog = sharedPreferences.getBoolean("need_show_share_copy_text", false);
                            if(!needShowCopyDialog){
                                showCopyTextDialog(tag);
                            }else{
                                beginShare(tag);
                            }
                        }
                    }
                    return true;
                }
            });
            sharePopView.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSharePop != null && mSharePop.isShowing()) {
                        mSharePop.dismiss();
                    }
                }
            });
            // Full screen width, height wrapped to content.
            mSharePop = new PopupWindow(sharePopView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focusable, so the popup takes input while it is open.
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        // Updated on every call, so the grid always holds the bean passed in.
        shareGrid.setShareBean(shareBean);
        // When showing, the window is dimmed to alpha 0.7 and the popup placed at the bottom;
        // mPopWindowDismissListener puts alpha back to 1 on dismiss.
        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The dimming applies to the activity window behind the popup.
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            View v = getWindow().getDecorView();
            mSharePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }
    /**
     * 离开显示的window，恢复亮度
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores the window alpha that showSharePopWindow lowered.
            recoverSharePopWindow();
        }
    };
    /**
     * Key passed to DialogManager's onShow and onCancel so the video dialog can be closed by name.
     */
    private String mDialog_Vedio = "Dialog_Vedio";
    /**
     * Platform tag of the current video share, set in the popup handler before downAD and read by
     * onVedioDownComplete and showVedioDialog.
     */
    private Object mTag;

    /**
     * Copies share_text to the clipboard after the base class reports the video download; while
     * need_show_vedio_dialog is true (the default) the video dialog is shown and the copy toast is
     * left out.
     */
    @Override
    public void onVedioDownComplete() {
        super.onVedioDownComplete();
        SharedPreferences sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // Defaults to true, so the dialog shows until its iv_again toggle stores false.
        boolean needShow = sharedPreferences.getBoolean("need_show_vedio_dialog", true);
        boolean needCopy = true ;
        // needCopy here only controls the toast; the clipboard is still written whenever
        // share_text is non-empty.
        if (needShow) {
            needCopy = false;
            showVedioDialog();
        }
        // With an empty share_text nothing is copied at all.
        String title = getIntent().getStringExtra("share_text");
        sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(title)) {
            //如果分享的是单品，并且有链接，则复制链接
            if ((mTag == SharePlatform.MORE || mTag == SharePlatform.WX_LOCAL || mTag == SharePlatform.QQ_LOCAL)
                    && !TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
                // For MORE, WX_LOCAL and QQ_LOCAL with a share_link, the text becomes title,
                // newline, separator, newline, link; the separator comes from Config and falls
                // back to a run of dashes.
                String copyText = Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n";
                //链接内容的获取 (商品链接)
                String shareLink = getIntent().getStringExtra("share_link");
                title += "\n" + copyText + shareLink;
            }
            // The text goes to the clipboard and to copy_info/copy_text, as in the other copy
            // paths.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("label", title));
            Log.i("ccc","SharePlatform copy_text   " + title);
            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", title).commit();

            if (needCopy) {
                Toast.makeText(this, getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Builds the video dialog from a view-id-to-text map for DialogManager; what it shows depends
     * on mTag, so it must run after the popup handler has set mTag.
     */
    public void showVedioDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_vedio, null);
        // Ids mapped to empty strings are listed alongside the submit button's text.
        final HashMap<Integer, String> layoutList = new HashMap<Integer, String>();
        layoutList.put(R.id.iv_close, "");
        layoutList.put(R.id.iv_again, "");
        layoutList.put(R.id.iv_again_true, "");
        // For MORE the submit button reads 好的 and iv_close is hidden, so submit is the only button
        // left to close the dialog.
        if (mTag.equals(SharePlatform.MORE)) {
            layoutList.put(R.id.authorize_submit, "好的");
            view.findViewById(R.id.iv_close).setVisibility(View.GONE);
        } else {
            // Other platforms get a button text from share_video_dialog_des_3 with "**" replaced
            // by the platform name.
            layoutList.put(R.id.authorize_submit, getString(R.string.share_video_dialog_des_3).replace("**", ShareGridView.getShareName(mTag)));
        }
        // DialogManager shows the view under the mDialog_Vedio key and reports clicks to this
        // listener.
        DialogManager.getDialogManager().onShow(SuperShareActivity.this, view, layoutList, mDialog_Vedio, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String tag) {
                // iv_close only closes; authorize_submit opens the platform for mTag and then
                // closes.
                if (v.getId() == R.id.iv_close) {
                    //取消
                    DialogManager.getDialogManager().onCancel(SuperShareActivity.this, mDialog_Vedio);
                } else if (v.getId() == R.id.authorize_submit) {
                    //打开分享平台
                    ShareGridView.open(SuperShareActivity.this, mTag);
                    DialogManager.getDialogManager().onCancel(SuperShareActivity.this, mDialog_Vedio);
                }else if (v.getId() == R.id.iv_again) {
                    v.setVisibility(View.GONE);
                    view.findViewById(R.id.iv_again_true).setVisibility(View.VISIBLE);
                    // Stores false, so the next onVedioDownComplete skips the dialog and shows the
                    // copy toast.
                    getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("need_show_vedio_dialog", false).commit();
                }else if (v.getId() == R.id.iv_again_true) {
                    // Reverses the previous branch and stores true again.
                    v.setVisibility(View.GONE);
                    view.findViewById(R.id.iv_again).setVisibility(View.VISIBLE);
                    getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("need_show_vedio_dialog", true).commit();
                }
            }
        });
    }

    /**
     * Does nothing before the popup has been built.
     */
    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }
    /**
     * Records the selection pattern for the next onCreate, then collects the checked items and
     * starts putting them into the gallery; the wait dialog stays up until beginShareHasImage or
     * its empty-list case cancels it.
     */
    private void beginShare(final Object tag) {
        // Shown before any work so the user sees progress while pictures are loaded and inserted.
        WaitDialog.show(this, "正在保存...", true);
        // bqcording is true when the checked items include the qrcode item; shareNum counts
        // checked items of every file type.
        boolean bqcording = false;
        int shareNum = 0;
        for(int i = 0 ; i < mAllCategory.getResource().size() ; i++){
            Category.Item item = mAllCategory.getResource().get(i);
            if(item.isChecked()){
                shareNum++;
                if(item.getQrcode() == 1){//选中了邀请码
                    bqcording = true ;
                }
            }
        }
        // Reads the pattern written by the last share before overwriting it below.
        SharedPreferences sharedPreferences = getSharedPreferences("image_share_info", Context.MODE_PRIVATE);
        int shareValue = sharedPreferences.getInt("share_img_num_type", -1);
        // totalImage counts image items only when the last pattern was 3; otherwise it stays 0 and
        // the first branch below cannot match.
        int totalImage = 0 ;
        // Counts file_type 1 items, so a video does not raise the total.
        if(shareValue == 3){
            for(int i = 0 ; i < mAllCategory.getResource().size() ; i++){
                Category.Item item = mAllCategory.getResource().get(i);
                if(item.getFile_type() == 1 ){
                    totalImage ++;
                }
            }
        }
        // Rules in order: previous 3 and all images checked keeps 3; one item with qr gives 1; one
        // without gives 2; nine items give 3; otherwise -1 with qr or 0 without. Example: four
        // checked including qr gives -1, so next time the first three images, qr included, are
        // preselected.
        if(totalImage > 0 && shareNum >= totalImage){//上次为全选，且本次选中了全部图片
            sharedPreferences.edit().putInt("share_img_num_type", 3).commit();
        }else if(bqcording && (shareNum == 1)){//①选中1个，带邀请码
            sharedPreferences.edit().putInt("share_img_num_type", 1).commit();
        }else if(!bqcording && (shareNum == 1)) {//②选中1个，不带邀请码
            sharedPreferences.edit().putInt("share_img_num_type", 2).commit();
        }else if( shareNum == 9){//④选中9个
            sharedPreferences.edit().putInt("share_img_num_type", 3).commit();
        }else {//选中其他
            // Other counts keep only whether the qrcode item was in the selection.
            if(bqcording){
                //1-9选中邀请码
                sharedPreferences.edit().putInt("share_img_num_type", -1).commit();
            }else{
                //1-9不选中邀请码
                sharedPreferences.edit().putInt("share_img_num_type", 0).commit();
            }
        }
        // The share list follows the all-list order.
        final List<Category.Item> shareList = new ArrayList<>();
        for(int i = 0 ; i < mAllCategory.getResource().size() ; i++){
            Category.Item item = mAllCategory.getResource().get(i);
            if(item.isChecked()){
                shareList.add(item);
            }
        }
        // 把图片加入到MediaStore
        mShareUriList = new HashMap<>();
        // A new map for each share means every picture is inserted into the gallery again, even if
        // an earlier share already did so.
        checkBitmap(shareList, tag);
    }
    /**
     * Walks the list and stops at the first item lacking both a URI and a cached bitmap, starts
     * loadBitmap for it and returns; the load callback records a result and calls this method
     * again, which skips finished items. Example: three items with only the second uncached: pass
     * one inserts item 1 and loads item 2, and pass two inserts item 3 and shares.
     */
    private void checkBitmap(final List<Category.Item> shareList , final Object tag){
        List<String> imageList = new ArrayList<>();
        for(int i = 0 ; i < shareList.size() ; i++){
            final Category.Item item = shareList.get(i);
            // An item with a non-empty entry, including "default", is finished and is not inserted
            // again.
            if (TextUtils.isEmpty(mShareUriList.get(item.getSrc()))){
                Bitmap bitmap = mBitmapList.get(item.getSrc());
                // A null entry means no cached bitmap, e.g. an item checked after onCreate or a
                // qrcode composite setCodeImage has not made yet, which then loads the plain src.
                if(bitmap == null){
                    loadBitmap(item.getSrc(),shareList, tag);
                    // Returning here hands the rest of the walk to the load callback's re-entry;
                    // only one load runs at a time.
                    return ;
                }else{
                    // Cached bitmaps go into the gallery right away on this pass.
                    mShareUriList.put(item.getSrc(), getImageUrl(item.getSrc(), bitmap));
                }
            }
            // "default" marks a failed item and is left out, so a share can go ahead with fewer
            // pictures than were checked.
            if(!TextUtils.isEmpty(mShareUriList.get(item.getSrc())) && !mShareUriList.get(item.getSrc()).equals("default")){
                imageList.add(mShareUriList.get(item.getSrc()));
            }
        }
        // Reached only after every item has an entry; the list may be empty, which
        // beginShareHasImage reports as a failure.
        beginShareHasImage(imageList, tag);
    }

    /**
     * Loads the picture through Glide and re-enters checkBitmap from both outcomes, so every load
     * ends with an entry for src and the walk keeps moving.
     */
    private void loadBitmap(final String src ,final List<Category.Item> checkedList , final Object tag){
        // submit() starts the load without a view target; the results arrive only through this
        // listener.
        Glide.with(this).asBitmap().load(src).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failed load is marked "default" so checkBitmap skips the item instead of
                // loading it again.
                mShareUriList.put(src, "default");
                checkBitmap(checkedList, tag);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // a picture the gallery refused is marked failed like a failed load, not loaded again
                String url = getImageUrl(src, resource);
                // Both callbacks return false, which in Glide's RequestListener leaves default
                // handling of the result in place.
                mShareUriList.put(src, TextUtils.isEmpty(url) ? "default" : url);
                checkBitmap(checkedList, tag);
                return false;
            }
        }).submit();
    }

    /**
     * Inserts the bitmap into the system gallery under a name made from a digest of src and
     * returns the URI string, or whatever empty value LocalShareTool gives on failure.
     */
    private String getImageUrl(String src , Bitmap bitmap) {
        // The same src always gives the same name.
        String url_md5 = MyMD5.generator(src);
        // Names longer than 10 characters lose their first six and last character; e.g. a
        // 32-character digest becomes 25 characters, indices 6 to 30.
        if (url_md5.length() > 10) {
            url_md5 = url_md5.substring(6, url_md5.length() - 1);
        }
        String url = null;
        // The gallery insert is done by LocalShareTool with the bitmap and the trimmed name.
        url = LocalShareTool.insertImageToSystem(this, bitmap, url_md5);
        // Only a non-empty URI is resolved and scanned.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            File file = BitmapUtils.getRealPathFromUri_AboveApi19(this, uri);
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file, so gallery
            // apps and share targets can find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);
        }
        // Returned as is; loadBitmap turns an empty result into "default", while checkBitmap's
        // cached branch stores it unchanged.
        return url;
    }

    /**
     * Made when the activity object is constructed, so its posts run on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * After a 100 ms delay, hands the gallery URIs to the chosen platform, copies the share
     * content to the clipboard and closes the wait dialog.
     */
    private void beginShareHasImage(final List<String> imageList, final Object tag){
        // The delay puts the share after the current call stack, which may still be inside a Glide
        // callback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSaveing = true;
                // An empty list means every checked item failed; the wait dialog is closed and a
                // failure toast shown.
                if(imageList.size() == 0 ){
                    WaitDialog.cancel(SuperShareActivity.this);
                    Toast.makeText(SuperShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return ;
                }
                // WX_LOCAL, QQ_LOCAL and SINA_LOCAL check that their target package is installed
                // and show a not-installed toast instead of sharing; the event is logged in both
                // cases.
                if (tag == SharePlatform.WX_LOCAL) {
                    String shareActivityName = "com.tencent.mm.ui.tools.ShareImgUI";
                    // The target activity name is passed along with the full image list.
                    if (ApkUtil.isInstall(SuperShareActivity.this, "com.tencent.mm")) {
                        LocalShareTool2.shareWXImages(SuperShareActivity.this, imageList, "image_share", shareActivityName);
                    } else {
                        Toast.makeText(SuperShareActivity.this, getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                    }

                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_share_click), "wx");
                } else if (tag == SharePlatform.QQ_LOCAL) {
                    String shareActivityName = "com.tencent.mobileqq.activity.JumpActivity";
                    if (ApkUtil.isInstall(SuperShareActivity.this, "com.tencent.mobileqq")) {
                        LocalShareTool2.shareQQImages(SuperShareActivity.this, imageList, "image_share", shareActivityName);
                    } else {
                        Toast.makeText(SuperShareActivity.this, getString(R.string.layout_coupondetail_share_qqnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_share_click), "qq");
                } else if (tag == SharePlatform.WXCIRCLE_LOCAL) {
                    String shareActivityName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                    // With several pictures the target app is only launched, and the pictures
                    // already inserted into the gallery are left for the user to pick there.
                    if (imageList.size() > 1) {
                        //多图时直接打开微信
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.intent.action.VIEW");
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } else {
                        // A single picture is shared with the bean's content; any exception is
                        // swallowed, so the code after this block still runs.
                        try {
                            LocalShareTool2.shareWXImage(SuperShareActivity.this, imageList.get(0), mShareBean.getContent(), shareActivityName);
                        } catch (Exception e) {
                        }
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_share_click), "wx_circle");
                } else if (tag == SharePlatform.SINA_LOCAL) {
                    Log.i("ccc","shareWeiBoImages    " + imageList.size());
                    if (ApkUtil.isInstall(SuperShareActivity.this, "com.sina.weibo")) {
                        LocalShareTool2.shareWeiBoImages(SuperShareActivity.this, imageList, "image_share", mShareBean.getContent());
                    } else {
                        Toast.makeText(SuperShareActivity.this, getString(R.string.layout_coupondetail_share_sinanotinstall), Toast.LENGTH_SHORT).show();
                    }

                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_share_click), "sina");
                } else if (tag == SharePlatform.MORE) {
                    // MORE shares only the first URI, with the share content as text.
                    LocalShareTool2.moreShare(SuperShareActivity.this, imageList.get(0), "image_share", mShareBean.getContent());
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_super_share_click), "more");
                }
                // Whatever the platform, superShareView1's content is saved and copied to the
                // clipboard and copy_info/copy_text.
                String copy_text =  superShareView1.getmShareContent() ;
                superShareView1.saveStatue();
                SharedPreferences  sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                if (!TextUtils.isEmpty(copy_text)){
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("label", copy_text));
                    getSharedPreferences("copy_info",Context.MODE_PRIVATE).edit().putString("copy_text",copy_text).commit();
                    // The toast appears only once need_show_share_copy_text is true, that is, when
                    // showCopyTextDialog was not shown to explain the copy.
                    if(sharedPreferences.getBoolean("need_show_share_copy_text", false)){
                        Toast.makeText(SuperShareActivity.this, getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
                    }
                }
                // Closes the wait dialog opened in beginShare.
                WaitDialog.cancel(SuperShareActivity.this);
            }
        },100);
    }

    /**
     * Key passed to DialogManager's onShow and onCancel so this dialog can be closed by name.
     */
    private String DIALOG_COPY_TEXT = "DIALOG_COPY_TEXT";
    /**
     * Tells the user the text will be copied; submit closes the dialog and starts beginShare with
     * the same tag, close only closes.
     */
    private void showCopyTextDialog(final Object tag) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_share_copy_close, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getString(R.string.layout_share_copy_text_dialog_title));
        ((TextView) view.findViewById(R.id.dialog_des)).setText(getString(R.string.layout_share_copy_text_dialog_des));
        view.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_des_2)).setText(getString(R.string.layout_share_copy_text_dialog_des2));
        String shareName = ShareGridView.getShareName(tag);
        final HashMap<Integer, String> layoutList = new HashMap<Integer, String>();
        layoutList.put(R.id.authorize_submit, getString(R.string.layout_share_copy_text_dialog_btn).replace("x",shareName));
        layoutList.put(R.id.iv_close,"");
        // The checkbox stores need_show_share_copy_text as its checked state, so checking it makes
        // later shares skip this dialog and go straight to beginShare.
        CheckBox checkBox = view.findViewById(R.id.check_box_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle, so the last state before closing is the one kept.
                getSharedPreferences("app_info",Context.MODE_PRIVATE).edit().putBoolean("need_show_share_copy_text",isChecked).commit();
            }
        });
        // The submit button's text replaces "x" in its string with the platform name.
        DialogManager.getDialogManager().onShow(SuperShareActivity.this, view , layoutList, DIALOG_COPY_TEXT, false,new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String tag2) {
                if (v.getId() == R.id.authorize_submit) {
                    DialogManager.getDialogManager().onCancel(SuperShareActivity.this, DIALOG_COPY_TEXT);
                    // The dialog is closed before sharing starts, so the wait dialog from
                    // beginShare is not hidden behind it.
                    beginShare(tag);
                } else if (v.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(SuperShareActivity.this, DIALOG_COPY_TEXT);
                }
            }
        });
    }
    /**
     * Key passed to DialogManager's onShow and onCancel so the copy dialog can be closed by name.
     */
    private String mDialog_Copy = "Dialog_Copy_WX_FRIEND";
    //分享到朋友圈提示弹窗,分享的平台区分对待
    public void showCopyDialog(final Object tag) {
        // Reached for SINA_LOCAL, and for WXCIRCLE_LOCAL with several items, from the popup
        // handler.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_share_circle, null);
        String shareName = ShareGridView.getShareName(tag);
        final HashMap<Integer, String> layoutList = new HashMap<Integer, String>();
        // share_btn_1's text replaces "x" with the platform name; share_btn_2 and share_btn_2_1
        // share one string.
        layoutList.put(R.id.share_btn_1, getString(R.string.zhongcao_share_circle_btn1).replace("x", shareName));
        layoutList.put(R.id.share_btn_2,getString(R.string.zhongcao_share_circle_btn2));
        layoutList.put(R.id.share_btn_2_1,getString(R.string.zhongcao_share_circle_btn2));
        DialogManager.getDialogManager().onShow(SuperShareActivity.this, view , layoutList, mDialog_Copy, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String tag2) {
                // share_btn_1 starts beginShare to put the pictures into the gallery; this branch
                // does not close the dialog, so share_btn_2 can still be used.
                if (v.getId() == R.id.share_btn_1) {//保存到相册
                    beginShare(tag);
                    // Hides share_btn_2_1 once saving has started.
                    view.findViewById(R.id.share_btn_2_1).setVisibility(View.GONE);
                }  else if (v.getId() == R.id.share_btn_2) {
                    //复制内容
                    super_copy(v);
                    // share_btn_2 copies through super_copy, opens the platform app for the tag,
                    // then closes the dialog.
                    ShareGridView.open(SuperShareActivity.this, tag);
                    DialogManager.getDialogManager().onCancel(SuperShareActivity.this, mDialog_Copy);
                }
            }
        });
    }

    /**
     * Fills the per-type order-link template from ShareTextManager: {原价} gets the price, {券后价} the
     * after-coupon price, {优惠券} the coupon amount, {下单链接} the shortUrl extra, and for tb {淘口令} the
     * tao_kou_ling extra. Any exception is logged and gives an empty string.
     */
    public String getShareLink() {
        try {
            // An empty goods_type counts as tb; any type other than jd or pdd also takes the final
            // tb branch.
            String current_type = getIntent().getStringExtra("goods_type");
            if (TextUtils.isEmpty(current_type)) {
                current_type = "tb";
            }
            String copyText = "";
            // Each branch parses good_bean into the bean class for its type; bad JSON throws and
            // ends in the catch.
            if (current_type.equals("jd")) {
                JDGoodsBean couponBean = JSON.parseObject(getIntent().getStringExtra("good_bean"), JDGoodsBean.class);
                String shortUrl = getIntent().getStringExtra("shortUrl");
                // A pattern of # signs only has no grouping and no forced decimals, so 12.50
                // prints as 12.5 and 30.0 as 30.
                DecimalFormat instance2 = new DecimalFormat("###################.###########");
                String PriceText = ""+couponBean.getPriceInfo().getPrice();
                // Trims a trailing .0 from the plain string form, e.g. 59.0 becomes 59 while 59.5
                // is unchanged.
                if (PriceText.endsWith(".0")) {
                    PriceText = PriceText.substring(0, (PriceText.length() - 2));
                }
                String content = ShareTextManager.getInstance().getTKLText(this, "jd");
                if(content.contains("{原价}")){
                    content = content.replace("{原价}", PriceText);
                }
                // A jd coupon exists when the coupon list is non-empty; the amount comes from its
                // first entry, a JSON string parsed into JDCouponBean.
                if (couponBean.getCouponInfo().getCouponList().size()>0) {
                    if (content.contains("{券后价}")) {
                        content = content.replace("{券后价}", instance2.format(couponBean.getCoupons_money()));
                    }
                    if (content.contains("{优惠券}")) {
                        // Only the first coupon in the list is used.
                        String jdCouponBeanString = couponBean.getCouponInfo().getCouponList().get(0);
                        JDCouponBean jdCouponBean = JSON.parseObject(jdCouponBeanString, JDCouponBean.class);
                        String cutText = instance2.format(jdCouponBean.getDiscount());
                        content = content.replace("{优惠券}", cutText);
                    }
                }else {
                    if (content.contains("{券后价}")) {
                        content = content.replace("{券后价}", PriceText);
                    }
                    if (content.contains("{优惠券}")) {
                        content = content.replace("{优惠券}", "0");
                    }
                }
                copyText += content;
                if (copyText.contains("{下单链接}")) {
                    // A null shortUrl makes replace throw, which lands in the catch and returns an
                    // empty string.
                    copyText = copyText.replace("{下单链接}", shortUrl);
                }
            } else if (current_type.equals("pdd")){
                // pdd uses min_group_price as its price.
                PddGoodsBean couponBean = JSON.parseObject(getIntent().getStringExtra("good_bean"), PddGoodsBean.class);
                String shortUrl = getIntent().getStringExtra("shortUrl");
                DecimalFormat instance2 = new DecimalFormat("###################.###########");
                String PriceText = ""+couponBean.getMin_group_price();
                if (PriceText.endsWith(".0")) {
                    PriceText = PriceText.substring(0, (PriceText.length() - 2));
                }
                String content = ShareTextManager.getInstance().getTKLText(this, "pdd");
                if(content.contains("{原价}")){
                    content = content.replace("{原价}", PriceText);
                }
                // For pdd a positive coupon_discount means a coupon; without one, the after-coupon
                // price equals the price and the coupon amount is 0.
                if (couponBean.getCoupon_discount() > 0.0) {
                    if (content.contains("{券后价}")) {
                        content = content.replace("{券后价}", instance2.format(couponBean.getCoupons_money()));
                    }
                    if (content.contains("{优惠券}")) {
                        String cutText = instance2.format(couponBean.getCoupon_discount());
                        content = content.replace("{优惠券}", cutText);
                    }
                }else {
                    if (content.contains("{券后价}")) {
                        content = content.replace("{券后价}", PriceText);
                    }
                    if (content.contains("{优惠券}")) {
                        content = content.replace("{优惠券}", "0");
                    }
                }
                copyText += content;
                if (copyText.contains("{下单链接}")) {
                    copyText = copyText.replace("{下单链接}", shortUrl);
                }
            } else {
                // tb, the default branch, uses goods_price as its price.
                GoodsBean couponBean = JSON.parseObject(getIntent().getStringExtra("good_bean"), GoodsBean.class);
                String shortUrl = getIntent().getStringExtra("shortUrl");
                DecimalFormat instance2 = new DecimalFormat("###################.###########");
                String PriceText = ""+couponBean.getGoods_price();
                if (PriceText.endsWith(".0")) {
                    PriceText = PriceText.substring(0, (PriceText.length() - 2));
                }
                String content = ShareTextManager.getInstance().getTKLText(this, "tb");
                if(content.contains("{原价}")){
                    content = content.replace("{原价}", PriceText);
                }
                // For tb a positive cut_money means a coupon; otherwise {券后价} gets the price and
                // {优惠券} gets 0.
                if (couponBean.getCut_money() > 0) {
                    if (content.contains("{券后价}")) {
                        content = content.replace("{券后价}", instance2.format(couponBean.getCoupons_money()));
                    }
                    if (content.contains("{优惠券}")) {
                        String cutText = instance2.format(couponBean.getCut_money());
                        content = content.replace("{优惠券}", cutText);
                    }
                }else {
                    if (content.contains("{券后价}")) {
                        content = content.replace("{券后价}", PriceText);
                    }
                    if (content.contains("{优惠券}")) {
                        content = content.replace("{优惠券}", "0");
                    }
                }

                // {淘口令} is filled only when the extra is non-empty; otherwise the placeholder
                // stays in the text.
                String tao_kou_ling = getIntent().getStringExtra("tao_kou_ling");
                if(tao_kou_ling != null && tao_kou_ling.length() > 0){
                    if(content.contains("{淘口令}")){
                        content = content.replace("{淘口令}",tao_kou_ling);
                    }
                }
                // copyText starts empty, so it ends up equal to the filled template.
                copyText += content;
                if (copyText.contains("{下单链接}")) {
                    copyText = copyText.replace("{下单链接}", shortUrl);
                }
            }
            return copyText;
        } catch (Exception e) {
            // Logs the exception; the method then returns an empty string.
            Log.i("ccc","Exception   e  "+e.toString());
        }
        // Reached only when an exception was caught.
        return "";
    }

    /**
     * After 300 ms, stacks the item's picture scaled to the code image's width above
     * CouponImageShareActivity.codeBitmap, then caches the result for sharing; ShareImageAdapter
     * calls it through QrcodeGetListener.
     */
    private void setCodeImage(final Category.Item item ,final Bitmap imageBitmap) {
        // Runs on the main-thread handler, so the write to mBitmapList happens on the same thread
        // as checkBitmap.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A static bitmap owned by CouponImageShareActivity, read here without a null
                // check.
                Bitmap codeBitmap = CouponImageShareActivity.codeBitmap;
                // Height of the picture at the code image's width, in integer math; e.g. code
                // 750x300 and picture 800x800 give top = 750 * 800 / 800 = 750.
                int top = codeBitmap.getWidth() * imageBitmap.getHeight() / imageBitmap.getWidth();
                // The canvas is the code width by top plus code height, 750 by 1050 in the example
                // above.
                Bitmap bigBitmap = Bitmap.createBitmap(codeBitmap.getWidth(), codeBitmap.getHeight() + top, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bigBitmap);
                //设置图片画的区域
                canvas.drawBitmap(imageBitmap, null, new Rect(0, 0, codeBitmap.getWidth(), top), null);
                // Shifts the origin down by top so the code image is drawn directly under the
                // picture.
                canvas.translate(0, top);
                // The code image is drawn at its own size.
                canvas.drawBitmap(codeBitmap, null, new Rect(0, 0, codeBitmap.getWidth(), codeBitmap.getHeight()), null);

                // The composite replaces the item's entry, so checkBitmap inserts it rather than
                // the plain picture; mBitmapListener skips qrcode items, so a later plain load
                // does not overwrite it.
                mBitmapList.put(item.getSrc(), bigBitmap);
                // Also kept in the static field so it stays after this activity is gone.
                mCodeBitmap = bigBitmap;
            }
        },300);
    }
}
