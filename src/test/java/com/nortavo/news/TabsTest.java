package com.nortavo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortavo.news.activity.MainActivity;
import com.nortavo.news.activity.NewsActivity;
import com.nortavo.news.fragment.NewsFragment;
import com.nortavo.news.utils.SharePrefsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTestBase {

    private static void awaitPage(Fragment tab, String title, String url) throws InterruptedException {
        assertEquals(title, ((TextView) tab.getView().findViewById(R.id.tv_title)).getText().toString());
        WebView webview = tab.getView().findViewById(R.id.webview);
        await(() -> url.equals(shadowOf(webview).getLastLoadedUrl()));
    }

    @Test
    public void headlinesTabLoadsServedPageAndItsScriptOpensArticles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("news");
        awaitPage(news, "武鸣头条", SERVER_PAGE + "&m=Portal&a=index");
        NewsFragment.JavaScriptinterface page = (NewsFragment.JavaScriptinterface)
                shadowOf((WebView) news.getView().findViewById(R.id.webview)).getJavascriptInterface("wxapp");
        page.openurl("http://app.news-portal.example/article?id=7");
        page.loadcomplete();
        idle();
        assertStarted(NewsActivity.class, "http://app.news-portal.example/article?id=7");
        assertEquals(View.GONE, news.getView().findViewById(R.id.pg_progress).getVisibility());
    }

    @Test
    public void localTabLoadsItsOwnServedPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitPage(showTab(main, R.id.rb_local_expand, "local"), "本地生活", SERVER_PAGE + "&m=Portal&a=local");
    }

    @Test
    public void answersThatAreNotPagesAreToasted() throws Exception {
        String[] answer = {"<html>busy</html>"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        useProxy(server.getAddress().getPort());
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> "服务器数据格式化异常".equals(ShadowToast.getTextOfLatestToast()));
            answer[0] = "{\"status\":0}";
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> "服务器数据异常, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop(0);
            useProxy(serverPort);
        }
    }

    @Test
    public void mineTabOpensServedCollectionAndAboutPage() throws Exception {
        SharePrefsUtil.getInstance().putString("unionid", "u9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = showTab(main, R.id.rb_mine_expand, "mine").getView();
        await(() -> mine.findViewById(R.id.rv_my_collect).performClick() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertStarted(NewsActivity.class, SERVER_PAGE + "&m=Appmy&a=collection&type=android&unionid=u9");
        mine.findViewById(R.id.rv_about).performClick();
        assertStarted(NewsActivity.class, "http://app.news-portal.example/index.php?g=App&m=Appmy&a=aboutus&key=nortavo");
    }

    @Test
    public void cleanCacheEmptiesCacheAndShowsNewSize() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = showTab(main, R.id.rb_mine_expand, "mine").getView();
        TextView size = mine.findViewById(R.id.tv_cache);
        assertEquals("2KB", size.getText().toString());
        mine.findViewById(R.id.rv_clean_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("0B", size.getText().toString());
    }
}
