/*
 * A ScrollView subclass with no added behaviour, built only through the context-and-attributes
 * constructor that layout inflation uses.
 */
package com.prinodor.mmbang.hyyys.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SuperScrollView extends ScrollView {

    public SuperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
