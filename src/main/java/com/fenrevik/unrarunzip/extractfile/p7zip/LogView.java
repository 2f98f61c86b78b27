/*
 * A vertically scrolling view whose single child is a TextView that spans the full width and grows
 * with its text; all three constructors build that child the same way.
 */
package com.fenrevik.unrarunzip.extractfile.p7zip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class LogView extends ScrollView {
	private TextView textView;
    public LogView(Context context) {
        super(context);
        initView(context);
    }

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    	textView = new TextView(context);
        // A ScrollView may hold only one direct child, so this must remain its only addView.
        addView(textView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
}
