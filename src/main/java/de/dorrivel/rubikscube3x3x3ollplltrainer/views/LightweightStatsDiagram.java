/*
 * Draws a simple line chart of the stored values, spreading them evenly across the measured width
 * and scaling them between the smallest and largest value seen. Values are only ever added,
 * through addValue at the end or insertValue at an index, and each addition updates the tracked
 * minimum and maximum; nothing here requests a redraw. In the layout editor a fixed sample series
 * is added so that the preview shows a curve.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LightweightStatsDiagram extends View {

    private long minValue = 0;
    private long maxValue = 0;

    private ArrayList<Long> values = new ArrayList<Long>();

    private Paint paint;

    private int width;
    private int height;

    public LightweightStatsDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            addValue(1500l);
            addValue(1000l);
            addValue(500l);
            addValue(900l);
            addValue(800l);
            addValue(700l);
            addValue(600l);
            addValue(500l);
            addValue(400l);
            addValue(300l);
            addValue(200l);
            addValue(100l);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    public void addValue(Long value) {
        insertValue(value, null);
    }

    public void insertValue(Long value, Integer position) {
        if (position == null) {
            values.add(value);
        } else {
            values.add(position, value);
        }

        // Both bounds start at 0, and 0 is read as not yet set, so the first value becomes both
        // minimum and maximum.
        if (minValue == 0 || value < minValue) {
            minValue = value;
        }

        if (maxValue == 0 || value > maxValue) {
            maxValue = value;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division: width 100 with 3 values gives a step of 50. A single value divides
        // by 1.
        float diffX = width / Math.max(values.size() - 1, 1);

        float lastY = 0.0f;
        float currX = 0.0f;
        float currY;

        for (Long value : values) {
            // Scaled by the range from minValue to maxValue (at least 1, so one value or equal
            // values divide by 1). With height 100, min 100 and max 500, a value of 500 gives
            // diffY 100 and is drawn at y 0.
            long diffY = (value - minValue) * height / Math.max(maxValue - minValue, 1);
            // Y-Achse umkehren: größere Werte weiter oben
            currY = diffY + (height - 2.0f * diffY);

            // For the first value lastY is 0 and currX - diffX is negative, so the first segment
            // starts left of the view at the top edge; every later segment joins the previous
            // point to the current one.
            canvas.drawLine(currX - diffX, lastY, currX, currY, paint);
            canvas.drawCircle(currX, currY, 3f, paint);

            lastY = currY;
            currX += diffX;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are taken whatever the mode and kept for onDraw.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        this.setMeasuredDimension(width, height);
    }
}
