/*
 * Base for the app's activities. onCreate sets the layout from contentView, registers with the
 * default EventBus, and then calls initViews, initEvents and loadDatas with the launching intent,
 * in that order. onDestroy unregisters.
 */
package com.nortavo.news.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.simple.eventbus.EventBus;

/**
 * 所有页面的基类：设置布局后依次调用 initViews、initEvents、loadDatas，并注册 EventBus
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that initViews can find its views.
        setContentView(contentView());
        EventBus.getDefault().register(this);
        initViews();
        initEvents();
        loadDatas(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering to an activity that
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract int contentView();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void loadDatas(Intent intent);

    public void startActivity(Class<?> cls, boolean finish) {
        startActivity(cls, finish, null);
    }

    public void startActivity(Class<?> cls, boolean finish, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // With finish true, the current activity closes right after starting the next one, so the
        // back key does not return to it.
        if (finish) {
            finish();
        }
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
