/*
 * Exercises WeChat login end to end. The test records the auth request and plays WeChat's reply
 * into WXEntryActivity, and the app's token, user-info and server-login requests then run against
 * the local server. It checks the mine tab, the saved preferences, an open article reloading with
 * the unionid, the toast for a refused login, and logout.
 */
package com.nortavo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortavo.news.activity.MainActivity;
import com.nortavo.news.activity.NewsActivity;
import com.nortavo.news.utils.AppUtils;
import com.nortavo.news.utils.ServerNetUtil;
import com.nortavo.news.utils.SharePrefsUtil;
import com.nortavo.news.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /** Plays the WeChat app: its answer to an auth request goes to wxapi.WXEntryActivity. */
    private static void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // 0 is BaseResp.ErrCode.ERR_OK, the only code WXEntryActivity forwards.
        resp.errCode = 0;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.nortavo.news";
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send started an activity intent aimed at the target package and class; Robolectric
        // recorded it instead of launching it.
        Intent answer = nextStarted();
        // create runs onCreate, which passes the intent to handleIntent so the code is posted as
        // "WXOauth".
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    private static String saved(String key) {
        return SharePrefsUtil.getInstance().getString(key);
    }

    @Test
    public void weChatLoginFromMineTabShowsUserAndSavesLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = showTab(main, R.id.rb_mine_expand, "mine").getView();
        mine.findViewById(R.id.tv_weixin_login).performClick();
        // The first recorded request is the authorization request sent by the login tap.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) wechatRequests.get(0)).scope);
        wechatAnswers("c9");
        // isLogin becomes true only at the end of the chain: token, then user info, then a server
        // login returning status 1.
        await(AppUtils::isLogin);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rv_user_info).getVisibility());
        // The local server derives "用户c9", "uo_c9" and "t_c9" from the code "c9".
        assertEquals("用户c9", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.rv_weixin_login).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rv_out).getVisibility());
        assertEquals("uo_c9", saved("unionid"));
        assertEquals("t_c9", saved("access_token"));
    }

    @Test
    public void openArticleReloadsWithUnionidOnLoginAndToastsRefusal() throws Exception {
        String page = "http://app.news-portal.example/index.php?g=App&m=News&a=show&id=5";
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("web_url", page)).setup().get();
        WebView webview = news.findViewById(R.id.webview);
        wechatAnswers("c10");
        // After login, the article reloads its original URL with "&type=android&unionid=uo_c10"
        // appended.
        await(() -> (page + "&type=android&unionid=uo_c10").equals(shadowOf(webview).getLastLoadedUrl()));
        // The server refuses a token it never issued, so wxLogin posts false to "login_state" and
        // the app shows this toast.
        ServerNetUtil.getInstance().wxLogin("t_never_issued", "n", "h", "u");
        await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutClearsLoginAndShowsLoginPanel() throws Exception {
        // The test starts as a logged-in user by writing the preferences directly.
        SharePrefsUtil.getInstance().putBoolean("user_is_login", true);
        SharePrefsUtil.getInstance().putString("unionid", "u7");
        SharePrefsUtil.getInstance().putString("nickname", "阿明");
        SharePrefsUtil.getInstance().putString("access_token", "t7");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View mine = showTab(controller.get(), R.id.rb_mine_expand, "mine").getView();
        assertEquals("阿明", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
        mine.findViewById(R.id.rv_out).performClick();
        idle();
        assertFalse(AppUtils.isLogin());
        // Each missing key reads as "", so an empty concatenation means all three values are gone
        // or empty.
        assertEquals("", saved("unionid") + saved("nickname") + saved("access_token"));
        mine = controller.get().getSupportFragmentManager().findFragmentByTag("mine").getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rv_weixin_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rv_user_info).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rv_out).getVisibility());
    }
}
