package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The base of the screen's fragments: tells whether the fragment is attached to its activity.
 */
public class BaseFragment extends Fragment {

    private boolean attached;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    public boolean isAttach() {
        return attached;
    }
}
