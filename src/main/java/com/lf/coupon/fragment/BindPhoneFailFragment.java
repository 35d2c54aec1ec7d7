/*
 * Shows a failed phone-binding screen whose one action opens an instant-messaging conversation.
 * onCreateView inflates the failure layout, and onViewCreated attaches the listener to the contact
 * view. The listener then starts the conversation intent obtained from ImManager.
 */
package com.lf.coupon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.my.m.im.ImManager;

public class BindPhoneFailFragment extends Fragment {


    /**
     * Takes no arguments, so the fragment is created without a bundle.
     */
    public static BindPhoneFailFragment newInstance() {
        return new BindPhoneFailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bindphone_fail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_bindphone_contact).setOnClickListener(mClickListener);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check lets this listener be attached to other views without starting the
            // conversation for them.
            if (R.id.fragment_bindphone_contact == v.getId()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
            }
        }
    };


}
