/*
 * Draws a quiz round as a five-line staff with one note per question, runs a 60-second countdown
 * for each question alongside audio playback, and keeps a score. levels holds one signed byte per
 * question. tick sets the current entry's height from the time left, addAnswer negates it for a
 * wrong answer, animates the remaining seconds flying to the score and then advances position.
 * reset must run before the view is sized, because onSizeChanged divides by levels.length.
 * setPlayButton wires a button that starts and pauses both the MediaPlayer from loadSound and the
 * once-a-second tick chain on the shared Handler.
 */
package ru.prilevex.composers_quiz_free;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;

class Noty extends AppCompatImageView {
    /**
     * Progress of the answer animation, 0 when idle. While it is above 0, onDraw shows the moving
     * score text in place of the countdown.
     */
    private float animFraction = 0.0f;
    /**
     * The size of each entry, 0 to 9, is the height of its note. The sign is negative only for a
     * wrong answer, and entries of questions not yet reached stay 0.
     */
    byte[] levels;
    private Handler handler = new Handler();
    private RectF bounds;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint smallTextPaint;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint positivePaint;
    private MediaPlayer player;
    private ImageButton playButton;
    private Resources resources;
    /**
     * Seconds left for the current question. 60 means the countdown has not started, and onDraw
     * draws the current note only below 60.
     */
    private int timeLeft = 60;
    /**
     * Index of the current question; it equals levels.length once every question is answered.
     */
    private int position;
    private int score = 0;
    /**
     * Each note slot is 1.2 note widths wide. onMeasure, onSizeChanged and onDraw all use this
     * same factor.
     */
    private float scale = 1.2f;
    private float savedTextSize;
    private float ringPadding = 0.0f;

    /**
     * Each run counts down one second and reposts itself a second later while timeLeft is above 1.
     * Starting from 60, the chain stops when timeLeft reaches 1, so it never goes lower.
     */
    private Runnable tickRunnable = new Runnable() {
        public void run() {
            Noty.this.tick();
            Noty.this.invalidate();
            if (Noty.this.timeLeft > 1) {
                Noty.this.handler.postDelayed(Noty.this.tickRunnable, 1000);
            }
        }
    };

    public Noty(Context context) {
        this(context, null, 0);
    }

    public Noty(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Noty(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.resources = context.getResources();
        this.negativePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.ringPadding = this.resources.getDimension(R.dimen.progzak) / 2.0f;
        this.negativePaint.setStrokeWidth(this.ringPadding);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(ThemeHelper.getTextColor(context));
        this.textPaint.setColor(ThemeHelper.getTextColor(context));
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // The copies are made after the text setup, so smallTextPaint inherits the color, bold
        // face and centering. Likewise positivePaint inherits the fill style and stroke width
        // before the two colors are set separately.
        this.smallTextPaint = new TextPaint(this.textPaint);
        this.positivePaint = new Paint(this.negativePaint);
        this.negativePaint.setColor(ContextCompat.getColor(context, R.color.red));
        this.positivePaint.setColor(ContextCompat.getColor(context, R.color.zel));
        this.strokePaint.setStrokeWidth(this.resources.getDimension(R.dimen.progpad));
    }

    Point countLevels() {
        // x counts positive entries, meaning correct answers, and y counts negative ones. Zero
        // entries, such as questions not reached yet, are counted in neither.
        Point point = new Point(0, 0);
        for (byte b : this.levels) {
            if (b > 0) {
               point.x++;
            } else if (b < 0) {
                point.y++;
            }
        }
        return point;
    }

    /**
     * Starts a round of i questions with every level at 0. It recomputes the note bounds and text
     * sizes through onSizeChanged, since the note width depends on the question count.
     */
    void reset(int i) {
        this.levels = new byte[i];
        this.score = 0;
        this.position = 0;
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    void setPlayButton(ImageButton imageButton) {
        this.playButton = imageButton;
        this.playButton.setOnClickListener(new OnClickListener() {
            // With no sound loaded the click does nothing. A player that is neither playing nor
            // looping is started; otherwise it is paused, and the tick chain follows the player.
            public void onClick(View view) {
                if (Noty.this.player == null) {
                    return;
                }
                if (!Noty.this.player.isPlaying() && !Noty.this.player.isLooping()) {
                    Noty.this.player.start();
                    try {
                        // Removing first keeps a single tick chain. Posting runs the first tick at
                        // once, unless the countdown already stands at 1.
                        Noty.this.handler.removeCallbacks(Noty.this.tickRunnable);
                        Noty.this.playButton.setImageResource(android.R.drawable.ic_media_pause);
                        if (Noty.this.timeLeft > 1) {
                            Noty.this.handler.post(Noty.this.tickRunnable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Noty.this.player.pause();
                    Noty.this.handler.removeCallbacks(Noty.this.tickRunnable);
                    Noty.this.playButton.setImageResource(android.R.drawable.ic_media_play);
                }
            }
        });
    }

    void addAnswer(final boolean correct) {
        stopSound();
        if (!isFinished()) {
            // An answer given before the first tick forces one, so the level is set from 59
            // seconds instead of staying 0: ceil(59 * 9 / 59) = 9.
            if (this.timeLeft > 59) {
                tick();
            }
            if (!correct) {
                // Negation marks the answer wrong and keeps the note's height; a level of 0 would
                // stay 0.
                this.levels[this.position] = (byte) -this.levels[this.position];
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Noty.this.animFraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    Noty.this.invalidate();
                }
            });
            // The size is saved so onDraw can scale from it toward the score size and restore it
            // at the end.
            this.savedTextSize = this.textPaint.getTextSize();
            animator.setInterpolator(new AccelerateInterpolator(1.0f));
            animator.setDuration(this.resources.getInteger(android.R.integer.config_longAnimTime));
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    Noty.this.animFraction = 0.0f;
                    // stopSound has already removed the tick chain, and the play button ignores
                    // clicks while player is null, so timeLeft cannot change during the animation.
                    // A correct answer at 42 seconds adds 42 to the score, and a wrong one
                    // subtracts 42.
                    Noty.this.score += Noty.this.timeLeft * (correct ? 1 : -1);
                    Noty.this.textPaint.setTextSize(Noty.this.savedTextSize);
                    // Resetting to 60 before position advances stops onDraw from reading
                    // levels[position] past the end after the last answer.
                    Noty.this.timeLeft = 60;
                    Noty.this.position++;
                }

                public void onAnimationCancel(Animator animator) {
                }
            });
            animator.start();
            invalidate();
        }
    }

    int getPosition() {
        return this.position;
    }

    /**
     * Any previous player is released first. The new one is prepared synchronously from raw
     * resource i, and a failure is only logged, leaving this.player set. When playback completes,
     * stopSound also halts the tick chain and resets the button icon.
     */
    void loadSound(int i) {
        stopSound();
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                Noty.this.stopSound();
            }
        });
        this.player.setVolume(1.0f, 1.0f);
        try {
            AssetFileDescriptor openRawResourceFd = this.resources.openRawResourceFd(i);
            this.player.reset();
            if (openRawResourceFd != null) {
                this.player.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getDeclaredLength());
                openRawResourceFd.close();
            }
            this.player.prepare();
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int getQuestionCount() {
        return this.levels.length;
    }

    boolean isFinished() {
        return this.position >= this.levels.length;
    }

    /**
     * Can run any number of times. With no player it only removes pending ticks and resets the
     * icon.
     */
    void stopSound() {
        this.handler.removeCallbacks(this.tickRunnable);
        if (this.playButton != null) {
            this.playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        if (this.player != null) {
            if (this.player.isPlaying() || this.player.isLooping()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
    }

    // Counts down one second and maps the remaining time onto a level from 0 to 9.
    void tick() {
        this.timeLeft--;
        // 59 seconds gives ceil(9.0) = 9, 30 gives ceil(4.58) = 5 and 1 gives ceil(0.15) = 1. Each
        // tick also rewrites the sign to positive.
        this.levels[this.position] = (byte) Math.ceil(this.timeLeft * 9.0f / 59.0f);
    }

    protected void onDetachedFromWindow() {
        stopSound();
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        if (this.levels == null) {
            return;
        }
        float midline = getHeight() / 2;
        String scoreText = String.valueOf(this.score);
        // The origin moves to the vertical middle. The score sits just above it, and the staff
        // lines lie at 0.5 to 4.5 note heights below it.
        canvas.translate(0.0f, midline);
        // The paint centers text, so the x position is the right padding edge minus half the text
        // width, which right-aligns the score.
        float scoreX = getWidth() - this.smallTextPaint.measureText(scoreText) / 2.0f - getPaddingRight();
        float scoreY = -this.smallTextPaint.descent();
        canvas.drawText(scoreText, scoreX, scoreY, this.smallTextPaint);
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(0.0f, (i + 0.5f) * this.bounds.height(), getWidth(), (i + 0.5f) * this.bounds.height(), this.strokePaint);
        }
        float paddingLeft = ((float) getPaddingLeft()) + this.ringPadding;
        Paint paint;
        float stopX;
        float stopY;
        float startY;
        float startX;
        for (int i2 = 0; i2 < this.position; i2++) {
            // Level 9 puts the note's top on the midline, and each level lower drops it by half a
            // note height. Level 0 sits 4.5 heights lower, so the notes alternate between lines
            // and spaces.
            this.bounds.offsetTo(paddingLeft, (((float) (9 - Math.abs(this.levels[i2]))) * this.bounds.height()) / 2.0f);
            // A positive entry gets a green-paint stem rising from its right edge; any other entry
            // gets a red stem falling from its left edge.
            if (this.levels[i2] > 0) {
                canvas.drawOval(this.bounds, this.positivePaint);
                startX = this.bounds.right;
                startY = (this.bounds.bottom + this.bounds.top) / 2.0f;
                stopX = this.bounds.right;
                stopY = this.bounds.top - (this.bounds.height() * 2.0f);
                paint = this.positivePaint;
            } else {
                canvas.drawOval(this.bounds, this.negativePaint);
                startX = this.bounds.left;
                startY = (this.bounds.bottom + this.bounds.top) / 2.0f;
                stopX = this.bounds.left;
                stopY = this.bounds.bottom + (this.bounds.height() * 2.0f);
                paint = this.negativePaint;
            }
            canvas.drawLine(startX, startY, stopX, stopY, paint);
            // The next slot starts one full note width, ring included, times scale further to the
            // right.
            paddingLeft += (this.bounds.width() + (this.ringPadding * 2.0f)) * this.scale;
        }
        if (this.timeLeft < 60) {
            float top = (((float) (9 - Math.abs(this.levels[this.position]))) * this.bounds.height()) / 2.0f;
            float centerX = (this.bounds.width() / 2.0f) + paddingLeft;
            float textY = top + ((this.bounds.height() - this.textPaint.ascent()) - this.textPaint.descent()) / 2.0f;
            this.bounds.offsetTo(paddingLeft, top);
            canvas.drawOval(this.bounds, this.strokePaint);
            if (this.animFraction > 0.0f) {
                // The text size moves from savedTextSize toward the score's size while the text
                // slides in a straight line from the note center to the score. At animFraction 0.5
                // it is halfway. The return skips drawing the plain countdown.
                this.textPaint.setTextSize(this.savedTextSize + ((this.smallTextPaint.getTextSize() - this.savedTextSize) * this.animFraction));
                canvas.drawText(String.format(this.levels[this.position] > 0 ? "+%d" : "−%d", this.timeLeft), centerX + (this.animFraction * (scoreX - centerX)), textY + (this.animFraction * (scoreY - textY)), this.textPaint);
                return;
            }
            canvas.drawText(String.valueOf(this.timeLeft), centerX, textY, this.textPaint);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // This keeps width to height at 2 * scale to 1 inside the offered size. For 1200 by 800,
        // fitHeight is 1200 * 0.5 / 1.2 = 500, which fits, giving 1200 by 500. With a height of
        // 400 the width becomes ceil(400 * 2.4) = 960.
        int fitHeight = (int) (0.5f * width / this.scale);
        int widthSpec;
        int heightSpec;
        if (fitHeight > height) {
            widthSpec = MeasureSpec.makeMeasureSpec((int) Math.ceil(height * 2 * this.scale), MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int contentHeight = h - getPaddingBottom() - getPaddingTop();
        // Five notes with 1000 px of content width give 1000 / (5 * 1.2 - 1.2 + 1) = 1000 / 5.8,
        // about 172 px per note before the ring inset. The note height is a tenth of the content
        // height, taken with integer division.
        this.bounds = new RectF(this.ringPadding, this.ringPadding, (w - getPaddingLeft() - getPaddingRight()) / (this.levels.length * this.scale - this.scale + 1.0f) - this.ringPadding, contentHeight / 10 - this.ringPadding);
        Rect rect = new Rect();
        // Largest text size at which "00" fits into a note head.
        for (int i5 = 100; i5 > 1; i5--) {
            this.textPaint.setTextSize((float) i5);
            this.textPaint.getTextBounds("00", 0, 2, rect);
            // The diagonal of the text bounds must not exceed the note height. If no size fits,
            // the loop ends with size 2.
            if ((rect.width() * rect.width()) + (rect.height() * rect.height()) <= this.bounds.height() * this.bounds.height()) {
                break;
            }
        }
        // The score font is the largest one whose line spacing fits in half the content height,
        // which is the space above the midline; it falls back to 2 if none fits.
        for (int i5 = 100; i5 > 1; i5--) {
            this.smallTextPaint.setTextSize((float) i5);
            if (this.smallTextPaint.getFontSpacing() <= contentHeight / 2) {
                break;
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setVisibility(int i) {
        // The play button mirrors this view's visibility, so hiding the staff hides its control
        // too.
        super.setVisibility(i);
        if (this.playButton != null) {
            this.playButton.setVisibility(i);
        }
    }

}
