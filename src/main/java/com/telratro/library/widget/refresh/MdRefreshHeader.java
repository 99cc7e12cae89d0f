/*
 * Material-style pull-down header for SmartRefreshLayout: it inflates its own layout and has the
 * refresh kernel paint its background. The color can be set before or after the kernel is
 * attached. setPrimaryColor pushes it at once only when a kernel exists, and onInitialized pushes
 * the stored color later. Setters return the generic type T so subclasses can chain calls.
 */
package com.telratro.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.telratro.musicdownloader.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * description ： material style refresh header
 */
public class MdRefreshHeader<T extends MdRefreshHeader> extends SimpleComponent implements RefreshHeader {

    /**
     * Color given to the kernel in onInitialized; it stays 0 until setPrimaryColor is called.
     */
    protected int mBackgroundColor;
    protected RefreshKernel mRefreshKernel;

    private Context mContext;
    protected Integer mPrimaryColor;

    public MdRefreshHeader(Context context) {
        this(context, null);
    }

    public MdRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MdRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Translate makes the header move along with the content instead of staying fixed behind
        // it.
        mSpinnerStyle = SpinnerStyle.Translate;
        LayoutInflater.from(mContext).inflate(R.layout.pull_down_header, this);
    }

    /**
     * @param primaryColor primary color
     */
    public T setPrimaryColor(int primaryColor) {
        mBackgroundColor = mPrimaryColor = primaryColor;
        if (mRefreshKernel != null) {
            mRefreshKernel.requestDrawBackgroundFor(this, mPrimaryColor);
        }
        return self();
    }

    public T setSpinnerStyle(SpinnerStyle mode) {
        this.mSpinnerStyle = mode;
        return self();
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        mRefreshKernel = kernel;
        mRefreshKernel.requestDrawBackgroundFor(this, mBackgroundColor);
    }

    /**
     * Unchecked cast; it is correct only when T is this object's own class or a supertype of it.
     */
    protected T self() {
        return (T) this;
    }
}
