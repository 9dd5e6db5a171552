/*
 * Builds the account screen: it switches between a login prompt and the user's avatar and name,
 * opens collection and about pages in NewsActivity, clears the cache and logs out. Login state
 * comes from AppUtils.isLogin and profile fields from SharePrefsUtil. The isLogin field records
 * that the profile views are already filled, so onResume refills them only once. Login runs
 * through event-bus callbacks: a "WXOauth" code goes to ServerNetUtil.wxAuthLogin, and a
 * "WX_User_Info" entity fills the views and then calls wxLogin. getMineUrl fetches collection_url,
 * and the collection row needs that value before it responds.
 */
package com.nortavo.news.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nortavo.news.R;
import com.nortavo.news.activity.NewsActivity;
import com.nortavo.news.base.BaseFragment;
import com.nortavo.news.bean.WXUserInfoEntity;
import com.nortavo.news.constants.RequestFactory;
import com.nortavo.news.utils.AppUtils;
import com.nortavo.news.utils.DataCleanManager;
import com.nortavo.news.utils.Logger;
import com.nortavo.news.utils.OkhttpUtil;
import com.nortavo.news.utils.ServerNetUtil;
import com.nortavo.news.utils.SharePrefsUtil;

import org.simple.eventbus.Subscriber;

public class MineFragment extends BaseFragment {

    private View tv_weixin_login;
    private View iv_weixin_login;
    private View rv_user_info;
    private View rv_weixin_login;
    private View rv_about;
    private View rv_my_collect;
    private View rv_my_review;
    private View rv_clean_cache;
    private View rv_out;
    public TextView tv_cache;
    private SimpleDraweeView sv_user_avatar;
    private TextView tv_user_name;
    /**
     * Set true when initViews or onResume finds a login, so onResume does not refill the profile
     * views on every resume.
     */
    private boolean isLogin = false;
    /**
     * Last cache size text from DataCleanManager, shown in tv_cache.
     */
    private String cache;
    /**
     * Null until getMineUrl's reply is parsed; until then taps on the collection row do nothing.
     */
    private String collection_url;

    @Override
    protected int contentView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews(View rootView) {
        iv_weixin_login = rootView.findViewById(R.id.iv_weixin_login);
        tv_weixin_login = rootView.findViewById(R.id.tv_weixin_login);
        rv_user_info = rootView.findViewById(R.id.rv_user_info);
        rv_weixin_login = rootView.findViewById(R.id.rv_weixin_login);
        tv_user_name = rootView.findViewById(R.id.tv_user_name);
        sv_user_avatar = rootView.findViewById(R.id.sv_user_avatar);
        rv_my_collect = rootView.findViewById(R.id.rv_my_collect);
        rv_my_review = rootView.findViewById(R.id.rv_my_review);
        rv_clean_cache = rootView.findViewById(R.id.rv_clean_cache);
        rv_about = rootView.findViewById(R.id.rv_about);
        rv_out = rootView.findViewById(R.id.rv_out);
        tv_cache = rootView.findViewById(R.id.tv_cache);

        // Three sections switch together: user info and logout show only when logged in, and the
        // login prompt shows only when not.
        if (AppUtils.isLogin()) {
            rv_user_info.setVisibility(View.VISIBLE);
            rv_weixin_login.setVisibility(View.GONE);
            rv_out.setVisibility(View.VISIBLE);
            isLogin = true;
        } else {
            rv_user_info.setVisibility(View.GONE);
            rv_weixin_login.setVisibility(View.VISIBLE);
            rv_out.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvents() {
        // The icon and the text start the same authorization; a code that comes back on the event
        // bus under tag WXOauth is handled by onWXOauth.
        iv_weixin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.weixinOauth();
            }
        });
        tv_weixin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.weixinOauth();
            }
        });

        rv_my_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collection_url != null) {
                    Bundle bundle = new Bundle();
                    // The stored unionid and a type marker are appended after '&' as extra query
                    // parameters.
                    bundle.putString("web_url", collection_url+"&type=android&unionid="+SharePrefsUtil.getInstance().getString("unionid"));
                    startActivity(NewsActivity.class, false, bundle);
                }
            }
        });

        rv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "http://app.news-portal.example/index.php?g=App&m=Appmy&a=aboutus&"+RequestFactory.getInstance().getKey("nortavo"));
                startActivity(NewsActivity.class, false, bundle);
            }
        });

        rv_clean_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is re-read after clearing instead of being set to zero, so whatever
                // remains is shown.
                DataCleanManager.clearAllCache(mContext);
                cache = DataCleanManager.getTotalCacheSize(mContext);
                tv_cache.setText(cache);
            }
        });

        rv_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout lowers the flag and blanks each stored profile field, then recreates the
                // activity so the views are rebuilt from the cleared state.
                SharePrefsUtil.getInstance().putBoolean("user_is_login", false);
                SharePrefsUtil.getInstance().putString("unionid", "");
                SharePrefsUtil.getInstance().putString("openid", "");
                SharePrefsUtil.getInstance().putString("nickname", "");
                SharePrefsUtil.getInstance().putString("headimgurl", "");
                SharePrefsUtil.getInstance().putString("access_token", "");
                getActivity().recreate();
            }
        });

    }

    @Override
    public void loadDatas() {
        // Profile views are filled only when logged in; the collection link is fetched either way.
        if (AppUtils.isLogin()) {
            sv_user_avatar.setImageURI(Uri.parse(SharePrefsUtil.getInstance().getString("headimgurl")));
            tv_user_name.setText(SharePrefsUtil.getInstance().getString("nickname"));
        }
        getMineUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles a login completed while the fragment was paused: stored profile data is shown
        // once, and isLogin prevents repeats. The cache size is refreshed on every resume.
        if (AppUtils.isLogin()&&!isLogin) {
            sv_user_avatar.setImageURI(Uri.parse(SharePrefsUtil.getInstance().getString("headimgurl")));
            tv_user_name.setText(SharePrefsUtil.getInstance().getString("nickname"));
            isLogin = true;
        }
        cache = DataCleanManager.getTotalCacheSize(mContext);
        tv_cache.setText(cache);
    }

    //获取 数据
    public void getMineUrl(){
        // getKey's result is the request string passed to OkhttpUtil.
        String url = RequestFactory.getInstance().getKey("nortavo");
        OkhttpUtil.getJSONBody("http://app.news-portal.example/index.php?g=App&m=Wxapi&a=my", url, new OkhttpUtil.OnDownDataCompletedListener() {
            @Override
            public void onResponse(String uri, String result) {
                Logger.d("我的: " + result);
                parseMainUrl(result);
            }

            @Override
            public void onFailure(String uri, String msg) {
                Logger.d("我的: " + msg);
                showMsg("网络连接失败, 请稍后重试");
            }
        });
    }

    /**
     * Null input is ignored; a parse failure or a missing collection_url member shows a message
     * and leaves any earlier collection_url unchanged.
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
                collection_url = resElement.getAsJsonObject().get("collection_url").getAsString();//获取url
            } catch (Exception e) {
                showMsg("服务器数据异常, 请稍后重试");
                e.printStackTrace();
            }
        }
    }
    //微信授权
    @Subscriber(tag = "WXOauth")
    public void onWXOauth(String code) {
        // The event bus delivers posts tagged WXOauth here while this fragment is registered, and
        // the code goes straight to ServerNetUtil.wxAuthLogin.
        ServerNetUtil.getInstance().wxAuthLogin(code);
    }
    //获取到用户信息
    @Subscriber(tag = "WX_User_Info")
    public void onWXUserInfo(WXUserInfoEntity mData) {
        // This switches to the logged-in layout, looks up the avatar and name again inside
        // rv_user_info and shows the received profile.
        rv_user_info.setVisibility(View.VISIBLE);
        rv_weixin_login.setVisibility(View.GONE);
        rv_out.setVisibility(View.VISIBLE);
        sv_user_avatar = rv_user_info.findViewById(R.id.sv_user_avatar);
        tv_user_name = rv_user_info.findViewById(R.id.tv_user_name);
        sv_user_avatar.setImageURI(Uri.parse(mData.getHeadimgurl()));
        tv_user_name.setText(mData.getNickname());
        // The token comes from preferences rather than from mData; the nickname, avatar URL and
        // unionid come from the received entity.
        ServerNetUtil.getInstance().wxLogin(SharePrefsUtil.getInstance().getString("access_token"),mData.getNickname(),mData.getHeadimgurl(),mData.getUnionid());
    }

}
