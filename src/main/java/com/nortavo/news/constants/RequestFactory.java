/*
 * Lazily created singleton that builds query parameters for server requests. getKey("nortavo")
 * yields "key=nortavo", and getMainUrl returns that same string.
 */
package com.nortavo.news.constants;

/**
 * 服务端请求携带的参数
 */
public class RequestFactory {
    private static RequestFactory instance;

    public static synchronized RequestFactory getInstance() {
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }

    /** 应用标识参数，拼接在请求地址的 "&" 之后 */
    public String getKey(String name) {
        return "key=" + name;
    }

    /** 首页类请求的参数 */
    public String getMainUrl(String name) {
        return getKey(name);
    }
}
