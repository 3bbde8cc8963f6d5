/*
 * Base activity whose subclasses supply a layout id; onCreate inflates it and registers the
 * activity with ActivityCollector, and onDestroy unregisters it.
 */
package com.dalvanix.common.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvanix.common.ActivityCollector;

/**
 * Activity基类：设置布局，并登记到 ActivityCollector
 */
public abstract class CommonActivity extends AppCompatActivity {

    /**
     * Must return a valid layout resource, since onCreate passes it straight to setContentView.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
