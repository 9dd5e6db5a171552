/*
 * Shared setup for the app tests. It provides one local HTTP server per JVM reached through the
 * standard proxy properties, a recorder around the application's WeChat API, and helpers that
 * drive the main looper and inspect started activities. Network answers come back on real threads,
 * so await mixes short real sleeps with looper idling.
 */
package com.nortavo.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NewsPortalServer;

/** Runs the app under Robolectric with the stand-in server in stubs/ as its HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SERVER_PAGE = "http://app.news-portal.example/index.php?g=App&key=nortavo";
    static int serverPort;
    /** What the app sends to WeChat through TheApplication.theApplication.msgApi. */
    final List<BaseReq> wechatRequests = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // serverPort is static, so the server starts only once and later test classes reuse it.
        // Port 0 lets the system choose a free port.
        if (serverPort == 0) {
            serverPort = NewsPortalServer.start(0).getAddress().getPort();
        }
        useProxy(serverPort);
    }

    static void useProxy(int port) {
        // Java's default ProxySelector, which OkHttp uses unless configured otherwise, honours
        // these properties for plain http URLs. Requests to both the app server and
        // api.weixin.qq.com therefore reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Before
    public void recordWechatRequests() {
        final IWXAPI sdk = TheApplication.theApplication.msgApi;
        // The previous instance is kept and every call is forwarded to it; the proxy only adds the
        // recording of sendReq arguments.
        TheApplication.theApplication.msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        wechatRequests.add((BaseReq) args[0]);
                    }
                    return method.invoke(sdk, args);
                });
    }

    /** Runs the main looper until done holds; answers from the server arrive in real time. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The wait fails the test after five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep lets OkHttp worker threads post their results before the next idle.
            Thread.sleep(10);
        }
    }

    static void idle() {
        // idle runs tasks that are already due without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment showTab(FragmentActivity main, int tab, String tag) {
        ((RadioGroup) main.findViewById(R.id.rg_bottom_main)).check(tab);
        // Idling lets the tab change's fragment transaction take effect before the lookup by tag.
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertStarted(Class<? extends Activity> type, String webUrl) {
        Intent intent = nextStarted();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        org.junit.Assert.assertEquals(webUrl, intent.getStringExtra("web_url"));
    }
}
