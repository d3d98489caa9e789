/*
 * A clickable frame that opens a market page for a string resource through the NewSwitcher with id
 * perek, and makes its blinker child blink while attached.
 */
package ru.prilevex.composers_quiz_free;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

class Seletor extends FrameLayout {

  int blinkInterval;
  boolean blinking;

  public Seletor(Context context) {
    this(context, null);
  }

  public Seletor(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Seletor(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(context, R.layout.novy, this);
    final Activity activity = (Activity) context;
    final Resources resources = context.getResources();
    // Milliseconds slept between visibility toggles.
    blinkInterval = resources.getInteger(R.integer.blink);
    setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        NewSwitcher newSwitcher = (NewSwitcher) activity.findViewById(R.id.perek);
        newSwitcher.openMarket(resources.getString(R.string.myapp1));
        }

    });
  }

   // toggles the view's visibility every blinkInterval ms while the selector is attached
   private void blink(final View view) {
   // The Handler binds to the calling thread's looper, the main thread here, so each toggle runs
   // there while the sleep runs on a new thread for every tick.
   final Handler handler = new Handler();
   new Thread(new Runnable() {
     @Override
     public void run() {
       try {
         Thread.sleep(blinkInterval);
         } catch (Exception e) {
         }
       handler.post(new Runnable() {
         public void run() {
           // Refreshing blinking from the attach state ends the chain once the view is detached
           // and lets a later attach start a new one; an interrupted sleep just toggles early.
           blinking = isAttachedToWindow();
           if (!blinking) return;
           view.setVisibility((view.getVisibility()==View.VISIBLE)?View.INVISIBLE :View.VISIBLE);
           // Re-arms itself from the main thread until the selector is detached.
           blink(view);
       }
       });
     }
   }).start();
   }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // An attach starts a blink chain for this child unless one still runs.
    if (blinking) return;
    blinking = true;
    View nowo = findViewById(R.id.blinker);
    blink(nowo);
  }

  }
