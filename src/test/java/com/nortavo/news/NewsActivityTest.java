package com.nortavo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortavo.news.activity.NewsActivity;
import com.nortavo.news.utils.SharePrefsUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NewsActivityTest extends AppTestBase {
    private static final String PAGE = "http://app.news-portal.example/index.php?g=App&m=News&a=show&id=1";

    private static NewsActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("web_url", url);
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    private static NewsActivity.JavaScriptinterface script(NewsActivity page) {
        return (NewsActivity.JavaScriptinterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("wxapp");
    }

    @Test
    public void pageAndFollowedLinksLoadWithTypeAndUnionid() {
        SharePrefsUtil.getInstance().putString("unionid", "u1");
        NewsActivity page = open(PAGE);
        WebView webview = page.findViewById(R.id.webview);
        assertEquals(PAGE + "&type=android&unionid=u1", shadowOf(webview).getLastLoadedUrl());
        script(page).setshare(PAGE, "t", "d");
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_share).getVisibility());
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, PAGE + "2"));
        assertEquals(PAGE + "2&type=android&unionid=u1", shadowOf(webview).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.iv_share).getVisibility());
        assertFalse(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://other.example/?a=1"));
        assertEquals(PAGE + "2&type=android&unionid=u1", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void scriptSetsTitleHidesProgressAndOpensPages() {
        NewsActivity page = open(PAGE);
        script(page).settitle("武鸣新闻");
        script(page).loadcomplete();
        script(page).openurl(PAGE + "3");
        idle();
        assertEquals("武鸣新闻", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.pg_progress).getVisibility());
        assertStarted(NewsActivity.class, PAGE + "3");
    }

    @Test
    public void scriptLoginShowsDialogThatClosesOrStartsWeChatLogin() {
        NewsActivity page = open(PAGE);
        script(page).login();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(wechatRequests.isEmpty());
        script(page).login();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.iv_wx_login).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) wechatRequests.get(0)).scope);
    }

    @Test
    public void backGoesBackInPageElseCloses() {
        NewsActivity page = open(PAGE);
        WebView webview = page.findViewById(R.id.webview);
        shadowOf(webview).pushEntryToHistory(PAGE);
        shadowOf(webview).pushEntryToHistory(PAGE + "2");
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_close).getVisibility());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        NewsActivity other = open(PAGE);
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        NewsActivity closed = open(PAGE);
        closed.findViewById(R.id.tv_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void shareSendsTheKeptPageToWeChat() {
        NewsActivity page = open(PAGE);
        script(page).setshare(PAGE, "标题", "描述");
        idle();
        page.findViewById(R.id.iv_share).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) wechatRequests.get(0);
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
    }
}
