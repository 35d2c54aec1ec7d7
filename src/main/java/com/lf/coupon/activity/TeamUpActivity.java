/*
 * Shows a team-upgrade card built from the TeamBean that TeamInfoLoader returns. The title and
 * rebate texts fill an x placeholder with team numbers, the grade name comes from the nested
 * GradeBean, and the grade number picks a badge image. Tapping the close image finishes the
 * activity with the bottom-close animation.
 */
package com.lf.coupon.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.coupon.R;
import com.zc.coupon.zc.loader.GradeBean;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

/**
 * 团队升级
 */
public class TeamUpActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_team_up);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep an opaque status
            // bar.
            setTranslucentStatus(true);
        }

        TeamBean team = (TeamBean) TeamInfoLoader.getInstance(this).get();
        Gson gson = new Gson();

        // The nested grade is turned into fastjson text and parsed back with Gson, giving a typed
        // GradeBean whatever type getGradeBean returns. The raise ratio is shown as a whole
        // percent: 0.155 gives 15, because the int cast truncates.
        GradeBean gradeBean = gson.fromJson(JSON.toJSONString(team.getGradeBean()), GradeBean.class);


        ((TextView) findViewById(R.id.title)).setText(getString(R.string.team_upgrade_des).replace("x", "" + team.getTeamorder_count()));
        ((TextView) findViewById(R.id.team_rebate_des)).setText(getString(R.string.team_upgrade_des_2).replace("x", "" + (int) (team.getRaise_ratio() * 100.0)));
        ((TextView) findViewById(R.id.team_grade)).setText(gradeBean.getGrade_name() + getString(R.string.team_grade));
        // Grades 1 to 6 each get their own badge. Any other value, including zero or a negative,
        // falls back to the grade 1 badge.
        if (team.getGrade() == 1) {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_1);
        } else if (team.getGrade() == 2) {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_2);
        } else if (team.getGrade() == 3) {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_3);
        } else if (team.getGrade() == 4) {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_4);
        } else if (team.getGrade() == 5) {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_5);
        } else if (team.getGrade() == 6) {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_6);
        } else {
            ((ImageView) findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_1);
        }

        findViewById(R.id.image_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked id is matched against the id looked up by name through App.id.
        if (v.getId() == App.id("image_close")) {
            finish();
        }
    }

    /**
     * Sets or clears the flag in place on the window attributes, then applies them back, so other
     * flags are kept.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish; the background is cleared so the exit animation plays without
        // it. overridePendingTransition has to follow finish to apply.
        findViewById(R.id.layout_view).setBackgroundColor(Color.TRANSPARENT);
        overridePendingTransition(0, R.anim.activity_bottom_close_anim);
    }

}
