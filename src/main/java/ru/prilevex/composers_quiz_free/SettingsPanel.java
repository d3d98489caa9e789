/*
 * Settings screen built from preference keys. It locks or frees screen rotation when the "pov"
 * switch changes, applies a new theme when "tem" changes, and reloads questions on leaving the
 * window.
 */
package ru.prilevex.composers_quiz_free;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Surface;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

class SettingsPanel extends LinearLayout {

  Resources resources;
  Main main;

  SettingsPanel(Context context) {
    this(context, null, 0);
  }

  SettingsPanel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(context, R.layout.nastr, this);
    LinearLayout lvl1 = (LinearLayout) findViewById(R.id.menu);
    // Each control is inserted at index 0, so the final order is reversed: zvk, pov, tem, vop,
    // var, then the layout's own items.
    for (String key: new String[] {"var", "vop", "tem"}) {
      lvl1.addView(new ValuePicker(key, context), 0);
      }
    for (String key: new String[] {"pov", "zvk"}) {
      lvl1.addView(new PrefSwitch(key, context), 0);
      }
    resources = context.getResources();
    main = (Main) context;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The parent must be a NewSwitcher; the theme listener uses it for the background and the
    // reset.
    final NewSwitcher switcher = (NewSwitcher) getParent();
    ((PrefSwitch) findViewWithTag("pov")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking locks the current orientation. It refreshes main.landscape, then maps the
        // rotation to a fixed orientation: landscape at ROTATION_270 becomes reverse landscape,
        // and portrait at ROTATION_90 becomes reverse portrait.
        if (!isChecked) {
          main.landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
          int rot = main.getWindowManager().getDefaultDisplay().getRotation();
          switch (rot) {
          case Surface.ROTATION_0:
            main.setRequestedOrientation(main.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
          case Surface.ROTATION_90:
            main.setRequestedOrientation(main.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            break;
          case Surface.ROTATION_180:
            main.setRequestedOrientation(main.landscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            break;
          case Surface.ROTATION_270:
            main.setRequestedOrientation(main.landscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
          }
        } else {
          // Checking lets the sensor choose among all four orientations.
          main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
      }
    });

    ((ValuePicker) findViewWithTag("tem")).setListener(new ValuePicker.OnValueChangedListener() {

      @Override
      public void onValueChanged(int theme, int oldValue) {
        // The theme is saved first, then applied to the activity and the switcher background
        // before resetFirstView.
        main.getPreferences(Context.MODE_PRIVATE).edit().putInt("tem", theme).apply();
        main.setTheme(ThemeHelper.getThemeStyle(theme));
        switcher.setBackgroundResource(ThemeHelper.getTexture(theme));
        switcher.resetFirstView();
        }

    });
    }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Questions reload each time the panel is detached, after its settings may have changed.
    main.loadQuestions();
    }
}
