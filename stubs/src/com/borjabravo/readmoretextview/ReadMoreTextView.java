/*
 * Stand-in for ReadMoreTextView (com.borjabravo:readmoretextview), which no registry serves:
 * a plain TextView that shows the whole text.
 */
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
