/*
 * Holds a Context and a URL; setUrl returns this so calls can be chained.
 */
package com.telratro.library.net;

import android.content.Context;

public class ApiCore {
    private Context context;
    private String url;

    public ApiCore(Context context) {
        this.context = context;
    }

    public ApiCore setUrl(String url) {
        this.url = url;
        return this;
    }
}
