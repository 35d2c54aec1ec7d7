package com.lf.view.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.base.R;

/**
 * The footer of a paged list: loading, all loaded, failed (tap to retry) or no data.
 */
public class RVLoadModule extends RVNoDataModule {
    protected int mStatus = -1;
    protected OnLoadListener mOnLoadListener;

    public RVLoadModule(Context context, int layoutId) {
        super(layoutId);
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the view of the status: 0 loading, 1 all loaded, 2 failed, 3 no data.
     *
     * @return false when the status is unchanged
     */
    public boolean setStatus(int status) {
        if (mStatus == status) {
            return false;
        }
        mStatus = status;
        show(R.id.load_progress_loading, status == 0);
        show(R.id.load_text_load_over, status == 1);
        show(R.id.load_text_load_failed, status == 2);
        show(R.id.load_no_data, status == 3);
        return true;
    }

    private void show(int id, boolean visible) {
        View v = mView.findViewById(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @param height -1 fills the list, -2 wraps the content
     */
    public void setHeight(int height) {
        // The list keeps the row's holder in its layout params: change them, don't replace them.
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        mView.setLayoutParams(params);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    @Override
    public void onItemClick(View v, Object arg) {
        if (mStatus == 2 && mOnLoadListener != null) {
            mOnLoadListener.onLoad();
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
