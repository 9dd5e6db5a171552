/*
 * Holds the three WeChat user-info fields the app reads. Gson fills them from matching JSON keys
 * and ignores the rest.
 */
package com.nortavo.news.bean;

/**
 * 微信用户信息（sns/userinfo 的应答，由 Gson 填充）
 */
public class WXUserInfoEntity {
    private String nickname;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
