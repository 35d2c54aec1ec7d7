/*
 * A paged list fragment of MaterialBean items with a row of filter labels above it. When paging
 * starts with a "type" param, goToLoad maps that type to a module key and asks the shared
 * LabelLoader for labels. The receiver registered in onViewCreated picks up the loader's
 * broadcast, shows the label area and fills a horizontal RecyclerView. Tapping a label stores its
 * JSON as a load param and refreshes after a short delay. The more button grows the label area
 * with a height animation and swaps in a grid; closing it restores the single row.
 */
package com.zc.coupon.zc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.zc.coupon.zc.loader.LabelBean;
import com.zc.coupon.zc.loader.LabelLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LabelMaterialFragment extends SimpleFenYeFragment3<MaterialBean> {

    private String mLabelKey;
    /**
     * Index of the selected label in the adapter list, with -1 meaning none; each bind compares
     * its position to this value to pick the highlighted or plain style.
     */
    private int curLabel = -1;
    /**
     * Stays null until the first successful label broadcast; once set, goToLoad stops requesting
     * labels.
     */
    private List<LabelBean> mLabelList = null;
    RecyclerView rcvHorizontal;
    View layout_RCV;
    /**
     * Collapsed and expanded heights of the label panel in pixels, computed in initView from 45dp
     * and 600dp.
     */
    private int mMinHeight;
    private int mMaxHeight;

    Handler handler = new Handler();
    /**
     * True between onResume and onStop; the receiver drops broadcasts while it is false.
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
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toggles the label panel; opening first shows the "all" text view, which the close
        // animation hides again when it ends.
        getView().findViewById(R.id.iv_more_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    animateClose();
                } else {
                    getView().findViewById(R.id.tv_label_list_all).setVisibility(View.VISIBLE);
                    animateOpen();
                }
            }
        });

        // Listens for the LabelLoader action; onDestroyView unregisters it, so each created view
        // registers exactly once.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LabelLoader.getInstance(getContext()).getAction());
        getContext().registerReceiver(mReceiver, filter);
    }

    /**
     * The label's JSON becomes the "labelJson" load param, the refresh spinner shows at once, and
     * onRefresh runs 500 ms later on the main-thread handler; the adapter passes a new empty
     * LabelBean here to clear the filter.
     */
    public void selectLable(LabelBean bean){
        getLoadParam().addParams("labelJson", bean.getLabelJson());
        getSwipeRefreshLayout().setRefreshing(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        },500);
    }

    @Override
    public void goToLoad(LoadParam param) {
        super.goToLoad(param);
        // Labels are fetched at most once per fragment: after a broadcast fills mLabelList, later
        // page loads skip the request.
        if (mLabelList != null) {
            return;
        }
        // Example: type "2" gives module key "shareImage"; a non-empty type not listed leaves
        // mLabelKey as it was, and the request is still sent with that key.
        String type = param.getParams().get("type");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                mLabelKey = "cheapGoods";
            } else if (type.equals("2")) {
                mLabelKey = "shareImage";
            } else if (type.equals("4")) {
                mLabelKey = "school";
            } else if (type.equals("6")) {
                mLabelKey = "tipOff";
            }
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("module_key", mLabelKey);
            LabelLoader.getInstance(getContext()).loadWithParams(stringStringHashMap);
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isActivity){
                return;
            }
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (intent.getAction().equals(LabelLoader.getInstance(getContext()).getAction())) {
                if (status) {
                    // The loader is a shared instance, so only results whose module_key matches
                    // this fragment's key are taken.
                    if (intent.getStringExtra("module_key").equals(mLabelKey)) {
                        mLabelList = LabelLoader.getInstance(getContext()).getData(mLabelKey);
                        // An empty result leaves the label area hidden, yet mLabelList is now
                        // non-null, so no new request follows.
                        if (mLabelList.size() > 0) {
                            getView().findViewById(R.id.layout_label_list).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.layout_label).setVisibility(View.VISIBLE);
                            initView();
                        }
                    }
                }
            }
        }
    };


    private void initView() {
        // layout_label_list is the same view later kept as layout_RCV, so a tap on the expanded
        // panel closes it.
        getView().findViewById(R.id.layout_label_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClose();

            }
        });
        // Density-to-pixel conversion with rounding: at density 2.0, 45dp gives 90 px and 600dp
        // gives 1200 px.
        mMinHeight = (int) (getContext().getResources().getDisplayMetrics().density * 45 + 0.5);
        mMaxHeight = (int) (getContext().getResources().getDisplayMetrics().density * 600 + 0.5);
        HorizontalAdapter labelAdapter = new HorizontalAdapter(getContext());
        rcvHorizontal = getView().findViewById(R.id.label_list);
        layout_RCV = getView().findViewById(R.id.layout_label_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvHorizontal.setLayoutManager(linearLayoutManager);
        rcvHorizontal.setHasFixedSize(true);
        rcvHorizontal.setAdapter(labelAdapter);

        // The adapter keeps this same list, so its positions index mLabelList directly in the
        // click handler and the grid span lookup.
        labelAdapter.setHorizontalDataList(mLabelList);


    }

    /**
     * Binds each label as a tappable chip and tracks the single selection through the fragment's
     * curLabel.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private List<LabelBean> mList = new ArrayList<>();


        public HorizontalAdapter(Context context) {
            this.mContext = context;
        }

        public void setHorizontalDataList(List<LabelBean> list) {
            this.mList = list;
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public HorizontalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_label, parent, false);
            return new HorizontalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            ((HorizontalViewHolder) holder).tvLabel.setText(mList.get(position).getKey_word());


            // Rows are recycled, so every bind must set the style explicitly from curLabel.
            if (curLabel == position) {
                selectChooseItem(((HorizontalViewHolder) holder).label, ((HorizontalViewHolder) holder).tvLabel);
            } else {
                selectUnChosenItem(((HorizontalViewHolder) holder).label, ((HorizontalViewHolder) holder).tvLabel);
            }

            // 点击事件有效范围为文字所在布局
            ((HorizontalViewHolder) holder).label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the chosen label again clears the selection and reloads with an
                    // empty label bean.
                    if (curLabel == position) {
                        curLabel = -1;
                        selectUnChosenItem(((HorizontalViewHolder) holder).label, ((HorizontalViewHolder) holder).tvLabel);
                        if (isOpen) {
                            animateClose();
                        }

                        selectLable(new LabelBean());
                    } else {
                        curLabel = position;
                        selectChooseItem(((HorizontalViewHolder) holder).label, ((HorizontalViewHolder) holder).tvLabel);
                        // Rebinds all rows so the label selected before loses its highlight.
                        notifyDataSetChanged();

                        if (isOpen) {
                            animateClose();
                        }

                        selectLable(mLabelList.get(curLabel));
                    }
                }
            });
        }

        private void selectChooseItem(View label, TextView tvLabel) {
            label.setBackgroundResource(R.drawable.bg_radius_20_main);
            tvLabel.setTextColor(getContext().getResources().getColor(R.color.main_text_1));
        }

        private void selectUnChosenItem(View label, TextView tvLabel) {
            label.setBackgroundResource(R.drawable.bg_radius_20);
            tvLabel.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mList == null ? 0 : mList.size();
        }

        public class HorizontalViewHolder extends RecyclerView.ViewHolder {
            TextView tvLabel;
            View label;

            public HorizontalViewHolder(View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.layout_label);
                tvLabel = itemView.findViewById(R.id.label_text);
            }
        }
    }


    /**
     * Set true as soon as opening starts but false only when the close animation ends, so a tap
     * during closing still sees the panel as open.
     */
    private boolean isOpen = false;


    private void animateOpen() {
        isOpen = true;
        layout_RCV.setVisibility(View.VISIBLE);
        // Grows from 0 to max plus min height, e.g. 0 to 1290 px at density 2.0.
        ValueAnimator valueAnimator = createDropAnimator(layout_RCV, 0, mMaxHeight + mMinHeight);
        valueAnimator.start();

        // Lays labels out in a 36-span grid where wider spans go to longer text: a 7-character
        // label takes 18 spans, so two share a row; a 2-character label takes 9, so four share a
        // row; more than 20 characters or an empty label fills the row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 36);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                String key_word = mLabelList.get(position).getKey_word();
                if (key_word.length() > 20) {
                    return 36;

                } else if (key_word.length() > 18) {
                    return 32;

                } else if (key_word.length() > 15) {
                    return 28;

                } else if (key_word.length() > 12) {
                    return 24;


                } else if (key_word.length() > 9) {
                    return 20;

                } else if (key_word.length() > 5) {
                    return 18;

                } else if (key_word.length() > 3) {
                    return 12;

                } else if (key_word.length() > 1) {
                    return 9;


                } else if (key_word.length() > 0) {
                    return 6;

                }
                return 36;
            }
        });
        rcvHorizontal.setLayoutManager(gridLayoutManager);
        rcvHorizontal.setHasFixedSize(true);
    }

    private void animateClose() {
        // Starts from the current measured height, so closing during the open animation shrinks
        // from wherever the panel is.
        int originalHeight = layout_RCV.getHeight();

        ValueAnimator valueAnimator = createDropAnimator(layout_RCV, originalHeight, mMinHeight);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = false;
                getView().findViewById(R.id.tv_label_list_all).setVisibility(View.GONE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rcvHorizontal.setLayoutManager(linearLayoutManager);
                rcvHorizontal.setHasFixedSize(true);
                // Restores the single-row layout and scrolls near the chosen label: curLabel 3
                // scrolls to position 2, while 0 or -1 is passed unchanged.
                if (curLabel > 0) {
                    rcvHorizontal.scrollToPosition(curLabel - 1);
                } else {
                    rcvHorizontal.scrollToPosition(curLabel);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Builds, without starting, an int animator that writes each frame's value into the view's
     * layout height; no duration is set, so the animator default applies.
     */
    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }


    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Looked up from the current view on each call, so it is only valid while the view exists.
        return getView().findViewById(R.id.simple_fenye_swipe);
    }

    @Override
    public FenYeMapLoader2<MaterialBean> getLoader() {
        return null;
    }

    @Override
    protected final RVLoadModule initLoadModule() {
        // Final so subclasses keep this loading and no-data view.
        return new CouponRVLoadModule(getContext(), R.layout.layout_load);
    }

    @Override
    protected SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule getRVModule(LoadParam loadParam) {
        return null;
    }

    /**
     * Swaps the no-data image and sets the no-data message from a string resource.
     */
    public void initNoDataModule() {
        CouponRVLoadModule loadModule = (CouponRVLoadModule) getLoadModule();
        ((ImageView) loadModule.getView().findViewById(R.id.iv_nodata_image)).setImageResource(R.drawable.image_load_fail_order);
        TextView textView = loadModule.getView().findViewById(R.id.text_nodata2);
        String noDataShow = getString(R.string.zhongcao_label_nodata_1);
        loadModule.setNodataShow(noDataShow, null, null);
    }


    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated; it runs before the superclass teardown, while
        // getContext still returns the host.
        getContext().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls the superclass release after the fragment is destroyed.
        release();
    }
}
