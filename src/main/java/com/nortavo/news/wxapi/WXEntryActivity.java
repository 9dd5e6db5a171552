/*
 * Receives WeChat's replies. onCreate hands the launching intent to the shared WeChat API, which
 * calls back onReq or onResp, and the activity then finishes so no screen of its own remains.
 */
package com.nortavo.news.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.nortavo.news.TheApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.simple.eventbus.EventBus;

/**
 * 微信的应答入口：授权成功时以 "WXOauth" 发出 code
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApplication.theApplication.msgApi.handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only successful authorization responses are forwarded; cancelled or denied ones and
        // share results are dropped.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(((SendAuth.Resp) resp).code, "WXOauth");
        }
    }
}
