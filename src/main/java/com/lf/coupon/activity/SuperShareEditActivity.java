/*
 * Lets the user edit five share text templates kept by the ShareTextManager singleton and view a
 * help page. The share text and the TKL text are read and written with the "type" intent extra, so
 * they are kept per type. The shop, invite and line texts take no type. Each template has a "use"
 * button and a "default" button. "Use" stores the edited text if it is not empty, shows a toast
 * and records a DataCollect event tagged with the template's name. "Default" stores an empty
 * string and then refills the field from the manager.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.consts.ShareTextManager;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseTitleActivity;

public class SuperShareEditActivity extends BaseTitleActivity implements View.OnClickListener {

    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private EditText et5;
    /**
     * Taken from the "type" intent extra and passed unchanged to the share-text and TKL getters
     * and setters; it is null when the extra is absent.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_share_edit);

        mType = getIntent().getStringExtra("type");

        // Every field starts with whatever the manager currently returns for its template, so text
        // that was saved earlier reappears when the screen is opened again.
        String share_text_allDefault = ShareTextManager.getInstance().getShareText(this, mType);
        String tklfreq = ShareTextManager.getInstance().getTKLText(this, mType);
        String shop_text_Default = ShareTextManager.getInstance().getShopText(this);
        String invite_text_Default = ShareTextManager.getInstance().getInviteText(this);
        String line_text_Default = ShareTextManager.getInstance().getLineText(this);

        et1 = (EditText) findViewById(R.id.tv_show);
        et1.setText(share_text_allDefault);

        et2 = (EditText) findViewById(R.id.tv_show2);
        et2.setText(tklfreq);

        et3 = (EditText) findViewById(R.id.tv_show3);
        et3.setText(shop_text_Default);

        et4 = (EditText) findViewById(R.id.tv_show4);
        et4.setText(invite_text_Default);

        et5 = (EditText) findViewById(R.id.tv_show5);
        et5.setText(line_text_Default);

        findViewById(R.id.layout_use).setOnClickListener(this);
        findViewById(R.id.layout_default).setOnClickListener(this);

        findViewById(R.id.layout_use2).setOnClickListener(this);
        findViewById(R.id.layout_default2).setOnClickListener(this);

        findViewById(R.id.layout_use3).setOnClickListener(this);
        findViewById(R.id.layout_default3).setOnClickListener(this);

        findViewById(R.id.layout_use4).setOnClickListener(this);
        findViewById(R.id.layout_default4).setOnClickListener(this);

        findViewById(R.id.layout_use5).setOnClickListener(this);
        findViewById(R.id.layout_default5).setOnClickListener(this);

        findViewById(R.id.layout_zc_tuan).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Each pair of branches below follows the same pattern for one field: et1 with
        // layout_use/layout_default, et2 with layout_use2/layout_default2, and so on up to et5.
        if (v.getId() == R.id.layout_use) {
            // TextUtils.isEmpty rejects only zero-length text, so an empty field shows a toast and
            // stores nothing, while a field holding only spaces is still saved.
            if (TextUtils.isEmpty(et1.getText().toString())) {
                Toast.makeText(SuperShareEditActivity.this,
                        getString(R.string.super_share_use_empty), Toast.LENGTH_SHORT)
                        .show();
            } else {
                ShareTextManager.getInstance().setShareText(this, et1.getText().toString(), mType);
                Toast.makeText(
                        SuperShareEditActivity.this,
                        getString(R.string.super_share_use_success),
                        Toast.LENGTH_SHORT).show();
                // The event's tag names the saved template ("wen_an" here, then "tkl", "shop",
                // "invite" and "line" in the later branches), so saves can be told apart under one
                // event id.
                DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                        getString(R.string.zc_image_super_edit), "wen_an");
            }
        } else if (v.getId() == R.id.layout_default) {
            // Resetting writes an empty string and then reads the template back rather than
            // clearing the field directly, so the field shows whatever the manager now yields for
            // this type.
            ShareTextManager.getInstance().setShareText(this, "", mType);
            et1.setText(ShareTextManager.getInstance().getShareText(this, mType));
        } else if (v.getId() == R.id.layout_use2) {
            if (TextUtils.isEmpty(et2.getText().toString())) {
                Toast.makeText(SuperShareEditActivity.this,
                        getString(R.string.super_share_use_empty), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The TKL text is stored under mType, so each type keeps its own edited version,
                // like the share text.
                ShareTextManager.getInstance().setTKLText(this, et2.getText().toString(), mType);
                Toast.makeText(SuperShareEditActivity.this,
                        getString(R.string.super_share_use_success), Toast.LENGTH_SHORT)
                        .show();
                DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                        getString(R.string.zc_image_super_edit), "tkl");
            }
        } else if (v.getId() == R.id.layout_default2) {
            // This is the same write-empty-then-reread reset as for the share text, scoped to
            // mType.
            ShareTextManager.getInstance().setTKLText(this, "", mType);
            et2.setText(ShareTextManager.getInstance().getTKLText(this, mType));
        } else if (v.getId() == R.id.layout_use3) {
            if (TextUtils.isEmpty(et3.getText().toString())) {
                Toast.makeText(SuperShareEditActivity.this,
                        getString(R.string.super_share_use_empty), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The shop text has no type argument, so one saved value serves every type that
                // opens this screen.
                ShareTextManager.getInstance().setShopText(this, et3.getText().toString());
                Toast.makeText(
                        SuperShareEditActivity.this,
                        getString(R.string.super_share_use_success),
                        Toast.LENGTH_SHORT).show();
                DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                        getString(R.string.zc_image_super_edit), "shop");
            }
        } else if (v.getId() == R.id.layout_default3) {
            // The field is refilled from getShopText after the empty write, so it reflects the
            // manager's current value for the shop text.
            ShareTextManager.getInstance().setShopText(this, "");
            et3.setText(ShareTextManager.getInstance().getShopText(this));
        } else if (v.getId() == R.id.layout_use4) {
            if (TextUtils.isEmpty(et4.getText().toString())) {
                Toast.makeText(SuperShareEditActivity.this,
                        getString(R.string.super_share_use_empty), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The invite text is likewise stored without a type and is shared across every
                // type.
                ShareTextManager.getInstance().setInviteText(this, et4.getText().toString());
                Toast.makeText(
                        SuperShareEditActivity.this,
                        getString(R.string.super_share_use_success),
                        Toast.LENGTH_SHORT).show();
                DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                        getString(R.string.zc_image_super_edit), "invite");

            }
        } else if (v.getId() == R.id.layout_default4) {
            // This resets the invite text the same way and then reloads the field from
            // getInviteText.
            ShareTextManager.getInstance().setInviteText(this, "");
            et4.setText(ShareTextManager.getInstance().getInviteText(this));
        } else if (v.getId() == R.id.layout_use5) {
            if (TextUtils.isEmpty(et5.getText().toString())) {
                Toast.makeText(SuperShareEditActivity.this,
                        getString(R.string.super_share_use_empty), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The line text is the last typeless template; it is saved only when the field is
                // non-empty.
                ShareTextManager.getInstance().setLineText(this, et5.getText().toString());
                Toast.makeText(
                        SuperShareEditActivity.this,
                        getString(R.string.super_share_use_success),
                        Toast.LENGTH_SHORT).show();
                DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                        getString(R.string.zc_image_super_edit), "line");
            }
        } else if (v.getId() == R.id.layout_default5) {
            // This resets the line text and then reloads the field from getLineText.
            ShareTextManager.getInstance().setLineText(this, "");
            et5.setText(ShareTextManager.getInstance().getLineText(this));
        } else if (v.getId() == R.id.layout_zc_tuan) {
            // The help page address comes from a string resource and is opened through
            // CouponManager.openHelp.
            CouponManager.openHelp(this, getString(R.string.url_super_share_edit));
        }
    }
}
