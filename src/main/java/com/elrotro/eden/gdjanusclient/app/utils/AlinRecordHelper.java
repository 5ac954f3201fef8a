/*
 * Keeps an in-memory transcript of recognized trial sentences for one tk and reports it to a
 * listener. start loads the recent sentences first, then begins a repeating poll that asks for the
 * sentences after the last held record. Every batch passes through merge, which updates records
 * already held and appends new ones, then hands the whole list to IDataChange. stop clears the
 * disposable, so a later start can poll again.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elrotro.eden.gdjanusclient.app.model.ActionResult;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.model.DataResult;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 记录法庭的聊天数据, 将全部数据保存在内存中 {@link AlinRecordHelper#mAlinRecords}
 */
public class AlinRecordHelper {

    AlinRecordBean emptyAlinBean = new AlinRecordBean();
    /**
     * This is non-null while a poll is running. startPolling returns early while it is set, which
     * keeps a second start from creating a second interval.
     */
    private Disposable mDisposable;
    /**
     * Seconds between two polls for the sentences after the last one.
     */
    private static final long POLL_SECONDS = 2;

    YasurService mYasurService;
    String mToken;
    /**
     * Records are kept in arrival order, and the id of the last element is the cursor for the next
     * poll.
     */
    private List<AlinRecordBean> mAlinRecords;
    IDataChange mDataChange;

    public interface IDataChange {
        void dataChange(List<AlinRecordBean> list);
    }

    public AlinRecordHelper(YasurService service, String token, IDataChange listener) {
        mYasurService = service;
        mToken = token;
        mDataChange = listener;
        mAlinRecords = new ArrayList<>();
    }

    // 已有相同id的记录则更新文本, 否则追加
    private void addSpeechRecord(AlinRecordBean alinRecordBean) {
        boolean addFlag = true;
        // Scans every record instead of stopping at the first match, so all records sharing the id
        // get the new text.
        for (int i = mAlinRecords.size() - 1; i >= 0; i--) {
            AlinRecordBean bean = mAlinRecords.get(i);
            if (bean.getId().equals(alinRecordBean.getId())) {
                addFlag = false;
                bean.setText(alinRecordBean.getText());
            }
        }
        if (addFlag) {
            mAlinRecords.add(alinRecordBean);
        }
    }

    public List<AlinRecordBean> getmAlinRecords() {
        return mAlinRecords;
    }

    /**
     * Fetches the recent sentences, then polls for the ones from the last known sentence on. The
     * replies arrive on the main thread, where the records are merged and the listener told.
     */
    public void start() {
        mYasurService.getRecentSentence(mToken).enqueue(new Callback<ActionResult>() {
            @Override
            public void onResponse(Call<ActionResult> call, Response<ActionResult> response) {
                ActionResult body = response.body();
                // The data must be a fastjson JSONArray; it is written back to JSON text and
                // parsed into AlinRecordBean objects. Any other reply skips the merge, but polling
                // still starts below.
                if (body != null && body.isSuccess() && body.getData() instanceof JSONArray) {
                    merge(JSON.parseArray(((JSONArray) body.getData()).toJSONString(), AlinRecordBean.class));
                }
                startPolling();
            }

            @Override
            public void onFailure(Call<ActionResult> call, Throwable t) {
                startPolling();
            }
        });
    }

    public void stop() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    private synchronized void startPolling() {
        if (mDisposable != null) {
            return;
        }
        mDisposable = Observable.interval(POLL_SECONDS, TimeUnit.SECONDS).subscribe(tick -> {
            // Before any record is held, the cursor is an empty string.
            String lastId = mAlinRecords.isEmpty() ? "" : mAlinRecords.get(mAlinRecords.size() - 1).getId();
            mYasurService.getSentencesAfterSentenceId(mToken, lastId).enqueue(new Callback<DataResult<AlinRecordBean>>() {
                @Override
                public void onResponse(Call<DataResult<AlinRecordBean>> call, Response<DataResult<AlinRecordBean>> response) {
                    DataResult<AlinRecordBean> body = response.body();
                    if (body != null && body.isSuccess() && body.getData() != null) {
                        merge(body.getData());
                    }
                }

                // A failed poll is dropped, and the next tick two seconds later retries with the
                // same cursor.
                @Override
                public void onFailure(Call<DataResult<AlinRecordBean>> call, Throwable t) {
                }
            });
        });
    }

    /**
     * For example, if ids 1 and 2 are held, a batch with 2 (new text) and 3 updates 2, appends 3
     * and passes 1, 2, 3 to the listener, so the next poll asks after 3. An empty batch returns
     * before the listener is called.
     */
    private void merge(List<AlinRecordBean> records) {
        if (records.isEmpty()) {
            return;
        }
        for (AlinRecordBean record : records) {
            addSpeechRecord(record);
        }
        mDataChange.dataChange(mAlinRecords);
    }

}
