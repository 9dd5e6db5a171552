/*
 * Shares a web page link into a WeChat chat. It wraps the URL, title and description in a media
 * message and sends it through the application's shared WeChat API object.
 */
package com.nortavo.news.utils.tools;

import android.app.Activity;

import com.nortavo.news.TheApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 分享网页到微信
 */
public class WeixinShare {
    private final Activity activity;

    public WeixinShare(Activity activity) {
        this.activity = activity;
    }

    public void forShareWeixin(String title, String description, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id joins the package name, ".webpage" and the current time in
        // milliseconds, so two shares get different ids unless made in the same millisecond.
        req.transaction = activity.getPackageName() + ".webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends to a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        TheApplication.theApplication.msgApi.sendReq(req);
    }
}
