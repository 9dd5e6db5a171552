/*
 * Shows a web page in a WebView and appends type=android and the unionid stored in preferences to
 * every same-host URL it loads. Page scripts call the JavaScriptinterface object registered as
 * wxapp to open links in a new instance of this activity, set the title, enable WeChat sharing,
 * request login or hide the progress bar. Those calls arrive on a WebView background thread, so
 * they post their UI work to the main handler. Login runs as a chain of EventBus events (WXOauth,
 * WX_User_Info, login_state) that call the server and finally reload the page. Back steps through
 * web history before closing the screen.
 */
package com.nortavo.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortavo.news.R;
import com.nortavo.news.base.BaseActivity;
import com.nortavo.news.bean.WXUserInfoEntity;
import com.nortavo.news.utils.AppUtils;
import com.nortavo.news.utils.Logger;
import com.nortavo.news.utils.ServerNetUtil;
import com.nortavo.news.utils.SharePrefsUtil;
import com.nortavo.news.utils.tools.WeixinShare;

import org.simple.eventbus.Subscriber;

/**
 * 资讯的新闻页面
 */
public class NewsActivity extends BaseActivity {

    private  View iv_back;
    private  WebView webview;
    private  TextView tv_title;
    private  View iv_share;
    private  ProgressBar pg_progress;
    private  Handler handler = new Handler();
    private String url;
    private View tv_close;
    /** 页面原始链接，加载时再拼接type和unionid参数*/
    private String source_url;
    /**
     * Share fields are null until the page calls setshare; the share button reads them.
     */
    private String share_url;
    private String share_title;
    private String share_description;

    @Override
    protected int contentView() {
        return R.layout.activity_news;
    }


    @Override
    protected void initViews() {
        webview = findViewById(R.id.webview);
        tv_title = findViewById(R.id.tv_title);
        iv_share = findViewById(R.id.iv_share);
        iv_back = findViewById(R.id.iv_back);
        tv_close = findViewById(R.id.tv_close);
        iv_back.setVisibility(View.VISIBLE);
        pg_progress = findViewById(R.id.pg_progress);

        //使用webview加载js页面
        webview.getSettings().setJavaScriptEnabled(true);
        //适应页面大小
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        //不支持缩放
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        //js交互接口
        webview.addJavascriptInterface(new JavaScriptinterface(),"wxapp");

        // LOAD_DEFAULT serves cached resources only while the HTTP cache headers allow it, and
        // otherwise fetches them from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String r_url) {
                iv_share.setVisibility(View.GONE);//进行新网址加载时要先让分享页面的图标消失
                //别的网站的链接不拼接type和unionid参数，交给webview自己加载
                if(!Uri.parse(source_url).getHost().equals(Uri.parse(r_url).getHost())){
                    return false;
                }
                // Same host: the raw link becomes the new base that later reloads build on, such
                // as the one after login. The parameters are then appended and the load is started
                // here, so returning true stops the WebView from loading the link without them.
                // For example, page?id=1 becomes page?id=1&type=android&unionid=<stored value>;
                // the appended text starts with &, so the base link must already hold a query
                // string.
                source_url = r_url;
                url = source_url+"&type=android&unionid="+ SharePrefsUtil.getInstance().getString("unionid","");

                view.loadUrl(url);
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is visible up to 90 percent and hidden above that; loadcomplete can hide
                // it sooner.
                if(newProgress<=90){
                    pg_progress.setVisibility(View.VISIBLE);
                }else{
                    pg_progress.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    protected void initEvents() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After going back, the close button appears so the user can leave the whole page
                // stack in one tap; with no history left, the WebView is destroyed before the
                // activity finishes.
                if(webview.canGoBack()){
                    webview.goBack();
                    tv_close.setVisibility(View.VISIBLE);
                }else{
                    webview.destroy();
                    finish();
                }
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without stepping through web history.
                finish();
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon becomes visible only through setshare and is hidden on every link
                // navigation, so a tap shares the values most recently stored by setshare.
                WeixinShare weixinShare = new WeixinShare(NewsActivity.this);
                weixinShare.forShareWeixin(share_title,share_description,share_url);
            }
        });
    }

    @Override
    protected void loadDatas(Intent intent) {
        // The parameters are appended before the null check, so when there is no web_url the text
        // "null&type=..." is built but never loaded.
        source_url = intent.getExtras().getString("web_url");
        url = source_url+"&type=android&unionid="+SharePrefsUtil.getInstance().getString("unionid","");
        if(source_url!=null){
            webview.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back with web history steps back and consumes the event. Back without history destroys
        // the WebView, finishes, and still passes the key to super. Any other key goes straight to
        // super.
        boolean flag =false;
        // 如果是返回键,返回上一层页面
        if((keyCode==KeyEvent.KEYCODE_BACK) && webview!=null && webview.canGoBack()){
            webview.goBack();
            tv_close.setVisibility(View.VISIBLE);
            flag =true;
        }
        else {
            if ((keyCode==KeyEvent.KEYCODE_BACK) && webview!=null){
                //销毁webview后关闭页面
                webview.destroy();
                finish();
            }
            flag= super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void showLoginDialog() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite a layout set earlier; if show fails,
        // the method returns and nothing is wired.
        final AlertDialog loginDialog = new AlertDialog.Builder(this).create();
        try{
            loginDialog.show();
        }catch(Exception e) {
            e.printStackTrace();
            return;
        }
        Window window = loginDialog.getWindow();
        // A transparent window background removes the default dialog frame behind the custom
        // layout.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_login);
        //关闭登录页面
        View iv_close = window.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.cancel();
            }
        });
        //微信登录
        View iv_wx_login = window.findViewById(R.id.iv_wx_login);
        iv_wx_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts WeChat authorization and closes the dialog without waiting for the
                // result.
                AppUtils.weixinOauth();
                loginDialog.cancel();
            }
        });
    }


    /**
    EventBus 事件处理
     */

    @Subscriber(tag = "WXOauth")
    public void onWXOauth(String code) {
        // Passes the OAuth code received on the WXOauth tag to the server's WeChat login call.
        ServerNetUtil.getInstance().wxAuthLogin(code);
    }

    @Subscriber(tag = "WX_User_Info")
    public void onWXUserInfo(WXUserInfoEntity infoEntity){
        // Combines the access_token already in preferences with the nickname, avatar URL and
        // unionid carried by the event.
        ServerNetUtil.getInstance().wxLogin(SharePrefsUtil.getInstance().getString("access_token"),
                                            infoEntity.getNickname(),infoEntity.getHeadimgurl(),
                                            infoEntity.getUnionid()
                                            );
    }

    @Subscriber(tag = "login_state")
    public void onlogin(boolean login_succ){
        // On success the page is rebuilt from source_url with unionid read from preferences again
        // at this point; without a source_url, the user is asked to reopen the page.
        if(login_succ){
            if(source_url!=null){
                url = source_url+"&type=android&unionid="+SharePrefsUtil.getInstance().getString("unionid","");
                webview.loadUrl(url);
            }else{
                showMsg("页面信息无效，请重新打开页面");
            }
        }else{
            showMsg("登录失败，请重试");
        }

    }


    /**
     * js交互类
     */
    public class JavaScriptinterface {
        /**
         * js---android  url有变动
         * @param r_url
         */
        @JavascriptInterface
        public void openurl(final String r_url){
            Logger.d("openurl: = "+r_url);
            // Posting moves startActivity onto the main thread; each link the page passes opens a
            // new NewsActivity with that link as web_url.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url",r_url);
                    startActivity(NewsActivity.class,false,bundle);
                }
            });
        }

        /**
         *  js---android 页面title
         * @param title
         */
        @JavascriptInterface
        public void settitle(final String title){
            // The inner post queues the title change one more pass of the main loop after the
            // outer runnable, and the text is set on the main thread either way.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setText(title);
                        }
                    });
                }
            });
        }

        /**
         *  js---android 分享功能
         * @param r_url       分享网页原链接
         * @param title     分享标题
         * @param description   分享描述
         */
        @JavascriptInterface
        public void setshare(String r_url ,String title,String description) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iv_share.setVisibility(View.VISIBLE);
                }
            });
            // These fields are assigned on the script's calling thread, while only the icon change
            // goes through the handler.
            share_url = r_url;
            share_title = title;
            share_description = description;
        }

        /**
         * 发起登录
         */
        @JavascriptInterface
        public void login(){
            // The dialog is built on the main thread, since window and view calls cannot run on
            // the WebView's background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog();
                }
            });
        }

        /**
         * 关闭进度条
         */
        @JavascriptInterface
        public void loadcomplete(){
            // Lets the page hide the bar before reported progress passes 90.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(pg_progress!=null){
                        pg_progress.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

}
