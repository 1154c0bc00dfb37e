/*
 * Draws a circular countdown: a filled background circle, a track arc and a progress arc that
 * grows clockwise from twelve o'clock. stratTimerProgress stores the total and the interval,
 * derives the angle per tick and posts runnable. Each tick advances the angle, lowers the
 * remaining time, notifies the listener and redraws, then reposts until the time runs out.
 * onSizeChanged must run before onDraw, because it sets viewRect and viewRadius. The ticks run on
 * the thread whose looper backed the Handler when the view was built.
 */
package com.torvenex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.driver.R;

public class TimerProgressBar extends View {

    public static final int DEFAULT_BG_COLOR = 0x00FFFFFF;
    public static final int DEFAULT_PROGRESS_COLOR = Color.GREEN;
    public static final int DEFAULT_PROGRESS_BG_COLOR = 0x0000FF00;
    public static final float DEFAULT_PROGRESS_STROCK_WIDTH = 10;
    public static final boolean DEFAULT_PROGRESS_ISREVERSE = false;
    Rect viewRect;
    Paint bg_paint, pg_paint, pg_bg_paint;
    /**
     * totaltimercount is the full duration, timercount the time left, and updateIntervalmilisec
     * the gap between ticks, all in the caller's units.
     */
    public long totaltimercount = 0L, timercount = 0l, updateIntervalmilisec = 0l;
    public float newangle = 0, incrementangle = 0;
    float viewRadius = 0;
    float progressStrokeWidth = 0;
    boolean isReverse = false;
    TimerProgressListner timerProgressListner;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The angle advances before the time is lowered. With total 10000 and interval 1000,
            // each tick adds 36 degrees, and the tenth tick reaches 0 remaining at 360 degrees.
            newangle += incrementangle;
            timercount = timercount - updateIntervalmilisec;
            // timercount can step below zero when the total is not a multiple of the interval.
            // With 2500 and 1000, the ticks leave 1500 and 500, then -500 fires only the end
            // callback, without a progress call or a redraw.
            if (timercount >= 0) {
                triggerTimerProgress();
                invalidate();
                if (timercount > 0) {
                    handler.postDelayed(this, updateIntervalmilisec);
                } else {
                    triggerTimerEnd();
                }
            } else {
                triggerTimerEnd();
            }
        }
    };

    public TimerProgressBar(Context context) {
        super(context);
        inIt(null);
    }

    public TimerProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inIt(attrs);
    }

    public TimerProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inIt(attrs);
    }

    public TimerProgressListner getTimerProgressListner() {
        return timerProgressListner;
    }

    public void setTimerProgressListner(TimerProgressListner timerProgressListner) {
        this.timerProgressListner = timerProgressListner;
    }

    /**
     * Clears only the counters. Any posted runnable stays queued, and nothing is redrawn until the
     * next invalidate.
     */
    public void resetTimerProgress() {
        newangle = 0;
        timercount = 0l;
        incrementangle = 0;
        updateIntervalmilisec = 0l;
        totaltimercount=0l;
    }

    public void pauseTimerProgress() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Removing callbacks first keeps a single pending tick. The next tick comes after a fixed 1000
     * ms, whatever the interval.
     */
    public void resumeTimerProgress() {
        pauseTimerProgress();
        int timeout = 1000;
        handler.postDelayed(runnable, timeout);
    }

    /**
     * Expects a positive interval. The total divided by the interval gives the number of ticks
     * that make up a full circle.
     */
    public void stratTimerProgress(long totaltimecount, long updatetimecout) {
        resetTimerProgress();
        this.updateIntervalmilisec = updatetimecout;
        this.totaltimercount=totaltimecount;
        this.timercount = totaltimecount;
        // The long division truncates before the float division. With 2500 and 1000 that gives 2
        // ticks, so 180 degrees each.
        this.incrementangle = 360f / ((totaltimecount / updatetimecout));
        handler.removeCallbacks(runnable);
        // The first tick waits one interval. The start callbacks fire right away and report the
        // full total as the time remaining.
        handler.postDelayed(runnable, updatetimecout);
        triggerTimerStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(runnable);
    }

    /**
     * The default stroke width is 10 dp converted to pixels. The default colours are used unless
     * the attributes below override them.
     */
    private void inIt(@Nullable AttributeSet attrs) {
        newangle = 0;
        timercount = 0;
        incrementangle = 0;
        progressStrokeWidth = dpToPx(getContext(), DEFAULT_PROGRESS_STROCK_WIDTH);
        viewRect = new Rect(0, 0, 0, 0);

        bg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg_paint.setDither(true);
        bg_paint.setStyle(Paint.Style.FILL);
        bg_paint.setColor(DEFAULT_BG_COLOR);

        pg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pg_paint.setStrokeJoin(Paint.Join.ROUND);
        pg_paint.setDither(true);
        pg_paint.setStyle(Paint.Style.STROKE);
        pg_paint.setStrokeWidth(progressStrokeWidth);
        pg_paint.setColor(DEFAULT_PROGRESS_COLOR);

        pg_bg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pg_bg_paint.setStrokeJoin(Paint.Join.ROUND);
        pg_bg_paint.setDither(true);
        pg_bg_paint.setStyle(Paint.Style.STROKE);
        pg_bg_paint.setStrokeWidth(progressStrokeWidth);
        pg_bg_paint.setColor(DEFAULT_PROGRESS_BG_COLOR);


        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.timerProgressBar);

            // Loops only over attributes actually set in XML, so an unset attribute keeps its
            // default paint value.
            int attributeCount = typedArray.getIndexCount();
            for (int i = 0; i < attributeCount; i++) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.timerProgressBar_progressBg) {
                    bg_paint.setColor(typedArray.getColor(index, DEFAULT_BG_COLOR));
                } else if (index == R.styleable.timerProgressBar_progress) {
                    pg_paint.setColor(typedArray.getColor(index, DEFAULT_PROGRESS_COLOR));
                } else if (index == R.styleable.timerProgressBar_progressBgRun) {
                    pg_bg_paint.setColor(typedArray.getColor(index, DEFAULT_PROGRESS_BG_COLOR));
                } else if (index == R.styleable.timerProgressBar_progressStrockWidth) {
                    // Only the two paints take this width. progressStrokeWidth, which onDraw uses
                    // for the inset and radius, keeps the density-scaled default.
                    pg_paint.setStrokeWidth(typedArray.getDimension(index, progressStrokeWidth));
                    pg_bg_paint.setStrokeWidth(typedArray.getDimension(index, progressStrokeWidth));
                } else if (index == R.styleable.timerProgressBar_progressTypeReverse) {
                    isReverse = typedArray.getBoolean(index, DEFAULT_PROGRESS_ISREVERSE);
                }
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRect = new Rect(0, 0, w, h);
        // The radius is half the shorter side; a 200 x 100 view gets 50.
        if (viewRect.width() > viewRect.height()) {
            viewRadius = viewRect.height() * 0.5f;
        } else {
            viewRadius = viewRect.width() * 0.5f;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insetting by half the stroke keeps the stroked arcs inside the view bounds.
        RectF RectF = new RectF(viewRect);
        RectF.inset(progressStrokeWidth * .5f, progressStrokeWidth * .5f);

        // With viewRadius 50 and a stroke of 20 px, the background circle has radius 30.
        float radius = viewRadius - progressStrokeWidth;
        PointF pointF = new PointF(RectF.centerX(), RectF.centerY());
        Path path = new Path();
        path.addCircle(pointF.x, pointF.y, radius, Path.Direction.CW);
        canvas.drawPath(path, bg_paint);

        path.reset();
        // The track is a full circle in reverse mode and has zero sweep otherwise.
        path.addArc(RectF, -90, isReverse ? 360 : 0);
        canvas.drawPath(path, pg_bg_paint);


        // The layout preview shows a quarter arc, since no timer runs there.
        if (isInEditMode()) {
            newangle = 90f;
        }
        if (newangle != 0) {
            path.reset();
            float progressangle = 0;
            // Reverse mode draws what remains: at newangle 90 the sweep is 270 degrees.
            if (isReverse) {
                progressangle = 360 - newangle;
            } else {
                progressangle = newangle;
            }
            // -90 degrees is the top of the oval, and a positive sweep runs clockwise.
            path.addArc(RectF, -90, progressangle);
        } else {
            path.reset();
            path.addArc(RectF, -90, isReverse ? 360 : 0);
        }
        canvas.drawPath(path, pg_paint);
        // The listener draws on the same canvas after the arcs, on every frame.
        triggerTimerDraw(canvas);


    }

    private float dpToPx(Context context, float dp) {
        // Scales by the display density: at density 2 (320 dpi), 10 dp gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void triggerTimerStart() {
        if (getTimerProgressListner() != null) {
            // On start, the progress callback also runs once, with the time remaining equal to the
            // total.
            getTimerProgressListner().onTimerProgressStart(TimerProgressBar.this);
            getTimerProgressListner().onTimerProgress(TimerProgressBar.this, totaltimercount, timercount);
        }
    }

    private void triggerTimerEnd() {
        if (getTimerProgressListner() != null) {
            getTimerProgressListner().onTimerProgressEnd(TimerProgressBar.this);
        }
    }

    private void triggerTimerProgress() {
        if (getTimerProgressListner() != null) {
            getTimerProgressListner().onTimerProgress(TimerProgressBar.this, totaltimercount, timercount);
        }
    }

    private void triggerTimerDraw(Canvas canvas) {
        if (getTimerProgressListner() != null) {
            getTimerProgressListner().onTimerProgressDraw(TimerProgressBar.this, canvas);
        }
    }

    public interface TimerProgressListner {
        void onTimerProgressStart(TimerProgressBar timerProgressBar);

        void onTimerProgressEnd(TimerProgressBar timerProgressBar);

        void onTimerProgress(TimerProgressBar timerProgressBar, long totaltimer, long timeRemain);

        void onTimerProgressDraw(TimerProgressBar timerProgressBar, Canvas canvas);
    }
}
