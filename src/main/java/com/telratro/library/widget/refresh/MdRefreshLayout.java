/*
 * Sets defaults for SmartRefreshLayout: a layout with no header or footer of its own gets an
 * MdRefreshHeader and a plain ProgressBar spinner as footer. The creators are registered in a
 * static block, so they are set once when the class loads, before any constructor runs.
 */
package com.telratro.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;

public class MdRefreshLayout extends SmartRefreshLayout {

    static {
        setDefaultRefreshHeaderCreator((context, layout) -> new MdRefreshHeader(context));
        setDefaultRefreshFooterCreator((context, layout) -> new RefreshFooterWrapper(new ProgressBar(context)) {
            // Returning true reports the call as handled while leaving the spinner unchanged.
            @Override
            public boolean setNoMoreData(boolean noMoreData) {
                return true; // the spinner has no "no more data" look of its own
            }
        });
    }

    public MdRefreshLayout(Context context) {
        super(context);
    }

    public MdRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MdRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

}
