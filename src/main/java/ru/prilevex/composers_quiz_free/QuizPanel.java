/*
 * Runs one quiz round on screen. A single action button walks through stages: 0 starts the round,
 * 1 and 2 check the chosen option, and 3 moves on. Each question is drawn from main's question
 * list, its composer choices are shown in the Variant list, and the right composer for each
 * position is recorded for the results screen. The Noty view keeps the score and loads each track.
 * The panel also swaps its two halves left and right with an animation and keeps that side in
 * preferences, and in landscape switches between a banner and a tall ad depending on free space.
 */
package ru.prilevex.composers_quiz_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

class QuizPanel extends RelativeLayout implements View.OnClickListener, ViewSwitcher.ViewFactory {

  /**
   * Action button label for each stage; setStage indexes it directly, so a stage must stay within
   * 0 to 3.
   */
  private final int[] buttonLabels = {R.string.start, R.string.skip, R.string.otvet, R.string.dalee};
  private LinearLayout mainLayout, layout2;
  private Toolbar toolbar;
  private Noty baltext;
  private Button actionButton;
  private AdView adSmall, adTall;
  private Variant answers;
  /**
   * Composer id that was correct at each question position; it is sized to the question count when
   * a round starts and handed to the results screen.
   */
  private int[] correctIds;
  private ImageButton playButton, sideButton;
  private Resources r;
  private String packageName;
  private Main main;
  /**
   * True when the play button and layout2 sit at the end of their rows; persisted under "str" and
   * defaulting to true.
   */
  private boolean mirrored;
  private SharedPreferences pref;
  private ScrollView scrollView;
  private Question current;
  /**
   * 0 before a round, 1 while a question awaits a choice, 2 once an option is chosen, 3 after the
   * result dialog.
   */
  int stage = 0;

  QuizPanel(Context context) {
    this(context, null, 0);
  }

  QuizPanel(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(context, R.layout.osnova, this);

    r = context.getResources();
    main = (Main) context;

    packageName = main.getPackageName();
    pref = main.getPreferences(Context.MODE_PRIVATE);

    LinearLayout lvl1 = (LinearLayout) findViewById(R.id.buttons);
    // Every child of the button row gets the theme background and this panel as click listener;
    // onClick reacts only to the storona and B1 ids.
    for (int i = 0; i < lvl1.getChildCount(); i++) {
      View child = lvl1.getChildAt(i);
      child.setBackgroundResource(ThemeHelper.getStartImage(context));
      child.setOnClickListener(this);
      }
    LinearLayout lvl5 = (LinearLayout) findViewById(R.id.PlayLayout);
    actionButton = (Button) findViewById(R.id.B1);
    playButton = (ImageButton) findViewById(R.id.play);
    baltext = (Noty) findViewById(R.id.zadan);
    baltext.reset(main.getIntSetting("vop"));
    baltext.setPlayButton(playButton);

    mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
    layout2 = (LinearLayout) findViewById(R.id.Layout2);
    scrollView = (ScrollView) findViewById(R.id.Scroll);
    toolbar = (Toolbar) findViewById(R.id.shapka);
    sideButton = (ImageButton) findViewById(R.id.storona);

    mirrored = pref.getBoolean("str", true);
    arrangeSides(mirrored);

    adSmall = new AdView(context);
    adTall = new AdView(context);
    adSmall.setAdSize(AdSize.BANNER);
    adTall.setAdSize(AdSize.MEDIUM_RECTANGLE);
    adTall.setVisibility(GONE);
    adSmall.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    adTall.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    // Ad sizes are converted from dp to pixels and rounded up: at density 2.0 the banner is 640 by
    // 100 px and the tall ad 640 by 500 px (five banner heights).
    int width = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, r.getDisplayMetrics()));
    int height = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()));
    adSmall.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    adTall.setLayoutParams(new LinearLayout.LayoutParams(width, height * 5));
    lvl5.addView(adSmall);
    lvl5.addView(adTall);
    // One request serves both ads, so both load now even though only one is visible at a time.
    AdRequest adRequest = new AdRequest.Builder().build();
    adSmall.loadAd(adRequest);
    adTall.loadAd(adRequest);

    answers = (Variant) findViewById(R.id.RG);
    // lvl5 now holds its own children plus the two ads just added, so its count minus 2 excludes
    // the ads; multiplied by the "var" setting, that gives the number of answer buttons.
    answers.addButtons(main.getIntSetting("var") * (lvl5.getChildCount() - 2));
    answers.setListener(new Variant.OnAnswerListener() {
      @Override
      public void onAnswer() {
        // The first option chosen for a question moves to stage 2, which only changes the button
        // label; the check still waits for a button press.
        setStage(2);
        }
      });
    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        if (main.landscape) {
          // The comparison cross-multiplies to avoid division: at 320 dpi, 400 px of free space
          // gives 400*160 = 64000 against 320*200 = 64000, so the tall ad shows.
          if (adTall.getVisibility() == View.GONE) {
            // enough free space (200dp) left for the tall ad
            if ((scrollView.getHeight() - scrollView.getChildAt(0).getHeight()) * 160 >= r.getDisplayMetrics().densityDpi * 200) {
              showAd(true);
            }
          } else {
            // The tall ad gives way to the banner only once the content no longer fits (negative
            // free space), a lower threshold than the one used to show it.
            if (scrollView.getHeight() - scrollView.getChildAt(0).getHeight() < 0) {
              showAd(false);
            }
          }
        } else {
        // Portrait always shows the banner.
        showAd(false);
        }
      }

    });

    // main.landscape is passed as applyLayout's low flag, so landscape gets the horizontal
    // arrangement.
    applyLayout(main.landscape);
  }

  /**
   * Builds a linear translation lasting the config long animation time. Fill-after holds the end
   * position until the listener runs a (if any) and then clears the animation, so the views are
   * rearranged before the translation offset is dropped.
   */
  private Animation animation(View v, float sXt, float eXt, float sYt, float eYt, Runnable a) {
    TranslateAnimation anim = new TranslateAnimation(sXt, eXt, sYt, eYt);
    anim.setDuration(r.getInteger(android.R.integer.config_longAnimTime));
    anim.setInterpolator(new LinearInterpolator());
    anim.setFillAfter(true);
    anim.setFillEnabled(true);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationEnd(Animation arg0) {
        if (a != null) a.run();
        v.clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationStart(Animation arg0) {
      }
    });
    return anim;
  }

  /**
   * Records the stage and shows its label; s outside 0 to 3 throws ArrayIndexOutOfBoundsException.
   */
  private void setStage(int s) {
    stage = s;
    actionButton.setText(buttonLabels[s]);
  }

  /**
   * Removes child, then re-adds it at index 0 or at the end; the end index is read after the
   * removal, so it equals the count without child.
   */
  private void moveView(LinearLayout parent, View child, boolean first) {
    parent.removeView(child);
    parent.addView(child, first ? 0 : parent.getChildCount());
  }

  /**
   * Moves the toolbar to the front of p2 only if p1 currently holds it, so repeated calls do
   * nothing.
   */
  private void moveToolbar(LinearLayout p1, LinearLayout p2) {
    if (toolbar.getParent().equals(p1)) {
      p1.removeView(toolbar);
      p2.addView(toolbar, 0);
      }
  }

  /**
   * With mirrored true, the play button and layout2 go to the end and the side button to the
   * front; false reverses all three and flips the side button horizontally with scaleX -1.
   */
  private void arrangeSides(boolean mirrored) {
    LinearLayout lvl1 = (LinearLayout) findViewById(R.id.buttons);
    moveView(lvl1, playButton, !mirrored);
    moveView(lvl1, sideButton, mirrored);
    moveView(mainLayout, layout2, !mirrored);
    sideButton.setScaleX(mirrored ? 1 : -1);
  }

  /**
   * Exactly one ad is visible at a time; showBig picks the tall one.
   */
  protected void showAd(boolean showBig) {
    adTall.setVisibility(showBig ? View.VISIBLE : View.GONE);
    adSmall.setVisibility(showBig ? View.GONE : View.VISIBLE);
  }

  /**
   * low shows the side button, lays mainLayout out horizontally, moves the toolbar into layout2
   * and stretches layout2 to full height. Otherwise the toolbar returns to the front of mainLayout
   * and layout2 wraps its height. When not mirrored, layout2 goes first when low and last
   * otherwise.
   */
  void applyLayout(boolean low) {
    sideButton.setVisibility(low ? View.VISIBLE : View.GONE);
    if (!mirrored) moveView(mainLayout, layout2, low);
    mainLayout.setOrientation(low ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    if (low) moveToolbar(mainLayout, layout2);
    else moveToolbar(layout2, mainLayout);
    layout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, low ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
  }

  /*
   * (non-Javadoc)
   *
   * @see android.widget.ViewSwitcher.ViewFactory#makeView()
   */
  @Override
  public View makeView() {
    // Each view made for a switcher fills it, scales to fit centered and keeps its aspect ratio
    // through adjusted bounds.
    ImageView view = new ImageView(main);
    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    view.setAdjustViewBounds(true);
    view.setLayoutParams(new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    return view;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.storona:
        // Slides the two halves past each other: with mirrored true, direction is -1, so l1 moves
        // right by layout2's width and layout2 moves left by l1's width.
        int direction = mirrored ? -1 : +1;
        LinearLayout l1 = (LinearLayout) findViewById(R.id.Layout1);
        Animation a1 = animation(l1, 0, -direction * layout2.getWidth(), 0, 0, null);
        l1.startAnimation(a1);
        // Only this animation carries the callback; both share one duration, so when it ends
        // arrangeSides makes the swap real and the new "str" value is saved.
        Animation a2 = animation(layout2, 0, direction * l1.getWidth(), 0, 0, new Runnable() {
          public void run() {
            mirrored = !mirrored;
            arrangeSides(mirrored);
            pref.edit().putBoolean("str", mirrored).apply();
          }
        });
        layout2.startAnimation(a2);
        break;
      case R.id.B1:
        // Used as the question count for correctIds and for the final score; at the bottom it is
        // reused for the answer count.
        int options = baltext.getQuestionCount();
        switch (stage) {
          case 0:
            // Stage 0 loads questions, sizes correctIds and advances the ugol and zastavka
            // switchers, then falls through to the code below, which shows the first question.
            main.loadQuestions();
            correctIds = new int[options];
            ((ViewSwitcher) findViewById(R.id.ugol)).showNext();
            ((ImageSwitcher) findViewById(R.id.zastavka)).showNext();
            break;
          case 1:
          case 2:
            // Stage 1 arrives here with nothing chosen, so the answer counts as wrong; the right
            // answer is still revealed.
            boolean result = answers.checkAnswer();
            baltext.addAnswer(result);
            AlertDialog.Builder dlg = new AlertDialog.Builder(ThemeHelper.getDialogContext(main));
            DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            };
            AlertDialog currentDialog = dlg.setTitle(r.getString(result ? R.string.ver : R.string.osh)).setMessage(String.format("%1$s %2$s\n%3$s", main.getString(R.string.eto), main.getComposerName(current.composerId), main.getTrackInfo(current.infoId)))
              .setPositiveButton(r.getString(R.string.ok), oc).create();
            currentDialog.getWindow().getAttributes().windowAnimations = R.style.Perehod;
            currentDialog.show();
            // Returns without advancing; the next press, in stage 3, moves on.
            setStage(3);
            return;
          case 3:
            // The button stays disabled if the round ends below; otherwise the question set-up
            // enables it again.
            actionButton.setEnabled(false);
        }
        // Once baltext reports the round finished, the score dialog appears only if every question
        // has an outcome (x plus y equals the question count), and the panel goes home either way.
        if (baltext.isFinished()) {
          final Point result = baltext.countLevels();
          if (result.x + result.y == options) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(ThemeHelper.getDialogContext(main));
            DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The neutral button opens the per-question results built from correctIds; both
                // buttons dismiss the dialog.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                  main.switcher.showResults(baltext, correctIds);
                }
                dialog.dismiss();
              }

            };
            // For example, 7 right out of 10 gives 70.0. The best score is kept per answer count,
            // so with 4 options the key read and written is "rek4".
            float percent = 100 * result.x / (float) options;
            float bestResult = pref.getFloat("rek" + String.valueOf(answers.getChildCount()), 0);
            if (percent > bestResult) {
        pref.edit().putFloat("rek" + String.valueOf(answers.getChildCount()), percent).apply();
            }
            String commentByPercent;
            // Math.round(percent / 10) picks the comment: 70 gives 7, 25 rounds 2.5 up to 3, and
            // anything below 25 falls to the default.
            switch (Math.round(percent / 10)) {
              case 3:
              case 4:
              case 5:
                commentByPercent = r.getString(R.string.res2);
                break;
              case 6:
              case 7:
                commentByPercent = r.getString(R.string.res3);
                break;
              case 8:
              case 9:
                commentByPercent = r.getString(R.string.res4);
                break;
              case 10:
                commentByPercent = r.getString(R.string.res5);
                break;
              default:
                commentByPercent = r.getString(R.string.res1);
            }
            // The percentage is formatted with the configuration locale, so its decimal separator
            // follows that locale.
            dlg.setTitle(r.getString(R.string.result)).setMessage(String.valueOf(result.x) + " " + r.getString(R.string.iz).toLowerCase() + " " + options + " (" + String.format(r.getConfiguration().locale, "%.2f", percent) + "%)" + "\n\n" + commentByPercent).setPositiveButton(r.getString(R.string.ok), oc).setNeutralButton(r.getString(R.string.podr), oc).create()
              .show();
          }
          main.switcher.showHome();
          break;
        }
        // основной процесс
        Collections.shuffle(main.composerIds);
        // Takes the next question from the front of main.questions; an empty list throws here.
        current = main.questions.remove(0);
        // composerId is an Integer, so this removes by value rather than by index; re-adding it at
        // 0 puts the right composer ahead of the shuffled others.
        main.composerIds.remove(current.composerId);
        main.composerIds.add(0, current.composerId);
        // options now holds the answer count, and composerIds must hold at least that many ids.
        options = answers.getChildCount();
        int[] sample = new int[options];
        for (int i = 0; i < options; i++) {
          sample[i] = main.composerIds.get(i);
          }
        // Records the right composer before setOptions moves it to a random slot in sample.
        correctIds[this.baltext.getPosition()] = sample[0];
        answers.setOptions(sample);
        TextSwitcher isp = (TextSwitcher) findViewById(R.id.isp);
        isp.setText(main.getTrackText(current.textId));
        // The raw track is named from the audioId as two digits, so 7 becomes "f07"; getIdentifier
        // returns 0 if no such resource exists.
        baltext.loadSound(r.getIdentifier(String.format("f%02d", current.audioId), "raw", packageName));
        actionButton.setEnabled(true);
        setStage(1);
    }
    }
}
