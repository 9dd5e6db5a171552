/*
 * Base for the app's fragments. onCreateView inflates contentView, registers with the default
 * EventBus, and runs initViews on the new root, then initEvents and loadDatas. onDestroyView
 * unregisters. The context captured in onAttach backs the startActivity and showMsg helpers.
 */
package com.nortavo.news.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.simple.eventbus.EventBus;

/**
 * 所有Fragment的基类：加载布局后依次调用 initViews、initEvents、loadDatas，并注册 EventBus
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach. It is null until the fragment is first attached, so startActivity and
     * showMsg need an attached fragment.
     */
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters; the
        // fragment manager adds the returned view itself.
        View rootView = inflater.inflate(contentView(), container, false);
        // Registration follows the view, not the fragment: it is undone in onDestroyView and done
        // again each time the view is recreated.
        EventBus.getDefault().register(this);
        initViews(rootView);
        initEvents();
        loadDatas();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    protected abstract int contentView();

    protected abstract void initViews(View rootView);

    protected abstract void initEvents();

    public abstract void loadDatas();

    public void startActivity(Class<?> cls, boolean finish, Bundle extras) {
        Intent intent = new Intent(mContext, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finish) {
            // This closes the host activity, not only this fragment.
            getActivity().finish();
        }
    }

    public void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
