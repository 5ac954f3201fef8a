/*
 * Shows a scrolling list of transcript records pushed in by the activity. speechContentChanged
 * gives the new list to SpeechAdapter. Then, through a shared static Handler, it toggles the
 * empty-state view, scrolls to the last row when the count changed, and refreshes the adapter. The
 * adapter is kept when the view is rebuilt, so its records carry over to the new list.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.adapter.SpeechAdapter;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.util.List;

/**
 * 庭审复制界面
 * Use the {@link SpeechFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SpeechFragment extends BaseFragment {
    /**
     * Shared by all instances; onDetach clears every runnable pending on it.
     */
    private static final Handler mHandler = new Handler();
    private JanusActivity mActivity;

    private RecyclerView mRecyclerView;
    private SpeechAdapter mSpeechAdapter;

    private View noContentView;

    public SpeechFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SpeechFragment.
     */
    public static SpeechFragment newInstance() {
        SpeechFragment fragment = new SpeechFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speech, container, false);
        mRecyclerView = view.findViewById(R.id.speech_recyclerview);
        // Built once per instance, so the same adapter and its records are reused when the view is
        // recreated.
        if (mSpeechAdapter == null) {
            mSpeechAdapter = new SpeechAdapter(getActivity());
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setAdapter(mSpeechAdapter);

        noContentView = view.findViewById(R.id.speech_no_content);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDetach();
        mActivity = null;
    }

    public void speechContentChanged(final List<AlinRecordBean> alinRecordBeans) {

        // Compares the old row count with the new size before the swap. For example, 5 rows
        // followed by 6 records scrolls to position 5; an equal size updates in place without
        // scrolling.
        final boolean needScoll = mSpeechAdapter.getItemCount() != alinRecordBeans.size();
        if (mRecyclerView != null && mSpeechAdapter != null) {
            mSpeechAdapter.setmAlinRecordBeans(alinRecordBeans);
        }
        // The view changes run later from the handler's queue, after this method has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty list shows the no-content view; any record hides it.
                if (alinRecordBeans.size() == 0) {
                    showNoContent(true);
                } else {
                    showNoContent(false);
                }

                if (needScoll) {
                    mRecyclerView.scrollToPosition(mSpeechAdapter.getItemCount() - 1);
                }
                mSpeechAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Needs onCreateView to have run, since noContentView is assigned there.
     */
    public void showNoContent(boolean showNoContent) {
        if (showNoContent) {
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.GONE);
        }
    }
}
