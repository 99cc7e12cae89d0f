/*
 * Hands out one shared ApiCore, created from the given Context, with a request URL set through
 * ajax.
 */
package com.telratro.library.net;

import android.content.Context;

/**
 * 网络请求核心服务
 */
public class ApiService {
    private ApiCore queryNetwork;
    private Context context;

    public ApiService(Context context) {
        this.context = context;
        queryNetwork = new ApiCore(context);
    }

    /**
     * @return ApiCore 返回默认实例
     */
    public ApiCore ajax(String url) {
        // Every call goes to the single ApiCore built in the constructor, so successive calls
        // share that instance's state.
        return queryNetwork.setUrl(url);
    }

    public Context getContext() {
        return context;
    }
}
