/*
 * Shows a titled list inside the inflated content layout: either the stored best scores for 3, 4
 * and 5 options, or one mark per question after a round.
 */
package ru.prilevex.composers_quiz_free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ResultsView extends LinearLayout {

  private TextView titleView;
  private LinearLayout contentLayout;
  private SharedPreferences prefs;
  private Activity activity;
  private Resources resources;

  public ResultsView(Context context) {
    this(context, null, 0);
  }

  public ResultsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(context, R.layout.borok, this);
    titleView = (TextView) findViewById(R.id.zagol);
    contentLayout = (LinearLayout) findViewById(R.id.soder);
    final Activity activity2 = (Activity) context;
    prefs = activity2.getPreferences(Context.MODE_PRIVATE);
    activity = activity2;
    resources = context.getResources();
  }

  /**
   * Appends one row per option count from 3 to 5, reading "rek3" to "rek5" as the quiz writes
   * them, with 0 when nothing is stored. Rows are added to whatever the layout already holds.
   */
  void showHistory() {
    titleView.setText(R.string.zvz);
    for (int i = 3; i < 6; i++) {
      TextView marks = new TextView(activity);
      contentLayout.addView(marks);
      marks.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.knopka));
      marks.setText(String.format(resources.getConfiguration().locale, resources.getString(R.string.rekopis), String.valueOf(i), prefs.getFloat("rek" + i, 0)));
    }
  }

  /**
   * Adds one mark per entry of bt.levels, through the addView override below, so the marks land in
   * contentLayout.
   */
  void showResults(Noty bt, int[] correctIds) {
    titleView.setText(R.string.result);
    for (int i = 0; i < bt.levels.length; i++) {
      // correctIds and bt.levels must be at least as long as each other; a result above zero
      // counts as correct.
      addView(new ResultMark(((Main) activity).getComposerName(correctIds[i]), bt.levels[i] > 0, activity));
      }
    }

  @Override
  public void addView(View child) {
    // Redirects single-view adds into contentLayout and ignores null.
    if (child != null) contentLayout.addView(child);
  }

  }
