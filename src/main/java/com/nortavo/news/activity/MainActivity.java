/*
 * Main screen with three bottom tabs that switch NewsFragment, LocalFragment and MineFragment
 * inside one container. A RadioGroup check change calls changeFragmentByIndex, which creates a
 * tab's fragment the first time that tab is selected. Later selections hide every existing
 * fragment and show only the chosen one, all in a single transaction. On load it selects the news
 * tab and asks the server for the startup picture. The back key is intercepted, so the app only
 * finishes after two presses within two seconds.
 */
package com.nortavo.news.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nortavo.news.R;
import com.nortavo.news.base.BaseActivity;
import com.nortavo.news.fragment.LocalFragment;
import com.nortavo.news.fragment.MineFragment;
import com.nortavo.news.fragment.NewsFragment;
import com.nortavo.news.utils.ServerNetUtil;

/**
 * @ClassName:   MainActivity
 * @Description: APP的主UI
 */
public class MainActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares it; it is true only during the two-second
     * window after a first back press.
     */
    private static boolean isExit = false;// 双击返回键退出程序的状态标志
    private NewsFragment mNewsFragment;
    private LocalFragment mLocalFragment;
    private MineFragment mMineFragment;
    private FragmentManager mFragmentManager;
    private RadioGroup mRg_bottom;
    /**
     * Reassigned on every tab change, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;//Framgent的事务处理


    @Override
    protected int contentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        mRg_bottom = findViewById(R.id.rg_bottom_main);//底部的tab选项
    }

    @Override
    protected void initEvents() {
        mFragmentManager = getSupportFragmentManager();//Fragment的管理器
        mRg_bottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 选择改变
                changeFragmentByIndex(checkedId);
            }
        });
    }

    @Override
    protected void loadDatas(Intent intent) {
        // If initEvents has already registered the listener, this check fires it and switches to
        // the news fragment.
        mRg_bottom.check(R.id.rb_news_expand);//默认初次打开app显示新闻tab为选中
        // If the listener already ran, this second call finds the news fragment created, so it
        // only hides it and shows it again.
        changeFragmentByIndex(R.id.rb_news_expand);//初始化第一个默认选中的FrameLayout

        //请求服务端app广告
        ServerNetUtil.getInstance().getStartPic();

    }

    /**
     * 根据选中的tab切换显示的Fragment
     */
    private void changeFragmentByIndex(int index) {
        // A fresh transaction is begun for every switch; hiding all fragments first means only the
        // chosen one is visible after commit.
        transaction = mFragmentManager.beginTransaction();
        //在把事务添加到容器内得新添Fragment之前先去隐藏掉已经显示的Fragment
        hideFragments(transaction);

        // Fragments are created once and afterwards only hidden or shown, so their views and state
        // survive tab switches; an id that matches no case leaves every fragment hidden.
        switch (index) {
            case R.id.rb_news_expand:
                if (mNewsFragment == null) {
                    // 实例化Fragment
                    mNewsFragment = new NewsFragment();
                    // 添加一个Fragment
                    transaction.add(R.id.fl_main_expand, mNewsFragment, "news");
                } else {
                    // 该Fragment已经存在了，直接显示
                    transaction.show(mNewsFragment);
                }

                break;
            case R.id.rb_local_expand:
                if (mLocalFragment == null) {
                    // 实例化Fragment
                    mLocalFragment = new LocalFragment();
                    transaction.add(R.id.fl_main_expand, mLocalFragment, "local");
                } else {
                    // 该Fragment已经存在了，直接显示
                    transaction.show(mLocalFragment);
                }
                break;
            case R.id.rb_mine_expand:
                if (mMineFragment == null) {
                    // 实例化Fragment
                    mMineFragment = new MineFragment();
                    transaction.add(R.id.fl_main_expand, mMineFragment, "mine");
                } else {
                    transaction.show(mMineFragment);
                }

                break;
        }
        // 事务一定要提交，否则没有效果
        transaction.commit();
    }

    /**
     * 用于隐藏Fragement的
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Null checks skip tabs that were never opened; hide keeps a fragment attached rather than
        // removing it.
        if (mNewsFragment != null) {
            transaction.hide(mNewsFragment);
        }
        if (mLocalFragment != null) {
            transaction.hide(mLocalFragment);
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //不退出，进行判断是否双击后退出
            exit();
            // Back never reaches super.onKeyDown, so the default back handling does not run and
            // exit() alone decides whether to finish.
            flag = false;
        } else {
            // 如果不是back键正常响应
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    //双击back退出
    Handler handler = new Handler();

    /**
     * Example: presses at 0 ms and 1500 ms finish the activity, while presses at 0 ms and 2500 ms
     * only show the toast twice, because the reset posted at the first press has already cleared
     * the flag.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }


}
