package com.ixdadex.triad.rsobaseomron.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc-shaped progress view used on the dashboard. It draws a background arc in the unfinished
 * colour, the part up to progress/max in the finished colour, and the percentage as text in the
 * middle.
 */
public class ArcProgress extends View {

    // The arc is open at the bottom: 270 degrees, centred on the top of the view.
    private static final float ARC_ANGLE = 270f;

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();
    private float strokeWidth;
    private int finishedStrokeColor = Color.BLACK;
    private int unfinishedStrokeColor = Color.GRAY;
    private int textColor = Color.BLACK;
    private int progress = 0;
    private int max = 100;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 8 * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    /**
     * Sets max and progress on the UI thread of the given activity. Called as
     * arc.startProgressUpdate(arc, activity, percentage, 100).
     */
    public static void startProgressUpdate(final ArcProgress arcProgress, Activity activity, final int progress, final int max) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arcProgress.setMax(max);
                arcProgress.setProgress(progress);
            }
        });
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Values above max are drawn as a full arc; the text still shows the given value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + strokeWidth / 2f;
        float top = (getHeight() - size) / 2f + strokeWidth / 2f;
        rectF.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        float startAngle = 270 - ARC_ANGLE / 2f;
        float finishedSweep = ARC_ANGLE * Math.min(Math.max(progress, 0), max) / max;

        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rectF, startAngle, ARC_ANGLE, false, arcPaint);
        if (finishedSweep > 0) {
            arcPaint.setColor(finishedStrokeColor);
            canvas.drawArc(rectF, startAngle, finishedSweep, false, arcPaint);
        }

        textPaint.setColor(textColor);
        float textY = rectF.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", rectF.centerX(), textY, textPaint);
    }
}
