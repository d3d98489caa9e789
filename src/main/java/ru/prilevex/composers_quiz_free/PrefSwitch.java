/*
 * Provides a switch bound to one boolean activity preference, whose key also names its label
 * string resource and is used as its view tag. The constructor styles the switch through
 * ThemeHelper and restores the stored state, which defaults to checked. After prefs is set, each
 * setChecked writes the state back, and a newly set listener is called at once with the current
 * state.
 */
package ru.prilevex.composers_quiz_free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

class PrefSwitch extends SwitchCompat {
    Context context;
    Resources resources;
    String prefKey;
    private SharedPreferences prefs;

    public PrefSwitch(String key, Context context){
        this(key,context,null);
    }

    public PrefSwitch(String key, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = context.getResources();
        prefKey = key;
        setTag(key);
        setTextColor(ThemeHelper.getTextColor(this.context));
        setText(resources.getIdentifier(prefKey, "string", context.getPackageName()));
        setMinimumHeight(resources.getDimensionPixelSize(R.dimen.knopka));
        setTypeface(null, Typeface.BOLD);
        // prefs is assigned only here, so a setChecked call made before this line, such as one
        // from the superclass constructor, skips the write in setChecked.
        prefs = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
        setChecked(prefs.getBoolean(prefKey, true));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast assumes the parent gave LinearLayout params, and the same margin is applied on
        // all four sides.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        int margin = resources.getDimensionPixelSize(R.dimen.laymarg);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if(prefs!=null) prefs.edit().putBoolean(prefKey, checked).apply();
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Calling the listener immediately lets it act on the restored state without waiting for
        // the user to toggle.
        if(listener!=null) listener.onCheckedChanged(this,isChecked());
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
        setThumbTintList(ThemeHelper.getTintList(context));
    }
}
