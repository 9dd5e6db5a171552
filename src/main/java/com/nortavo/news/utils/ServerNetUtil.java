/*
 * Runs the app's network flows through OkhttpUtil, each with a Listener subclass. The splash
 * picture URL is saved to preferences. WeChat login exchanges an authorization code for an access
 * token, saving it with the openid, then fetches user info and posts it on EventBus as
 * "WX_User_Info". wxLogin sends that data to the app server, saves the login when status is 1, and
 * posts the outcome as "login_state". Bodies that fail to parse or lack the expected fields go to
 * the Listener's logging.
 */
package com.nortavo.news.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortavo.news.bean.WXUserInfoEntity;
import com.nortavo.news.constants.RequestFactory;

import org.simple.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 与服务端、微信开放平台的交互
 */
public class ServerNetUtil {
    /**
     * Each action name is appended directly after "a=", such as "startpic" or "login".
     */
    private static final String SERVER_URL = "http://app.news-portal.example/index.php?g=App&m=Wxapi&a=";
    private static final String WX_API_URL = "http://api.weixin.qq.com/sns/";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static ServerNetUtil instance;

    public static synchronized ServerNetUtil getInstance() {
        if (instance == null) {
            instance = new ServerNetUtil();
        }
        return instance;
    }

    /** 获取启动页广告图，保存为 start_pic，下次启动时显示 */
    public void getStartPic() {
        OkhttpUtil.getJSONBody(SERVER_URL + "startpic", RequestFactory.getInstance().getKey("nortavo"), new Listener() {
            @Override
            public void onResponse(String uri, String result) {
                JsonObject json = parse(result);
                // Any other body, including invalid JSON, is logged and leaves the stored picture
                // unchanged.
                if (json != null && json.has("pic")) {
                    SharePrefsUtil.getInstance().putString("start_pic", json.get("pic").getAsString());
                } else {
                    super.onResponse(uri, result);
                }
            }
        });
    }

    /** 用微信授权的 code 换取 access_token，再获取用户信息，以 "WX_User_Info" 发出 */
    public void wxAuthLogin(String code) {
        // The code is URL-encoded. This request passes no params, so OkhttpUtil appends no "&".
        String url = WX_API_URL + "oauth2/access_token?appid=" + WX_APP_ID + "&secret=" + WX_APP_SECRET
                + "&code=" + encode(code) + "&grant_type=authorization_code";
        OkhttpUtil.getJSONBody(url, null, new Listener() {
            @Override
            public void onResponse(String uri, String result) {
                JsonObject json = parse(result);
                if (json == null || !json.has("access_token")) {
                    super.onResponse(uri, result);
                    return;
                }
                String accessToken = json.get("access_token").getAsString();
                String openid = json.get("openid").getAsString();
                // Both values are persisted before the user-info request starts.
                SharePrefsUtil.getInstance().putString("access_token", accessToken);
                SharePrefsUtil.getInstance().putString("openid", openid);
                getUserInfo(accessToken, openid);
            }
        });
    }

    private void getUserInfo(String accessToken, String openid) {
        String url = WX_API_URL + "userinfo?access_token=" + encode(accessToken) + "&openid=" + encode(openid);
        OkhttpUtil.getJSONBody(url, null, new Listener() {
            @Override
            public void onResponse(String uri, String result) {
                JsonObject json = parse(result);
                if (json == null || !json.has("unionid")) {
                    super.onResponse(uri, result);
                    return;
                }
                // Gson copies nickname, headimgurl and unionid into the entity. The post is made
                // on the main thread, where this callback runs.
                EventBus.getDefault().post(new Gson().fromJson(json, WXUserInfoEntity.class), "WX_User_Info");
            }
        });
    }

    /** 登录服务端，成功后保存登录信息；以 "login_state" 发出结果 */
    public void wxLogin(String accessToken, final String nickname, final String headimgurl, final String unionid) {
        // Every value is URL-encoded and a null one is sent empty; for example, a nickname "a b"
        // goes out as "nickname=a+b".
        String params = RequestFactory.getInstance().getKey("nortavo") + "&access_token=" + encode(accessToken)
                + "&nickname=" + encode(nickname) + "&headimgurl=" + encode(headimgurl) + "&unionid=" + encode(unionid);
        OkhttpUtil.getJSONBody(SERVER_URL + "login", params, new Listener() {
            @Override
            public void onResponse(String uri, String result) {
                JsonObject json = parse(result);
                // Only a JSON object whose "status" equals 1 counts as success. Anything else goes
                // through super.onResponse, which calls the onFailure below, so a refused login
                // also posts false.
                if (json == null || !json.has("status") || json.get("status").getAsInt() != 1) {
                    super.onResponse(uri, result);
                    return;
                }
                SharePrefsUtil.getInstance().putBoolean("user_is_login", true);
                SharePrefsUtil.getInstance().putString("unionid", unionid);
                SharePrefsUtil.getInstance().putString("nickname", nickname);
                SharePrefsUtil.getInstance().putString("headimgurl", headimgurl);
                EventBus.getDefault().post(true, "login_state");
            }

            @Override
            public void onFailure(String uri, String msg) {
                // This covers network errors, non-2xx statuses and bodies rejected through the
                // base onResponse. The message is logged first, then false is posted.
                super.onFailure(uri, msg);
                EventBus.getDefault().post(false, "login_state");
            }
        });
    }

    private static JsonObject parse(String result) {
        try {
            // Malformed text, a non-object value such as an array, or null input all end up as
            // null.
            return new JsonParser().parse(result).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string. UTF-8 is a charset every Java platform supports, so
            // the catch only rethrows the checked exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 未被接受的应答与请求失败都记入日志 */
    private static class Listener implements OkhttpUtil.OnDownDataCompletedListener {
        @Override
        public void onResponse(String uri, String result) {
            // Forwarding to onFailure lets subclasses reject a body with super.onResponse. Any
            // override of onFailure then sees those rejections too.
            onFailure(uri, result);
        }

        @Override
        public void onFailure(String uri, String msg) {
            Logger.d(uri + ": " + msg);
        }
    }
}
