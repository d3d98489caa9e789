/*
 * Drives the quiz panel of a Robolectric-built Main by taps and clicks, and reads the outcome from
 * its views, its stage, the staff's levels and the activity's preferences. idle advances the main
 * looper's clock, so anything the screens delay runs only when a test idles. home caches views
 * from the switcher's current panel and must run again once that panel is replaced. The stage
 * reads 0 at home, 1 once started, 2 after a pick and 3 after the reveal.
 */
package ru.prilevex.composers_quiz_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The quiz: start, play, pick, reveal, skip, next and the summary, through the app's own joins. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
  private Main main;
  private QuizPanel quiz;
  private Button action;
  private Variant answers;
  private Noty staff;

  @Before
  public void launch() {
    // Every media source reports a 60-second length and prepares with no delay, so the staff's
    // player can reach PREPARED.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    main = Robolectric.buildActivity(Main.class).setup().get();
    home();
  }

  private void home() {
    quiz = (QuizPanel) main.switcher.getCurrentView();
    action = quiz.findViewById(R.id.B1);
    answers = quiz.findViewById(R.id.RG);
    staff = quiz.findViewById(R.id.zadan);
  }

  static void idle(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /**
   * A down and then an up at the view's origin send the tap through the touch path, which
   * performClick would bypass.
   */
  static void pick(View choice) {
    choice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    choice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  /** Presses the action button and returns the dialog it shows: the reveal or the summary. */
  private ShadowAlertDialog press() {
    action.performClick();
    return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
  }

  /**
   * The choice the reveal marks as correct is the first one whose background is the zel color;
   * returns null when no choice has it.
   */
  private RadioButton marked() {
    for (int i = 0; i < answers.getChildCount(); i++) {
      RadioButton choice = (RadioButton) answers.getChildAt(i);
      if (background(choice) == main.getColor(R.color.zel)) return choice;
    }
    return null;
  }

  /** The right choice is the composer that QuizPanel put first in Main's order, or any other. */
  private RadioButton choice(boolean right) {
    String composer = main.getComposerName(main.composerIds.get(0));
    // i has no bound: if no choice matches, getChildAt returns null past the last child and the
    // call throws.
    for (int i = 0; ; i++) {
      RadioButton choice = (RadioButton) answers.getChildAt(i);
      if (choice.getText().toString().equals(composer) == right) return choice;
    }
  }

  private static int background(View view) {
    return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
  }

  /**
   * Ten questions with four choices each, answered right on even questions and wrong on odd ones,
   * so the quiz ends at 5 of 10, 50 percent.
   */
  @Test
  public void playsWholeQuiz() {
    action.performClick();
    assertEquals(1, quiz.stage);
    assertEquals(10, staff.getQuestionCount());
    List<String> composers = new ArrayList<>();
    for (int q = 0; q < 10; q++) {
      assertEquals(4, answers.getChildCount());
      Set<String> names = new HashSet<>();
      for (int i = 0; i < 4; i++) names.add(((RadioButton) answers.getChildAt(i)).getText().toString());
      assertEquals(4, names.size());
      assertFalse(names.contains(""));
      // Robolectric's ViewAnimator shadow leaves ViewSwitcher's own index at 0, so setText always
      // fills the view that getNextView names.
      TextView text = (TextView) ((TextSwitcher) quiz.findViewById(R.id.isp)).getNextView();
      assertFalse(text.getText().toString().isEmpty());

      boolean isRight = q % 2 == 0;
      composers.add(main.getComposerName(main.composerIds.get(0)));
      RadioButton choice = choice(isRight);
      pick(choice);
      assertEquals(2, quiz.stage);
      assertEquals(main.getString(R.string.otvet), action.getText().toString());
      ShadowAlertDialog reveal = press();
      RadioButton correct = marked();
      assertEquals(isRight, correct == choice);
      if (!isRight) assertEquals(main.getColor(R.color.red), background(choice));
      assertEquals(main.getString(isRight ? R.string.ver : R.string.osh), reveal.getTitle().toString());
      assertTrue(reveal.getMessage().toString().contains(correct.getText()));
      assertEquals(3, quiz.stage);
      idle(1);
      // A right answer leaves a positive level and a wrong one does not.
      assertEquals(isRight, staff.levels[q] > 0);
      // The last question is not advanced, so the next press opens the summary.
      if (q < 9) action.performClick();
    }
    ShadowAlertDialog summary = press();
    // Five of ten is 5 / 10 × 100 = 50, printed with two decimals, then a blank line and the res2
    // text.
    assertEquals(String.format("5 of 10 (%.2f%%)\n\n%s", 50f, main.getString(R.string.res2)), summary.getMessage().toString());
    // With the default four choices the best percent is kept under rek4; the default of -1 tells a
    // missing key apart from a stored score.
    assertEquals(50f, main.getPreferences(Context.MODE_PRIVATE).getFloat("rek4", -1), 0);
    idle(1);
    home();
    assertEquals(0, quiz.stage);

    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idle(1);
    // The summary's neutral button, given a second, has opened the details screen: one row per
    // question, in quiz order, with the composer and a right or wrong icon.
    ResultsView details = (ResultsView) main.switcher.getCurrentView();
    LinearLayout marks = details.findViewById(R.id.soder);
    assertEquals(10, marks.getChildCount());
    for (int i = 0; i < 10; i++) {
      ResultMark mark = (ResultMark) marks.getChildAt(i);
      assertEquals(composers.get(i), ((TextView) mark.findViewById(R.id.kto)).getText().toString());
      int icon = shadowOf(((ImageView) mark.findViewById(R.id.cto)).getDrawable()).getCreatedFromResId();
      assertEquals(i % 2 == 0 ? R.drawable.verno : R.drawable.oshib, icon);
    }
  }

  /**
   * Pressing the button before any pick skips the question: the reveal is titled wrong, the
   * correct choice is still marked, no choice turns red and all choices are disabled.
   */
  @Test
  public void skipRevealsTheAnswerAsWrong() {
    action.performClick();
    assertEquals(main.getString(R.string.skip), action.getText().toString());
    ShadowAlertDialog reveal = press();
    assertEquals(main.getString(R.string.osh), reveal.getTitle().toString());
    assertNotNull(marked());
    for (int i = 0; i < answers.getChildCount(); i++) {
      assertNotEquals(main.getColor(R.color.red), background(answers.getChildAt(i)));
      assertFalse(answers.getChildAt(i).isEnabled());
    }
    idle(1);
    // Answered before the countdown started: the full level, wrong.
    assertEquals(-9, staff.levels[0]);
    // The point counts right answers in x and wrong ones in y.
    assertEquals(new Point(0, 1), staff.countLevels());
    assertEquals(main.getString(R.string.dalee), action.getText().toString());
  }

  /**
   * Play counts the level down only while playing: 40 s take it to 4, a paused 20 s leave it
   * there, and 10 s more after resuming take it to 2.
   */
  @Test
  public void playCountsDownUntilPaused() throws Exception {
    action.performClick();
    Field player = Noty.class.getDeclaredField("player");
    player.setAccessible(true);
    assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf((MediaPlayer) player.get(staff)).getState());
    View play = quiz.findViewById(R.id.play);
    assertEquals(View.VISIBLE, play.getVisibility());
    play.performClick();
    idle(40);
    assertEquals(4, staff.levels[0]);
    play.performClick();
    idle(20);
    assertEquals(4, staff.levels[0]);
    play.performClick();
    idle(10);
    assertEquals(2, staff.levels[0]);
  }

  /**
   * Each quiz has one question: the first round answers right for 100 percent, the second skips
   * for 0, and rek4 must still hold 100 after the worse run.
   */
  @Test
  public void summaryKeepsTheBestScore() {
    main.getPreferences(Context.MODE_PRIVATE).edit().putInt("vop", 1).apply();
    for (boolean skip : new boolean[] {false, true}) {
      main.switcher.showHome();
      idle(1);
      home();
      action.performClick();
      // Without a pick the first press skips; either way the second press, after the idle, opens
      // the summary.
      if (!skip) pick(choice(true));
      press();
      idle(1);
      ShadowAlertDialog summary = press();
      assertTrue(summary.getMessage().toString().endsWith(main.getString(skip ? R.string.res1 : R.string.res5)));
      assertEquals(100f, main.getPreferences(Context.MODE_PRIVATE).getFloat("rek4", -1), 0);
    }
  }

  /**
   * Raises the question count to the length of the mupa array and reloads, then checks that each
   * loaded question's text, info and composer are non-empty and that its audio exists.
   */
  @Test
  public void everyQuestionDecrypts() {
    main.getPreferences(Context.MODE_PRIVATE).edit().putInt("vop", main.getResources().getIntArray(R.array.mupa).length).apply();
    main.questions = null;
    main.loadQuestions();
    Set<Integer> composers = new HashSet<>();
    for (Question question : main.questions) {
      assertFalse(main.getTrackText(question.textId).isEmpty());
      assertFalse(main.getTrackInfo(question.infoId).isEmpty());
      assertFalse(main.getComposerName(question.composerId).isEmpty());
      // Audio id 7 must name the raw resource f07, two digits with zero padding; getIdentifier
      // returns 0 when no such resource exists.
      assertNotEquals(0, main.getResources().getIdentifier(String.format("f%02d", question.audioId), "raw", main.getPackageName()));
      composers.add(question.composerId);
    }
    assertEquals(main.getResources().getIntArray(R.array.kost).length, composers.size());
  }

  /**
   * A staff built apart from any panel, reset for three questions: 29 ticks leave the first level
   * at 5, a wrong answer with no ticks gets the full -9, and the staff is finished only once all
   * three are answered.
   */
  @Test
  public void staffCountsLevels() {
    Noty noty = new Noty(main);
    noty.reset(3);
    for (int i = 0; i < 29; i++) noty.tick();
    assertEquals(5, noty.levels[0]);
    noty.addAnswer(true);
    idle(1);
    noty.addAnswer(false);
    idle(1);
    assertEquals(-9, noty.levels[1]);
    assertEquals(new Point(1, 1), noty.countLevels());
    assertFalse(noty.isFinished());
    noty.addAnswer(true);
    idle(1);
    assertTrue(noty.isFinished());
  }
}
