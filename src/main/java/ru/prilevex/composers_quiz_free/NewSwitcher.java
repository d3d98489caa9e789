/*
 * A FrameLayout that shows one screen at a time, switching between a quiz panel, a settings panel
 * and results views. Each show method builds a new view and hands it to showView. During a fade
 * showView keeps only the outgoing and the incoming child, and it removes the outgoing one when
 * the fade ends. getCurrentView returns child 0, which is the outgoing view while a fade runs.
 * openMarket opens a store page for an app id and falls back to a second URI prefix when nothing
 * handles the first.
 */
package ru.prilevex.composers_quiz_free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class NewSwitcher extends FrameLayout {
    Context context;
    Resources resources;

    public NewSwitcher(Context context) {
        this(context, null, 0);
    }

    public NewSwitcher(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NewSwitcher(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        this.resources = this.context.getResources();
        setBackgroundResource(ThemeHelper.getTexture(this.context));
        showHome();
    }

    /**
     * The swap happens only when child 0 is a SettingsPanel. The old panel is removed and a newly
     * built one is added in its place at the end of the child list.
     */
    void resetFirstView() {
        View childAt = getChildAt(0);
        if (!(childAt instanceof SettingsPanel)) {
            return;
        }
        removeView(childAt);
        addView(new SettingsPanel(this.context));
    }

    // Cross-fades from the current view to the new one, then removes the old view.
    void showView(final View view) {
        if (view == null) {
            return;
        }
        // A fade still running is cut short: the new fade replaces its animation, which then never
        // ends, so its outgoing view goes now.
        while (getChildCount() > 1) {
            removeViewAt(0);
        }
        // childAt is null when the switcher is still empty, as in the constructor's first
        // showHome; the new view then appears at once, with no fade.
        final View childAt = getChildAt(0);
        addView(view);
        if (childAt == null) {
            return;
        }
        // The new view starts transparent so it does not show at full opacity before the first
        // animation frame.
        view.setAlpha(0.0f);
        Animation animation = new Animation() {
            protected void applyTransformation(float f, Transformation transformation) {
                childAt.setAlpha(1.0f - f);
                view.setAlpha(f);
                childAt.invalidate();
                view.invalidate();
            }

            // false tells the framework that this animation changes only alpha, not the layout
            // bounds.
            public boolean willChangeBounds() {
                return false;
            }
        };
        // The animation runs on the switcher itself and only supplies its progress f, from 0 to 1,
        // to the two children. At f = 0.25 the old view is at alpha 0.75 and the new one at 0.25.
        animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        startAnimation(animation);
        // The listener still catches the end even though it is attached after startAnimation,
        // because a view animation only begins running on the next draw.
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                childAt.setVisibility(View.GONE);
                // After this removal the new view becomes child 0, so getCurrentView returns it.
                NewSwitcher.this.removeView(childAt);
            }
        });
    }

    void openMarket(String appId) {
        // The URI is the market string resource with the app id appended. FLAG_ACTIVITY_NO_HISTORY
        // keeps the store screen off the back stack once the user leaves it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.resources.getString(R.string.market) + appId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            // The fallback uses the gplay prefix. If no activity handles that either,
            // ActivityNotFoundException propagates to the caller.
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.resources.getString(R.string.gplay) + appId)));
        }
    }

    void showResults(Noty noty, int[] correctIds) {
        ResultsView resultsView = new ResultsView(this.context);
        resultsView.showResults(noty, correctIds);
        showView(resultsView);
    }

    void showHome() {
        showView(new QuizPanel(this.context));
    }

    void showSettings() {
        showView(new SettingsPanel(this.context));
    }

    void showHistory() {
        ResultsView resultsView = new ResultsView(this.context);
        resultsView.showHistory();
        showView(resultsView);
    }

    void rateApp() {
        openMarket(this.context.getPackageName());
    }

    /**
     * While a fade runs this is the outgoing view, because the incoming one was added after it.
     */
    View getCurrentView() {
        return getChildAt(0);
    }
}
