/*
 * An image button whose view id's resource entry name picks its content description, its icon and
 * its click action, all through lookups by name. A click disables the button and asks the switcher
 * of the hosting Main activity to show a screen or open the rating page. The button takes a square
 * size from a dimension resource once it is attached to a window.
 */
package ru.prilevex.composers_quiz_free;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

class Knopka extends AppCompatImageButton {
    private Resources resources;

    public Knopka(Context context) {
        this(context, null, 0);
    }

    public Knopka(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Knopka(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.resources = context.getResources();
        // The id's entry name selects the description, the icon and the action.
        String name = this.resources.getResourceEntryName(getId());
        setEnabled(true);
        setContentDescription(this.resources.getString(this.resources.getIdentifier(name, "string", context.getPackageName())));
        setBackgroundResource(R.drawable.knopris);
        setImageDrawable(this.resources.getDrawable(this.resources.getIdentifier(name,"drawable",context.getPackageName())));
        // The icon is tinted with the theme's text color, so it follows the light or dark theme
        // like the text.
        setColorFilter(ThemeHelper.getTextColor(context));
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Disabling first keeps a second tap from starting another screen switch while
                // this one runs.
                Knopka.this.setEnabled(false);
                // The cast requires the button to be created with a Main activity as its context;
                // any other context makes the click throw ClassCastException.
                NewSwitcher switcher = ((Main) context).switcher;
                // A name matching none of these leaves the click doing nothing.
                switch (name) {
                    case "nzd":
                        switcher.showHome();
                        return;
                    case "nst":
                        switcher.showSettings();
                        return;
                    case "zvz":
                        switcher.showHistory();
                        return;
                    case "ocn":
                        switcher.rateApp();
                        return;
                    default:
                        return;
                }
            }
        });
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout params exist only once the view has a parent, so the size is applied here and not
        // in the constructor. Width and height get the same pixel value, which makes the button
        // square.
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.knopka2);
        getLayoutParams().height = dimensionPixelSize;
        getLayoutParams().width = dimensionPixelSize;
    }
}
