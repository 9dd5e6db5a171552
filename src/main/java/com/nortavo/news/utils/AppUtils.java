/*
 * Static helpers for the saved login flag and for starting WeChat authorization.
 */
package com.nortavo.news.utils;

import com.nortavo.news.TheApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class AppUtils {

    public static boolean isLogin() {
        // ServerNetUtil.wxLogin writes this flag as true once the server accepts a login; a
        // missing key reads as logged out.
        return SharePrefsUtil.getInstance().getBoolean("user_is_login", false);
    }

    /** 发起微信授权登录，微信的应答由 wxapi.WXEntryActivity 接收 */
    public static void weixinOauth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        TheApplication.theApplication.msgApi.sendReq(req);
    }
}
