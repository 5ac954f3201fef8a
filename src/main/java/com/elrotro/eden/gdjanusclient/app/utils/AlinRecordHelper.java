package com.elrotro.eden.gdjanusclient.app.utils;

import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.service.YasurService;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录法庭的聊天数据, 将全部数据保存在内存中 {@link AlinRecordHelper#mAlinRecords}
 */
public class AlinRecordHelper {

    AlinRecordBean emptyAlinBean = new AlinRecordBean();
    private Disposable mDisposable;

    YasurService mYasurService;
    String mToken;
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
        // Scans from the end and does not stop at the first match, so every stored record with
        // this id gets the new text. Stored records must have non-null ids, or getId().equals
        // throws.
        int index = mAlinRecords.size();
        boolean addFlag = true;
        for (int i = index - 1; i >= 0; i--) {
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

    /**
     * Returns the live list, so changes made by the caller also change the helper's records.
     */
    public List<AlinRecordBean> getmAlinRecords() {
        return mAlinRecords;
    }

    public void start() {
    }

    public void stop() {
    }

}
