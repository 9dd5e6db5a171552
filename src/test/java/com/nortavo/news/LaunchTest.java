/*
 * Covers start-up. The splash countdown is tested with its three exits (timer, skip tap and back),
 * along with tab switching in MainActivity, the double-back exit, and the start picture that
 * reaches the next splash. Timers are advanced with idleFor on the looper clock, while server
 * answers are awaited in real time.
 */
package com.nortavo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nortavo.news.activity.MainActivity;
import com.nortavo.news.activity.SplashActivity;
import com.nortavo.news.utils.SharePrefsUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {
    private static final String START_PIC = "http://app.news-portal.example/data/start_pic.png";

    private static String splashPicture(SplashActivity splash) {
        // Relies on the Fresco controller's toString including the image URI.
        return ((SimpleDraweeView) splash.findViewById(R.id.sv_start_pic)).getController().toString();
    }

    @Test
    public void splashCountsDownThenOpensMainScreen() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        TextView countdown = splash.findViewById(R.id.tv_countdown);
        // Checked right after create, before the countdown has ticked.
        assertEquals("跳过 (3)", countdown.getText().toString());
        controller.start().resume().visible();
        // Expects the bundled splash_default drawable, given as a res: URI that ends in its
        // resource id.
        assertTrue(splashPicture(splash).contains("uri=res:/" + R.drawable.splash_default + ","));
        // The first tick is awaited in real time. The next 3.5 s on the looper clock then cover
        // the remaining ticks and the hand-over to MainActivity.
        await(() -> countdown.getText().toString().equals("跳过 (2)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.space_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.space_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tapping the countdown skips the wait and opens MainActivity at once.
        splash.findViewById(R.id.tv_countdown).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // After back and destruction, advancing past the whole countdown starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(nextStarted());
    }

    @Test
    public void tabsShowOneFragmentAndKeepTheOthers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment news = showTab(main, R.id.rb_news_expand, "news");
        assertFalse(news.isHidden());
        // The local tab's fragment is not created until its tab is first chosen.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("local"));
        Fragment local = showTab(main, R.id.rb_local_expand, "local");
        assertTrue(news.isHidden());
        assertFalse(local.isHidden());
        Fragment mine = showTab(main, R.id.rb_mine_expand, "mine");
        assertTrue(local.isHidden());
        assertFalse(mine.isHidden());
        // Returning to a tab reuses the same fragment instance.
        assertSame(news, showTab(main, R.id.rb_news_expand, "news"));
        assertFalse(news.isHidden());
        assertTrue(mine.isHidden());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Once 2000 ms have passed, the next press counts as a first press again. So only the
        // third press, made right after it, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void startPictureFromServerShowsOnNextSplash() throws Exception {
        // Starting MainActivity is enough to trigger the start-picture request. The test waits for
        // the saved URL, then checks that a new splash loads it.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> START_PIC.equals(SharePrefsUtil.getInstance().getString("start_pic")));
        assertTrue(splashPicture(Robolectric.buildActivity(SplashActivity.class).setup().get()).contains(START_PIC));
    }
}
