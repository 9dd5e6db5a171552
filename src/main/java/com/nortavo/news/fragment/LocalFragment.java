/*
 * Shows a server-chosen web page in a WebView under a fixed title. loadDatas asks the server
 * through OkhttpUtil for a JSON reply, parseMainUrl reads its "url" member into the url field, and
 * the WebView loads that address. A WebChromeClient shows the progress bar until loading passes 90
 * percent. Page script can call back through the JavaScriptinterface object bound as "wxapp", and
 * both of its methods post their work to the handler field.
 */
package com.nortavo.news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortavo.news.R;
import com.nortavo.news.activity.NewsActivity;
import com.nortavo.news.base.BaseFragment;
import com.nortavo.news.constants.RequestFactory;
import com.nortavo.news.utils.Logger;
import com.nortavo.news.utils.OkhttpUtil;

public class LocalFragment extends BaseFragment {
    private WebView webview;
    private TextView title;
    private ProgressBar pg_progress;
    /**
     * Page address from the last reply that parsed; a failed reply leaves it as it was.
     */
    private String url;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; the
     * JavaScript callbacks rely on it to leave the WebView's calling thread before they touch
     * views or start activities.
     */
    private Handler handler = new Handler();

    @Override
    protected int contentView() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initViews(View rootView) {
        webview = rootView.findViewById(R.id.webview);
        title = rootView.findViewById(R.id.tv_title);
        pg_progress = rootView.findViewById(R.id.pg_progress);
        title.setText("本地生活");
        webview.getSettings().setJavaScriptEnabled(true);                                 //支持js脚本
        webview.getSettings().setLoadWithOverviewMode(true);                              //设置可以打开超大页面
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportZoom(false);                                      //不支持页面缩放
        webview.getSettings().setBuiltInZoomControls(false);                              //不显示缩放按钮
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);     //设置缓存
        // Each public @JavascriptInterface method of this inner object becomes callable from page
        // script as wxapp.<method>, for example wxapp.openurl(link).
        webview.addJavascriptInterface(new JavaScriptinterface(), "wxapp"); //切记：安卓添加一个对象给JavaScript使用，才能让网页使用JS来调用。webView操作JavaScript，“xxxx”是JavaScript的实例化对象名的名字，组合起来在页面中就可以操作了。
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webview.setWebViewClient(new WebViewClient());                                    //设置在哪个View打开网页
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d("webview progress: = " + newProgress);
                // newProgress runs from 0 to 100: at 45 the bar is visible, at 95 it is gone, so
                // the bar disappears slightly before the page finishes.
                if (newProgress <= 90) {
                    pg_progress.setVisibility(View.VISIBLE);
                } else {
                    pg_progress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void loadDatas() {
        getMainNewsUrl();
    }

    //获取本地生活 数据
    public void getMainNewsUrl(){
        // This local url is the request string handed to OkhttpUtil and shadows the field; the
        // field gets the page address only in parseMainUrl.
        String url = RequestFactory.getInstance().getMainUrl("nortavo");
        OkhttpUtil.getJSONBody("http://app.news-portal.example/index.php?g=App&m=Wxapi&a=local", url, new OkhttpUtil.OnDownDataCompletedListener() {
            @Override
            public void onResponse(String uri, String result) {
                Logger.d("首页本地生活: " + result);
                // The page loads only if this reply parses and yields a url.
                parseMainUrl(result);
            }

            @Override
            public void onFailure(String uri, String msg) {
                Logger.d("首页本地生活: " + msg);
                showMsg("网络连接失败, 请稍后重试");
            }
        });
    }

    /**
     * Null input is ignored silently; malformed JSON and a reply without a string "url" member
     * each show a message and return without loading anything.
     */
    private void parseMainUrl(String mString) {
        if (mString != null) {
            JsonElement resElement = null;
            try {
                //解析数据
                resElement = new JsonParser().parse(mString);
            } catch (Exception e) {
                e.printStackTrace();
                showMsg("服务器数据格式化异常");
                return;
            }
            try {
                // get returns null when the key is absent, so the exception from calling
                // getAsString on it is caught below instead of escaping.
                url = resElement.getAsJsonObject().get("url").getAsString();//获取新闻
            } catch (Exception e) {
                showMsg("服务器数据异常, 请稍后重试");
                e.printStackTrace();
                return;
            }
            if (url != null) {
                webview.loadUrl(url);
            }
        }
    }

    /**
     * 供JavaScript调用的java方法
     */
    public class JavaScriptinterface {

        @JavascriptInterface
        public void openurl(final String url) {
            Logger.d("openurl: = " + url);
            // The activity start is posted rather than run directly because this method is invoked
            // off the UI thread; the link travels to NewsActivity under the Bundle key web_url.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", url);
                    startActivity(NewsActivity.class, false, bundle);
                }
            });
        }
        @JavascriptInterface
        public void loadcomplete(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Guards against a callback that runs while the bar field is still unset.
                    if(pg_progress!=null)
                    pg_progress.setVisibility(View.GONE);
                }
            });
        }
    }
}
