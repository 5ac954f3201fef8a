/*
 * Creates and inflates the agreement screen. Its back icon asks the host activity to close the
 * screen, so the fragment must be hosted by JanusActivity or the cast throws.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

/**
 * 电子签章委托协议, opened from the record and file-sign forms; back closes it.
 */
public class SignAgreementFragment extends BaseFragment {

    public static SignAgreementFragment newInstance() {
        return new SignAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_agreement, container, false);
        // requireActivity throws if the fragment is detached when the icon is tapped.
        view.findViewById(R.id.back_icon).setOnClickListener(v -> ((JanusActivity) requireActivity()).quitSignAgreement());
        return view;
    }
}
