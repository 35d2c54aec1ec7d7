/*
 * Shows a paged list of JSON entries from the shared UnderLineLoader, each row binding
 * friend_name, create_time and friend_icon. A receiver listens for the loader's broadcast and,
 * after each successful load, writes the loader's total into the tv_num view. The empty state
 * comes from a CouponRVLoadModule whose no-data view links to a web page. The receiver is
 * registered in onActivityCreated and unregistered in onDestroy, where the loader's pages are also
 * released.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.UnderLineLoader;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MyUnderLineFragment extends SimpleFenYeFragment3<JSONObject> {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.fragment_layout_underline, null);
        return v;
    }


    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only successful loads update the count.
            if (intent.getBooleanExtra("baseloader_status", false) == false) {
                return;
            }
            View view = getView();
            // The broadcast can arrive while the view is absent, so the update is skipped then.
            if (view == null) {
                return;
            }
            TextView tv_num = view.findViewById(R.id.tv_num);
            tv_num.setText(UnderLineLoader.getInstance(getActivity()).getTotal() + "");

        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(UnderLineLoader.getInstance(getActivity()).getAction());
        // The action comes from the shared loader, so this receiver hears that loader's
        // broadcasts.
        getActivity().registerReceiver(mBroadcastReceiver, mFilter);


        // The cast holds because initLoadModule returns a CouponRVLoadModule.
        CouponRVLoadModule mLoadModule = (CouponRVLoadModule) getLoadModule();
        Intent nodattaintent = new Intent(getActivity(), WebActivity.class);
        nodattaintent.putExtra("title", "");
        nodattaintent.putExtra("url", getString(R.string.share_friends_how));
        // The empty-state view shows the no-data text, and its intent opens WebActivity at the
        // share_friends_how URL with an empty title.
        mLoadModule.setNodataShow(getString(R.string.fragment_underline_nodata_1), "", nodattaintent);
    }

    @Override
    protected RVLoadModule initLoadModule() {
        return new CouponRVLoadModule(getContext(), R.layout.layout_load);//设置缺省页面
    }

    @Override
    public FenYeMapLoader2<JSONObject> getLoader() {
        return UnderLineLoader.getInstance(getActivity());
    }

    @Override
    protected SimpleFenYeFragment3<JSONObject>.BaseFenYeModule getRVModule(LoadParam loadParam) {
        return new MyModule(loadParam);
    }

    public class MyModule extends SimpleFenYeFragment3<JSONObject>.BaseFenYeModule {

        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }


        @Override
        public RVModule<JSONObject>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type) {
            // Every row uses the same layout, inflated with a null root, whatever the type.
            return new MySimpleViewHolder(View.inflate(getContext(), R.layout.fragment_underline_item, null));
        }

        @Override
        public void onItemClick(View view, JSONObject object) {

        }

        public class MySimpleViewHolder extends RVModule<JSONObject>.RVBaseViewHolder {
            public MySimpleViewHolder(View view) {
                super(view);
            }

            @Override
            public void onBindViewHolder(JSONObject obj) {
                final JSONObject object = obj;
                CircleImageView image_head = mView.findViewById(R.id.image_head);
                TextView tv_name = mView.findViewById(R.id.tv_name);
                TextView tv_time = mView.findViewById(R.id.tv_time);
                // JSONObject.getString throws when a key is missing. The outer catch then ends
                // binding, and the fields not yet set keep whatever the holder showed before.
                try {
                    tv_name.setText(object.getString("friend_name"));

                    // The pattern ends in a literal ".0", and HH is the 0 to 23 hour field. If
                    // parsing fails, d stays null, format throws, and the outer catch leaves the
                    // time and avatar unset.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0");

                    Date d = null;
                    try {
                        d = sdf.parse(object.getString("create_time"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sdf2;
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    // When the raw create_time text contains the current year's digits, the year
                    // is left out of the displayed time. Otherwise the full date is shown.
                    if (object.getString("create_time").contains(year + "")) {
                        sdf2 = new SimpleDateFormat("MM-dd HH:mm");//定义要转换的日期格式
                    } else {
                        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//定义要转换的日期格式
                    }
                    tv_time.setText(sdf2.format(d));

                    // The avatar is center-cropped and drawn as a circle, and the transformed
                    // image is what Glide caches on disk.
                    Glide.with(getContext()).load(object.getString("friend_icon")).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CircleImageView.GlideCircleTransform(getContext())).into(image_head);
                } catch (Exception e) {
                }


            }
        }
    }

    @Override
    public void goToLoad(LoadParam loadParam) {
        super.goToLoad(loadParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated. release then frees this fragment's
        // pages in the shared loader.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        release();
    }
}
