/*
 * Splash screen that shows a server start picture cached in preferences, or a bundled default,
 * under a tappable countdown label. A Timer ticks once per second and posts each label update to
 * the main handler. Separately, a delayed runnable opens MainActivity after 3.5 seconds. Tapping
 * the label removes that runnable and opens the main screen at once, and onDestroy removes it too,
 * so leaving the splash early opens nothing.
 */
package com.nortavo.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nortavo.news.R;
import com.nortavo.news.base.BaseActivity;
import com.nortavo.news.utils.SharePrefsUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName:   SplashActivity
 * @Description: app启动页
 */
public class SplashActivity extends BaseActivity {
	/**
	 * 3500 ms falls half a second after the countdown's last visible tick at 3000 ms, so the label
	 * shows 0 briefly before the switch.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3500;
	private int countdown;
	private Timer timer;
    private TextView tv_countdown;
    private SimpleDraweeView sv_start_pic;
    private Handler handler = new Handler();
	private Runnable openMain;

    @Override
    protected int contentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        tv_countdown = findViewById(R.id.tv_countdown);
        sv_start_pic = findViewById(R.id.sv_start_pic);
    }

    @Override
    protected void initEvents() {
        countdown = 3;
        tv_countdown.setText("跳过 ("+countdown+")");
        //显示服务端广告图
        String img_url = SharePrefsUtil.getInstance().getString("start_pic","");
        // An empty string means no start picture is stored; the fallback builds a res: URI from
        // the drawable's resource id, which Fresco loads as a local resource.
        if(!"".equals(img_url)){
            sv_start_pic.setImageURI(Uri.parse(img_url));
        }else{
            sv_start_pic.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.splash_default)).build());
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: ticks at 1 s, 2 s and 3 s take the label from 3 to 2 to 1 to 0,
                        // and the tick at 4 s finds 0 and cancels the timer; the Timer runs on its
                        // own thread, hence the post.
                        if(countdown>0){
                            countdown--;
                            tv_countdown.setText("跳过 ("+countdown+")");
                        }else{
                            timer.cancel();
                        }
                    }
                });
            }
        },1000,1000);
        openMain = new Runnable() {
            @Override
            public void run() {
                startActivity(MainActivity.class, true);
                overridePendingTransition(R.anim.space_in,R.anim.space_out);
            }
        };
        handler.postDelayed(openMain, SPLASH_DELAY_MILLIS);
        //点击跳过，直接进入app首页
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the delayed runnable first keeps MainActivity from being started a
                // second time when the delay ends.
                handler.removeCallbacks(openMain);
                startActivity(MainActivity.class,true);
            }
        });
    }

    @Override
    protected void loadDatas(Intent intent) {

    }

    @Override
    protected void onDestroy() {
        //提前退出启动页时不再打开首页
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }

}
