package com.prinodor.mmbang.hyyys.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SuperScrollView extends ScrollView {

    public SuperScrollView(Context context) {
        super(context);
    }

    public SuperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
