package com.elrotro.eden.gdjanusclient.app.presenter;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass registers itself with ActivityCollector when it is created, and leaves
        // it when destroyed.
        ActivityCollector.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
