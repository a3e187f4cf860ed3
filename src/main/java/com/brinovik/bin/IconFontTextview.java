package com.brinovik.bin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView used as an icon button; its layout gives it a word to show.
 */
public class IconFontTextview extends TextView {

    public IconFontTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
