/*
 * Shows the phone-binding success screen, whose done button closes the host activity.
 */
package com.lf.coupon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.coupon.R;

/**
 * 绑定手机号码成功
 */
public class BindPhoneSuccessFragment extends Fragment {

    public static BindPhoneSuccessFragment newInstance() {
        return new BindPhoneSuccessFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bindphone_success,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_bindphone_done).setOnClickListener(mOnClickListener);
    }
    /**
     * Shared click listener that checks the view id, so only the done button finishes the
     * activity. It is attached in onViewCreated, once the layout exists.
     */
    View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(R.id.fragment_bindphone_done==v.getId()){
                getActivity().finish();
            }
        }
    };
}
