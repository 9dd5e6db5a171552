/*
 * Sets up process-wide services once when the app process starts: the OkHttp client, private
 * shared preferences named after the package, the Fresco image pipeline with its own disk cache,
 * JPush, and the WeChat API. The instance also publishes itself through a static field, and msgApi
 * is kept on it for later use.
 */
package com.nortavo.news;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortavo.news.utils.FrescoUtil;
import com.nortavo.news.utils.OkhttpUtil;
import com.nortavo.news.utils.SharePrefsUtil;

public class TheApplication extends Application{

    public static TheApplication theApplication;
    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     * 用于发送消息到微信
     */
    public IWXAPI msgApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static reference already exists before any of the initializers
        // below run.
        theApplication = this;
        OkhttpUtil.initOkHttp();//初始化okhttp
        SharePrefsUtil.init(getApplicationContext(), getPackageName()+"_preference", Context.MODE_PRIVATE);//初始化偏好设置
        // Image disk cache sits in the app cache directory under imagecache and is capped at
        // 10*1024*1024 = 10,485,760 bytes (10 MB).
        DiskCacheConfig disCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(getCacheDir())
                .setBaseDirectoryName("imagecache")
                .setMaxCacheSize(10*1024*1024)
                .build();
        // Downsampling lets the pipeline decode images at a reduced size, instead of only
        // shrinking them after a full-size decode.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(disCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        FrescoUtil.initFresco(this,config);//初始化图片缓存

        //极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 将应用的appId注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
