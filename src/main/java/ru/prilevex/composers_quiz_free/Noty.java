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

/**
 * Draws one note per question on a five-line staff. Height shows how much time was left; colour
 * and stem direction show right or wrong.
 */
class Noty extends AppCompatImageView {
    private float animFraction = 0.0f;
    /**
     * Holds one entry per question. The magnitude comes from the time left; the value is positive
     * when right, negative when wrong, and 0 when not reached.
     */
    byte[] levels;
    private Handler handler = new Handler();
    private RectF bounds;
    private TextPaint textPaint = new TextPaint(1);
    private TextPaint smallTextPaint;
    private Paint strokePaint = new Paint(1);
    private Paint negativePaint = new Paint(1);
    private Paint positivePaint;
    private MediaPlayer player;
    private ImageButton playButton;
    private Resources resources;
    /**
     * 60 means the countdown for the current note has not started. onDraw skips the current note
     * until the value drops below 60.
     */
    private int timeLeft = 60;
    private int position;
    private int score = 0;
    private float scale = 1.2f;
    private float savedTextSize;
    private float ringPadding = 0.0f;

    private Runnable tickRunnable = new Runnable() {
        public void run() {
            Noty.this.tick();
            Noty.this.invalidate();
            // Rescheduling stops at 1, so the countdown never goes below 1 on its own.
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

    public Noty(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.resources = context.getResources();
        this.negativePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.ringPadding = this.resources.getDimension(R.dimen.progzak) / 2.0f;
        this.negativePaint.setStrokeWidth(this.ringPadding);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(ThemeHelper.getTextColor(context));
        this.textPaint.setColor(ThemeHelper.getTextColor(context));
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // The copies are taken after the shared setup. smallTextPaint keeps colour, typeface and
        // alignment, and positivePaint keeps style and stroke width. Only the colours set
        // afterwards differ.
        this.smallTextPaint = new TextPaint(this.textPaint);
        this.positivePaint = new Paint(this.negativePaint);
        this.negativePaint.setColor(ContextCompat.getColor(context, R.color.red));
        this.positivePaint.setColor(ContextCompat.getColor(context, R.color.zel));
        this.strokePaint.setStrokeWidth(this.resources.getDimension(R.dimen.progpad));
    }

    /**
     * x counts right answers and y wrong ones. Entries still at 0 count as neither.
     */
    Point countLevels() {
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
     * Must run before the view is sized, since onSizeChanged divides by levels.length. The new
     * array is all zeros, and timeLeft is not reset here.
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

    void answer(final boolean z) {
        stopSound();
        if (!isFinished()) {
            // An answer given before any tick still records a level: 60 becomes 59, level 9. The
            // negation below then has a nonzero value to flip.
            if (this.timeLeft > 59) {
                tick();
            }
            if (!z) {
                byte[] bArr = this.levels;
                int i = this.position;
                bArr[i] = (byte) (-bArr[i]);
            }
            ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Noty.this.animFraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    Noty.this.invalidate();
                }
            });
            // Saved so that the text size, changed during the animation, is restored at the end.
            this.savedTextSize = this.textPaint.getTextSize();
            ofFloat.setInterpolator(new AccelerateInterpolator(1.0f));
            ofFloat.setDuration((long) this.resources.getInteger(android.R.integer.config_longAnimTime));
            ofFloat.addListener(new Animator.AnimatorListener() {
                public void onAnimationRepeat(Animator animator) {
                }

                public void onAnimationStart(Animator animator) {
                }

                // Score and position change only here, so onDraw keeps drawing the answered note
                // while its label moves to the score. The score gains or loses the seconds left.
                public void onAnimationEnd(Animator animator) {
                    Noty.this.animFraction = 0.0f;
                    Noty noty = Noty.this;
                    noty.score = noty.score + (Noty.this.timeLeft * (z ? 1 : -1));
                    Noty.this.textPaint.setTextSize(Noty.this.savedTextSize);
                    Noty.this.timeLeft = 60;
                    Noty.this.position++;
                }

                public void onAnimationCancel(Animator animator) {
                }
            });
            ofFloat.start();
            invalidate();
        }
    }

    int getPosition() {
        return this.position;
    }

    void loadSound(int i) {
        stopSound();
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // stopSound releases the player, so after playback ends the play button does
                // nothing until loadSound runs again.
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

    int getLength() {
        return this.levels.length;
    }

    boolean isFinished() {
        return this.position >= this.levels.length;
    }

    /**
     * Repeat calls only reset the icon, since the player is null after the first call.
     */
    void stopSound() {
        this.handler.removeCallbacks(this.tickRunnable);
        if (this.playButton != null) {
            this.playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() || this.player.isLooping()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
    }

    // Counts down one second and maps the remaining time onto a level from 0 to 9.
    void tick() {
        this.timeLeft--;
        // For example, 59 gives 9, 30 gives ceil(4.58) = 5, and 1 gives ceil(0.15) = 1. Since the
        // countdown stops at 1, a reached note is never 0 and keeps its sign.
        this.levels[this.position] = (byte) ((int) Math.ceil((double) ((((float) this.timeLeft) * 9.0f) / 59.0f)));
    }

    protected void onDetachedFromWindow() {
        // Leaving the window stops playback and the countdown.
        stopSound();
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        if (this.levels == null) {
            return;
        }
        float height = (float) (getHeight() / 2);
        String valueOf = String.valueOf(this.score);
        // The origin moves to mid-height. The score sits just above it, and the notes and staff
        // lines sit below.
        canvas.translate(0.0f, height);
        float measureText = (((float) getWidth()) - (this.smallTextPaint.measureText(valueOf) / 2.0f)) - ((float) getPaddingRight());
        float descent = -this.smallTextPaint.descent();
        canvas.drawText(valueOf, measureText, descent, this.smallTextPaint);
        for (int i = 0; i < 5; i++) {
            float f = (float) i;
            canvas.drawLine(0.0f, (f + 0.5f) * this.bounds.height(), (float) getWidth(), (f + 0.5f) * this.bounds.height(), this.strokePaint);
        }
        float paddingLeft = ((float) getPaddingLeft()) + this.ringPadding;
        Paint paint;
        float f2;
        float f3;
        float f4;
        float height2;
        for (int i2 = 0; i2 < this.position; i2++) {
            // Each level step moves the note half a note height. Level 9 has its top at the
            // midline, and level 1 sits four heights lower.
            this.bounds.offsetTo(paddingLeft, (((float) (9 - Math.abs(this.levels[i2]))) * this.bounds.height()) / 2.0f);
            // Right answers get a stem rising two heights from the right edge. Wrong ones get a
            // stem falling from the left edge.
            if (this.levels[i2] > 0) {
                canvas.drawOval(this.bounds, this.positivePaint);
                float f5 = this.bounds.right;
                float height3 = (this.bounds.bottom + this.bounds.top) / 2.0f;
                float f6 = this.bounds.right;
                float height4 = this.bounds.top - (this.bounds.height() * 2.0f);
                paint = this.positivePaint;
                f2 = f6;
                f3 = height4;
                f4 = height3;
                height2 = f5;
            } else {
                canvas.drawOval(this.bounds, this.negativePaint);
                height2 = this.bounds.left;
                f4 = (this.bounds.bottom + this.bounds.top) / 2.0f;
                f2 = this.bounds.left;
                f3 = this.bounds.bottom + (this.bounds.height() * 2.0f);
                paint = this.negativePaint;
            }
            canvas.drawLine(height2, f4, f2, f3, paint);
            // Each note advances by its width plus both rings, times scale, matching the divisor
            // in onSizeChanged.
            paddingLeft += (this.bounds.width() + (this.ringPadding * 2.0f)) * this.scale;
        }
        if (this.timeLeft < 60) {
            float height5 = (((float) (9 - Math.abs(this.levels[this.position]))) * this.bounds.height()) / 2.0f;
            float width = (this.bounds.width() / 2.0f) + paddingLeft;
            float ascent = height5 + ((this.bounds.height() - this.textPaint.ascent()) - this.textPaint.descent()) / 2.0f;
            this.bounds.offsetTo(paddingLeft, height5);
            canvas.drawOval(this.bounds, this.strokePaint);
            if (this.animFraction > 0.0f) {
                this.textPaint.setTextSize(this.savedTextSize + ((this.smallTextPaint.getTextSize() - this.savedTextSize) * this.animFraction));
                // While animating, the label moves linearly from the note centre to the score
                // position, and its size moves toward the score's size.
                canvas.drawText(String.format(this.levels[this.position] > 0 ? "+%d" : "−%d", new Object[]{Integer.valueOf(this.timeLeft)}), width + (this.animFraction * (measureText - width)), ascent + (this.animFraction * (descent - ascent)), this.textPaint);
                return;
            }
            canvas.drawText(String.valueOf(this.timeLeft), width, ascent, this.textPaint);
        }
    }

    protected void onMeasure(int i, int i2) {
        int width = MeasureSpec.getSize(i);
        int height = MeasureSpec.getSize(i2);
        // Keeps width to height at 2*scale to 1. With width 1200 and scale 1.2 the height would be
        // 500; if only 400 is offered, the width shrinks to ceil(400*2.4) = 960.
        int i3 = (int) ((0.5f * ((float) width)) / this.scale);
        int widthSpec;
        int heightSpec;
        if (i3 > height) {
            // 1073741824 is MeasureSpec.EXACTLY.
            widthSpec = MeasureSpec.makeMeasureSpec((int) Math.ceil((double) (((float) (height * 2)) * this.scale)), 1073741824);
            heightSpec = MeasureSpec.makeMeasureSpec(height, 1073741824);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(width, 1073741824);
            heightSpec = MeasureSpec.makeMeasureSpec(i3, 1073741824);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        int contentHeight = i2 - getPaddingBottom() - getPaddingTop();
        // n notes, each spaced scale widths apart except the last, take n*scale-scale+1 widths.
        // For example, 10 notes at 1.2 give 11.8, so 1180 px of content yields 100 px per note.
        // Height is a tenth of the content, so the lowest note ends five heights below the
        // midline.
        this.bounds = new RectF(this.ringPadding, this.ringPadding, (((float) ((i - getPaddingLeft()) - getPaddingRight())) / ((((float) this.levels.length) * this.scale) - this.scale + 1.0f)) - this.ringPadding, (((float) (contentHeight / 10)) - this.ringPadding));
        Rect rect = new Rect();
        // Largest text size at which "00" fits into a note head.
        for (int i5 = 100; i5 > 1; i5--) {
            this.textPaint.setTextSize((float) i5);
            this.textPaint.getTextBounds("00", 0, 2, rect);
            // Compares the diagonal of the "00" bounds with the note height. If nothing fits, the
            // size stays at 2.
            if ((rect.width() * rect.width()) + (rect.height() * rect.height()) <= this.bounds.height() * this.bounds.height()) {
                break;
            }
        }
        for (int i5 = 100; i5 > 1; i5--) {
            this.smallTextPaint.setTextSize((float) i5);
            // The score's line height must fit in the upper half, above the midline.
            if (this.smallTextPaint.getFontSpacing() <= contentHeight / 2) {
                break;
            }
        }
        super.onSizeChanged(i, i2, i3, i4);
    }

    /**
     * The play button is shown and hidden together with this view.
     */
    public void setVisibility(int i) {
        super.setVisibility(i);
        if (this.playButton != null) {
            this.playButton.setVisibility(i);
        }
    }

}
