/*
 * Shows the new-user rebate coupons as one list row that holds a horizontally laid-out grid.
 * getDatas fetches the coupon list from RebateCouponManager and wraps it as the module's single
 * data item. Binding sizes the grid so that three cells fill the screen width and the grid is as
 * wide as all the coupons together, then installs an ArrayAdapter. For each coupon the adapter
 * picks an expired, used or active layout and fills in the value and the deadline text. The rule
 * link in the row opens a help page through CouponManager.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lf.tool.MyGridView;
import com.lf.app.App;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.coupon.view.ObservableScrollView;
import com.lf.tool.TimeFormat;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewUserCouponModule extends RVModule<List<RebateCouponBean>> {
  private MyGridView mGridView;
  private View mProgress;
  private ObservableScrollView mScrollView;
  private int numColumns = 3;
  /**
   * The screen width is taken from the app-wide context when the instance is created, not from the
   * context passed to the constructor.
   */
  int mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];

  private int scrollLength;
  private Context mContext;

  /**
   * The context kept here is used later by the rule link, while the inflater and the adapter use
   * the context that getViewHolder receives.
   */
  public NewUserCouponModule(Context context) {
    this.mContext = context;
  }


  // 领新人专享优惠券
  @Override
  public ArrayList<List<RebateCouponBean>> getDatas() {
    // If the manager throws, the list is returned empty, so the module adds no row.
    ArrayList datas = new ArrayList<>();
    try {
      List<RebateCouponBean> mList = new ArrayList<RebateCouponBean>();
      mList = RebateCouponManager.getInstance().getNewUserCoupon();
      datas.add(mList);
    } catch (Exception e) {
    }
    return datas;
  }

  @Override
  public int getItemType(List<RebateCouponBean> t) {
    return RVItemType.TYPE_NEW_USER_COUPON;
  }

  public void setNumColumns(int numColumns) {
    this.numColumns = numColumns;
  }

  @Override
  public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.layout_home_new_user_coupon, parent, false);
    RVBaseViewHolder holder = new RVBaseViewHolder(v) {
      @Override
      public void onBindViewHolder(final List<RebateCouponBean> t) {
        mGridView = (MyGridView) mView.findViewById(R.id.fragment_home_header_grid);
        // A value of -1 keeps the column count from the layout. setHorizontalGridView, which runs
        // next, then sets the column count to the number of coupons in either case.
        if (numColumns != -1) {
          mGridView.setNumColumns(numColumns);
        }
        setHorizontalGridView(context, t.size(), mGridView);
        // The adapter gets its own copy of the list, so anything the ArrayAdapter does to its
        // backing list leaves the bound data item unchanged.
        List<RebateCouponBean> datas = new ArrayList<RebateCouponBean>();
        for (int i = 0; i < t.size(); i++) {
          datas.add(t.get(i));
        }
        HomeHeaderGridAdapter adapter = new HomeHeaderGridAdapter(context, datas);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setAdapter(adapter);
        //点击使用规则
        mView.findViewById(R.id.use_rule).setOnClickListener(v -> {
            CouponManager.openHelp(mContext,mContext.getString(R.string.url_rebate_coupon_rule));
        });
      }
    };
    return holder;

  }

  /**
   * 设置水平gridview
   *
   * @param context
   * @param column
   * @param gridView
   */
  private void setHorizontalGridView(Context context, int column, GridView gridView) {
    UnitConvert.DpToPx(context, 5);
    // 每个item项之间的距离
    int itemInterval = 1;
    // Three cells fit the screen width after 20 dp of margin on each side and two 1 px gaps. For
    // example, on a 1080 px screen at density 3 the margin is 60 px, so each cell is (1080 − 120 −
    // 2) / 3 = 319 px. With five coupons the grid is 319 × 5 + 5 = 1600 px wide.
    int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - UnitConvert.DpToPx(context, 20) * 2 - itemInterval * (3 - 1)) / 3;
    int width = itemWidth * column + itemInterval * column;

    // 总长度包含两侧的空隙
    scrollLength = width - context.getResources().getDisplayMetrics().widthPixels + UnitConvert.DpToPx(context, 10) * 2;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
    gridView.setLayoutParams(params);
    gridView.setColumnWidth(itemWidth);
    gridView.setHorizontalSpacing(itemInterval);
    // NO_STRETCH keeps every cell at exactly itemWidth, so the grid width set above matches its
    // content.
    gridView.setStretchMode(GridView.NO_STRETCH);
    gridView.setNumColumns(column);
  }

  AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
  };

  @Override
  public void onItemClick(View v, List<RebateCouponBean> t) {

  }


  public class HomeHeaderGridAdapter extends ArrayAdapter<RebateCouponBean> {

    public HomeHeaderGridAdapter(Context context, List<RebateCouponBean> objects) {
      super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      RebateCouponBean bean = getItem(position);
      // The end time is parsed with the pattern "yyyy-MM-dd HH:mm" and is reused below for the
      // deadline text.
      Date end_data = TimeFormat.getDate(bean.getEnd_time(), "yyyy-MM-dd HH:mm");
      //比较是否有效
      Date nowData = new Date(System.currentTimeMillis());
      // The expiry check comes first, so a coupon that is both expired and used shows the expired
      // layout.
      if (end_data.before(nowData)) {
        // A new view is inflated on every call and convertView is not reused, because the layout
        // changes with the coupon's state and a recycled view could have the wrong one.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_user_coupon_over_time, null);
      } else if (bean.getIs_used() == 1) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_user_coupon_used, null);
      } else {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_user_coupon, null);
      }
      TextView value = (TextView) convertView.findViewById(R.id.value);
      TextView des = (TextView) convertView.findViewById(R.id.des);
      value.setText(bean.getValue());

      String time = bean.getTime_des();
      // A time_des that contains "x" is a template. If the end date's month and day match today's,
      // the whole text becomes a fixed same-day label. Otherwise "x" is replaced with the end date
      // as "MM.dd". The year is not compared.
      if (time.contains("x")) {
        String create_date = TimeFormat.formatTime(end_data, "MM.dd");
        String now_date = TimeFormat.formatTime(nowData, "MM.dd");
        if (create_date.equals(now_date)) {
          time = "仅限今日";
        } else {
          time = time.replace("x", TimeFormat.formatTime(end_data, "MM.dd"));
        }
      }

      des.setText(time);


      return convertView;
    }


  }
}
