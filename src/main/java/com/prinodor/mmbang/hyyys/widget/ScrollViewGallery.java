/*
 * A Gallery subclass with no added behaviour, built only from a context and XML attributes.
 */
package com.prinodor.mmbang.hyyys.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class ScrollViewGallery extends Gallery {

    public ScrollViewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
