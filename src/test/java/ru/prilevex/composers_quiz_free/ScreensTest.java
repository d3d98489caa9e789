/*
 * Launches Main through a kept ActivityController and works its screens through the home buttons.
 * It reads outcomes from the switcher's current view, the activity's private preferences and
 * Robolectric's shadows. open clicks a button and gives the switch a second of looper time before
 * reading the view; pickerDialog taps a setting row's value to get its dialog. ValuePicker and
 * RangeSlider are also built on their own, and the promo tests sleep in real time as well as
 * idling.
 */
package ru.prilevex.composers_quiz_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.prilevex.composers_quiz_free.QuizTest.idle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Settings, records, the store links, navigation, themes and landscape, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  private ActivityController<Main> controller;
  private Main main;
  private SharedPreferences prefs;

  @Before
  public void launch() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    controller = Robolectric.buildActivity(Main.class).setup();
    main = controller.get();
    prefs = main.getPreferences(Context.MODE_PRIVATE);
  }

  private View open(int button) {
    main.findViewById(button).performClick();
    // Without this second the switch to the new screen is still under way, as the fade test shows.
    idle(1);
    return main.switcher.getCurrentView();
  }

  private AlertDialog pickerDialog(View settings, String key) {
    // Each setting row carries its preference key as a tag; its znach child shows the value and
    // opens the dialog.
    settings.findViewWithTag(key).findViewById(R.id.znach).performClick();
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  /**
   * The slider's values count up from the picker's minimum: index 2 on the var span 3..5 stores 5,
   * index 0 on the vop span 5..15 stores 5, and the next quiz then has five choices and five
   * questions.
   */
  @Test
  public void settingsPickersApplyToTheNextQuiz() {
    LinearLayout menu = open(R.id.nst).findViewById(R.id.menu);
    String[] order = {"zvk", "pov", "tem", "vop", "var"};
    for (int i = 0; i < order.length; i++) assertEquals(order[i], menu.getChildAt(i).getTag());
    for (String key : new String[] {"var", "vop"}) {
      AlertDialog dialog = pickerDialog(menu, key);
      ((RangeSlider) shadowOf(dialog).getView()).setMaxValue(key.equals("var") ? 2 : 0);
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      idle(1);
    }
    assertEquals(5, prefs.getInt("var", 0));
    assertEquals(5, prefs.getInt("vop", 0));
    QuizPanel quiz = (QuizPanel) open(R.id.nzd);
    quiz.findViewById(R.id.B1).performClick();
    assertEquals(5, ((LinearLayout) quiz.findViewById(R.id.RG)).getChildCount());
    assertEquals(5, ((Noty) quiz.findViewById(R.id.zadan)).getQuestionCount());
  }

  /**
   * Theme item 2 replaces the settings screen with a new view whose text is black instead of
   * white, and gives the switcher the derevo background and the start button start3.
   */
  @Test
  public void themeRestylesTheScreens() {
    View settings = open(R.id.nst);
    assertEquals(Color.WHITE, ((TextView) settings.findViewWithTag("zvk")).getCurrentTextColor());
    shadowOf(pickerDialog(settings, "tem")).clickOnItem(2);
    assertEquals(2, prefs.getInt("tem", 0));
    View restyled = main.switcher.getCurrentView();
    assertNotSame(settings, restyled);
    assertEquals(Color.BLACK, ((TextView) restyled.findViewWithTag("zvk")).getCurrentTextColor());
    assertEquals(R.drawable.derevo, shadowOf(main.switcher.getBackground()).getCreatedFromResId());
    View start = open(R.id.nzd).findViewById(R.id.B1);
    assertEquals(R.drawable.start3, shadowOf(start.getBackground()).getCreatedFromResId());
  }

  /**
   * Turning the switch off locks portrait and stores pov false; turning it on again requests full
   * sensor rotation.
   */
  @Test
  public void autoRotateSwitchLocksTheOrientation() {
    PrefSwitch rotate = open(R.id.nst).findViewWithTag("pov");
    rotate.setChecked(false);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    assertFalse(prefs.getBoolean("pov", true));
    rotate.setChecked(true);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());
  }

  /**
   * One row for each answer count from 3 to 5, row i reading rek(i+3); rek4 is unset and shows 0.
   */
  @Test
  public void recordsListTheBestPercents() {
    prefs.edit().putFloat("rek3", 40f).putFloat("rek5", 100f).apply();
    LinearLayout rows = open(R.id.zvz).findViewById(R.id.soder);
    assertEquals(3, rows.getChildCount());
    String[] percents = {"40.00", "0.00", "100.00"};
    for (int i = 0; i < 3; i++) {
      String row = ((TextView) rows.getChildAt(i)).getText().toString();
      assertEquals(main.getString(R.string.rekopis, String.valueOf(i + 3), Float.valueOf(percents[i])), row);
    }
  }

  /**
   * The promo must stop blinking and end invisible before the store links are tried; the rate
   * button opens the market link for this package.
   */
  @Test
  public void rateAndPromoOpenTheStore() throws InterruptedException {
    View promo = main.findViewById(R.id.blinker);
    // Up to 30 rounds of a 100 ms real sleep, each followed by idle(0) to run the tasks now due,
    // until the promo is hidden.
    for (int wait = 0; wait < 30 && promo.getVisibility() == View.VISIBLE; wait++) {
      Thread.sleep(100);
      idle(0);
    }
    assertEquals(View.INVISIBLE, promo.getVisibility());
    open(R.id.ocn);
    Intent rate = shadowOf(main).getNextStartedActivity();
    assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), rate.getData());
    // With no app for the market link, the web store's link opens instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.gplay) + main.getString(R.string.myapp1)));
    // Only the web intent is given a resolver, so once activities are checked it is the one that
    // can start.
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
    ((View) promo.getParent()).performClick();
    assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
  }

  /**
   * While the promo's half is on screen its visibility changes within a second; once the settings
   * screen is open it stays as it is.
   */
  @Test
  public void promoBlinksAsOneChainAndStopsOffScreen() throws InterruptedException {
    View promo = main.findViewById(R.id.blinker);
    // The side button moves the half that holds the promo out of the window and back in.
    main.findViewById(R.id.storona).performClick();
    idle(1);
    int shown = promo.getVisibility();
    Thread.sleep(1000);
    idle(0);
    assertNotEquals(shown, promo.getVisibility());
    open(R.id.nst);
    shown = promo.getVisibility();
    Thread.sleep(1000);
    idle(0);
    assertEquals(shown, promo.getVisibility());
  }

  /**
   * Tapping settings and then, before the fade ends, records leaves the records screen as the
   * switcher's only child.
   */
  @Test
  public void aTapDuringTheFadeLeavesOnlyItsScreen() {
    main.findViewById(R.id.nst).performClick();
    assertTrue(open(R.id.zvz) instanceof ResultsView);
    assertEquals(1, main.switcher.getChildCount());
  }

  /**
   * Back from any screen, or from a running quiz, returns to a home panel at stage 0, a new panel
   * after the quiz; back at home finishes the activity.
   */
  @Test
  public void homeAndBackReturnHome() {
    open(R.id.nst);
    assertTrue(open(R.id.nzd) instanceof QuizPanel);
    open(R.id.zvz);
    main.onBackPressed();
    idle(1);
    QuizPanel quiz = (QuizPanel) main.switcher.getCurrentView();
    quiz.findViewById(R.id.B1).performClick();
    main.onBackPressed();
    idle(1);
    assertNotSame(quiz, main.switcher.getCurrentView());
    assertEquals(0, ((QuizPanel) main.switcher.getCurrentView()).stage);
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  /**
   * The second click skips, which plays the neg sound through Variant's private pool; with the
   * sound switch off, the next quiz's Variant has no pool.
   */
  @Test
  public void soundSwitchSilencesTheAnswers() throws Exception {
    Field pool = Variant.class.getDeclaredField("mSP");
    pool.setAccessible(true);
    QuizPanel quiz = (QuizPanel) main.switcher.getCurrentView();
    quiz.findViewById(R.id.B1).performClick();
    quiz.findViewById(R.id.B1).performClick();
    assertTrue(shadowOf((SoundPool) pool.get(quiz.findViewById(R.id.RG))).wasResourcePlayed(R.raw.neg));
    ((PrefSwitch) open(R.id.nst).findViewWithTag("zvk")).setChecked(false);
    assertNull(pool.get(open(R.id.nzd).findViewById(R.id.RG)));
  }

  /**
   * Portrait shows the banner and hides the tall ad; landscape shows the side button, lays the
   * halves side by side and moves the header into Layout2, and the side button swaps the halves
   * and stores str false.
   */
  @Test
  public void landscapeShowsTheSideButtonAndTheTallAdWhenItFits() {
    View home = main.switcher.getCurrentView();
    LinearLayout ads = home.findViewById(R.id.PlayLayout);
    assertEquals(View.VISIBLE, ads.getChildAt(1).getVisibility());
    assertEquals(View.GONE, ads.getChildAt(2).getVisibility());
    RuntimeEnvironment.setQualifiers("+land");
    // The home view taken before the change is checked after it, so these asserts need the change
    // applied to the existing views.
    controller.configurationChange();
    idle(1);
    View side = home.findViewById(R.id.storona);
    assertEquals(View.VISIBLE, side.getVisibility());
    LinearLayout halves = home.findViewById(R.id.MainLayout);
    assertEquals(LinearLayout.HORIZONTAL, halves.getOrientation());
    assertSame(home.findViewById(R.id.Layout2), home.findViewById(R.id.shapka).getParent());
    // 264dp of scroll view less the content leaves less than 200dp: the banner stays.
    assertEquals(View.GONE, ads.getChildAt(2).getVisibility());

    View second = halves.getChildAt(1);
    side.performClick();
    idle(1);
    assertSame(second, halves.getChildAt(0));
    assertFalse(prefs.getBoolean("str", true));
  }

  /**
   * On an 800 by 480 dp landscape screen, gaining window focus leaves the tall ad room, so it
   * shows and the banner hides.
   */
  @Test
  @Config(qualifiers = "w800dp-h480dp-land")
  public void tallAdTakesTheRoomOfALargeLandscapeScreen() {
    controller.windowFocusChanged(true);
    idle(1);
    LinearLayout ads = main.switcher.getCurrentView().findViewById(R.id.PlayLayout);
    assertEquals(View.VISIBLE, ads.getChildAt(2).getVisibility());
    assertEquals(View.GONE, ads.getChildAt(1).getVisibility());
  }

  /**
   * var spans 3..5 with 4 stored by default, and vop spans 5..15; the value text is the value, or
   * the theme's name, followed by a down triangle.
   */
  @Test
  public void pickersReadTheirSpansAndStoredValues() {
    ValuePicker answers = new ValuePicker("var", main);
    assertEquals(4, answers.value);
    assertEquals(3, answers.minValue);
    assertEquals(5, answers.maxValue);
    assertEquals("4 \u25bc", ((TextView) answers.findViewById(R.id.znach)).getText().toString());
    ValuePicker questions = new ValuePicker("vop", main);
    assertEquals(5, questions.minValue);
    assertEquals(15, questions.maxValue);
    ValuePicker theme = new ValuePicker("tem", main);
    assertEquals("Granite \u25bc", ((TextView) theme.findViewById(R.id.znach)).getText().toString());

    int[] changes = {0};
    // The listener fires only on a change: setting the current 4 again calls it 0 times, setting 3
    // calls it once, and the new value is stored.
    answers.setListener((value, second) -> changes[0]++);
    answers.setValue(4);
    assertEquals(0, changes[0]);
    answers.setValue(3);
    assertEquals(1, changes[0]);
    assertEquals(3, new ValuePicker("var", main).value);
  }

  /**
   * As a multi-select the value is a bit set over the entries: 5 is 101 in binary, so a and c are
   * checked; tapping b sets bit 1, which gives 7 and lists all three.
   */
  @Test
  public void multiSelectPickerTogglesTheTappedEntry() {
    ValuePicker picker = new ValuePicker("var", main);
    // As an array and a false bool under the key would set it up.
    picker.entries = new CharSequence[] {"a", "b", "c"};
    picker.singleValue = false;
    picker.setValue(5);
    AlertDialog dialog = pickerDialog(picker, "var");
    idle(0);
    assertTrue(dialog.getListView().isItemChecked(0));
    assertFalse(dialog.getListView().isItemChecked(1));
    shadowOf(dialog).clickOnItem(1);
    assertEquals(7, picker.value);
    assertEquals("a, b, c", ((TextView) picker.findViewById(R.id.znach)).getText().toString());
  }

  /**
   * Drags on a 400 px slider over the range 0..10; with the track from 20 to 380 each step is 36
   * px, so value v sits at x = 20 + 36v.
   */
  @Test
  public void sliderThumbsDragClampAndStayInOrder() {
    RangeSlider slider = new RangeSlider(main);
    slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    slider.layout(0, 0, 400, slider.getMeasuredHeight());
    slider.draw(new Canvas(Bitmap.createBitmap(400, slider.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    // The track runs from 20 to 380 px: padding 8 plus the thumb's radius 12 on each side.
    slider.setRange(10);
    slider.setMinValue(2);
    slider.setMaxValue(8);
    // The max thumb at 308, value 8, dropped at 200 gives (200 - 20) / 36 = 5; dragged next toward
    // -50, it stops at the minimum, 2.
    drag(slider, 308, 200);
    assertEquals(5, slider.getMaxValue());
    drag(slider, 200, -50);
    assertEquals(2, slider.getMaxValue());
    // Both thumbs sit at 92 now, and dragging from there leaves the minimum at 2.
    drag(slider, 92, 500);
    assertEquals(2, slider.getMinValue());
    slider.setMaxValue(10);
    // With the maximum back at 10 the minimum thumb is alone at 92; 500 lies past the track's end,
    // so the minimum clamps to 10, equal to the maximum.
    drag(slider, 92, 500);
    assertEquals(10, slider.getMinValue());

    slider.setSingleThumb(true);
    slider.setMinValue(0);
    assertEquals(10, slider.getMinValue());
  }

  private static void drag(View slider, float from, float to) {
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 12, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 12, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 12, 0));
  }
}
