package com.telratro.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MdRefreshLayout extends SmartRefreshLayout {

    static {
        setDefaultRefreshHeaderCreator((context, layout) -> new MdRefreshHeader(context));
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
