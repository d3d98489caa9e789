/*
 * Builds one result row by inflating its layout into this LinearLayout, then shows the given text
 * and one of two images chosen by isMyRight.
 */
package ru.prilevex.composers_quiz_free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ResultMark extends LinearLayout {
    public ResultMark(String text, boolean isMyRight, Context context){
        this(text,isMyRight,context,null,0);
    }

    public ResultMark(String text, boolean isMyRight, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating into this view attaches the layout's children, so the lookups below find them.
        inflate(context, R.layout.otmetka, this);
        ((TextView)findViewById(R.id.kto)).setText(text);
        ((ImageView)findViewById(R.id.cto)).setImageResource(isMyRight ? R.drawable.verno : R.drawable.oshib);
    }
}
