/*
 * A vertical list of radio buttons for answer options, driven by touch rather than a radio group.
 * It plays click sounds, reports the first pick for each question to a listener, and places the
 * correct id at a random slot. On checking, it highlights the right and wrong picks and locks the
 * list.
 */
package ru.prilevex.composers_quiz_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.Random;

class Variant extends LinearLayout {

  Resources r;
  private Main main;
  boolean otvechen;
  private SoundPool mSP;
  private int[] soundIds;
  private SharedPreferences pref;
  private OnAnswerListener listener;
  /**
   * Id of the chosen button, or -1 when none; ids start at 100, so -1 never matches a button.
   */
  private int selvar = -1;
  /**
   * Index of the correct button, set by setOptions; it is -1 until then, so checkAnswer needs
   * setOptions first.
   */
  private int verno = -1;

  public Variant(Context context) {
    this(context, null);
  }

  public Variant(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Variant(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    main = (Main) context;
    r = context.getResources();
    pref = main.getPreferences(Context.MODE_PRIVATE);
    // Sounds load only outside the editor and when "zvk" is on (default true); otherwise mSP stays
    // null and every playSound call does nothing.
    if (!isInEditMode() && pref.getBoolean("zvk", true)) {
      mSP = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
      soundIds = new int[] {mSP.load(context, R.raw.str1, 1), mSP.load(context, R.raw.str2, 1), mSP.load(context, R.raw.pos, 1), mSP.load(context, R.raw.neg, 1)};
    }
  }

  // 0 - str1, 1 - str2, 2 - pos, 3 - neg
  private void playSound(int number) {
    // Both checks are needed: mSP is null when sound is off, and soundIds only has four slots.
    if (mSP != null && number < soundIds.length) {
      mSP.play(soundIds[number], 1, 1, 0, 0, 1);
    }
  }

  void addButtons(int total) {
    // Only grows the list from the current count up to total; a smaller total adds nothing, and
    // buttons are never removed.
    for (int i = getChildCount(); i < total; i++) {
      RadioButton newButton = new RadioButton(main);
      newButton.setTextColor(ThemeHelper.getTextColor(main, pref.getInt("tem", 0)));
      Drawable radioDrawable = r.getDrawable(R.drawable.mazok);
      radioDrawable.setColorFilter(ThemeHelper.getInnerColor(main), PorterDuff.Mode.SRC_ATOP);
      newButton.setButtonDrawable(radioDrawable);
      // Ids of 100 + i let checkAnswer find the chosen button with findViewById.
      newButton.setId(100 + i);
      newButton.setSoundEffectsEnabled(false);
      newButton.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:
            playSound(0);
            v.setPressed(true);
            // The list is not a radio group, so a press unchecks every button before the release
            // checks this one.
            clearSelection();
            break;
          case MotionEvent.ACTION_UP:
            playSound(1);
            v.setPressed(false);
            ((RadioButton) v).setChecked(true);
            selvar = v.getId();
            // Only the first release for each question notifies the listener; otvechen blocks
            // repeats until setOptions clears it.
            if (!otvechen && listener != null && selvar != -1) {
              listener.onAnswer();
              otvechen = true;
            }
            v.performClick();
            break;
          case MotionEvent.ACTION_CANCEL:
            v.setPressed(false);
            // Cancel returns false and leaves the selection cleared by the earlier press.
            return false;
          }
          return true;
          }
      });
      addView(newButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      }
  }

  @Override
  protected void onDetachedFromWindow() {
    // The view leaves the window only with its quiz screen, so its sounds go with it.
    if (mSP != null) mSP.release();
    // With mSP null after the release, later playSound calls are skipped.
    mSP = null;
    super.onDetachedFromWindow();
  }

  void setListener(OnAnswerListener listener) {
    this.listener = listener;
  }

  void setOptions(int[] options) {
    setVisibility(View.VISIBLE);
    // The caller puts the correct id at index 0, and this swaps it with a random slot in the
    // caller's own array: {5, 9, 2, 7} with verno 2 becomes {2, 9, 5, 7}.
    verno = new Random().nextInt(getChildCount());
    int temp = options[verno];
    options[verno] = options[0];
    options[0] = temp;
    clearSelection();
    otvechen = false;
    for (int i = 0; i < getChildCount(); i++) {
      RadioButton child = (RadioButton) getChildAt(i);
      child.setText(main.getComposerName(options[i]));
      child.setTypeface(null, Typeface.NORMAL);
      child.setBackgroundColor(0);
      child.setEnabled(true);
      }
    }

  boolean checkAnswer() {
    RadioButton correctButton = (RadioButton) getChildAt(verno);
    correctButton.setBackgroundColor(ContextCompat.getColor(main, R.color.zel));
    correctButton.setTypeface(null, Typeface.BOLD);
    // With nothing chosen, selvar is -1, so the answer counts as wrong and no button turns red.
    boolean iscorrect = selvar == correctButton.getId();
    if (iscorrect) {
      playSound(2);
    } else {
      if (selvar != -1) findViewById(selvar).setBackgroundColor(ContextCompat.getColor(main, R.color.red));
      playSound(3);
    }
    // All buttons stay disabled until setOptions enables them for the next question.
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setEnabled(false);
    }
    return iscorrect;
  }

  void clearSelection() {
    selvar = -1;
    for (int i = 0; i < getChildCount(); i++) {
      ((RadioButton) getChildAt(i)).setChecked(false);
    }
  }

  public interface OnAnswerListener {
    public void onAnswer();
  }
}
