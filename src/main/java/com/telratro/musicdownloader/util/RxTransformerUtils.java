/*
 * A transformer that subscribes upstream on the io scheduler and delivers each emission on the
 * Android main thread.
 */
package com.telratro.musicdownloader.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxTransformerUtils {

    /**
     * 子线程执行，主线程回调
     */
    public static <T> ObservableTransformer<T, T> observable2Main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
