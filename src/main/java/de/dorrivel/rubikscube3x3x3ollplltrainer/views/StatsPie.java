/*
 * Draws a ring that shows currentValue as a share of maxValue, read from XML attributes with
 * defaults of 5 and 10 and a stroke width of 5. The back arc, in the back colour, starts at the
 * top and sweeps clockwise in proportion to the value; the front arc covers the rest of the
 * circle. updateArcs derives the angles, onMeasure fits a centred square inside the view, and
 * onDraw strokes both arcs within that square.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;

public class StatsPie extends View {

    private Float currentValue;
    private Float maxValue;

    private Integer frontColor;
    private Integer backColor;

    private Arc frontArc;
    private Arc backArc;

    private Integer strokeWidth;
    private Integer padding;

    private RectF bounds;

    private Paint frontPaint;
    private Paint backPaint;

    private Path path;

    public StatsPie(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.StatsPie, 0, 0);

        try {
            currentValue = a.getFloat(R.styleable.StatsPie_pie2CurrentValue, 5);
            maxValue = a.getFloat(R.styleable.StatsPie_pie3MaxValue, 10);

            frontColor = a.getColor(R.styleable.StatsPie_pie0FrontColor, getResources().getColor(R.color.gray_light));
            backColor = a.getColor(R.styleable.StatsPie_pie1BackColor, getResources().getColor(R.color.gray_dark));

            strokeWidth = a.getInteger(R.styleable.StatsPie_pie4StrokeWidth, 5);
        } finally {
            a.recycle();
        }

        // The value is clamped to maxValue only here, at construction.
        if (currentValue > maxValue) {
            currentValue = maxValue;
        }

        // Half the stroke is kept as padding because a stroke is centred on its path; integer
        // division makes a width of 5 give 2.
        padding = strokeWidth / 2;

        backArc = new Arc();
        frontArc = new Arc();
        updateArcs();

        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setColor(frontColor);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(strokeWidth);

        backPaint = new Paint(frontPaint);
        backPaint.setColor(backColor);

        bounds = new RectF();
    }

    private void updateArcs() {
        backArc.startAngle = -90.0f;
        // With a value of 5 out of 10 the back sweep is 180, and the front arc starts at 90 and
        // sweeps 360 - 90 - 90 = 180; in general the front sweep is 360 minus the back sweep.
        backArc.sweepAngle = (currentValue * 360) / maxValue;

        frontArc.startAngle = backArc.sweepAngle - 90;
        frontArc.sweepAngle = 360 - frontArc.startAngle - 90;
    }

    /**
     * The setters only store values, so refresh must follow them to recompute the arcs and redraw.
     */
    public void refresh() {
        updateArcs();

        invalidate();
        requestLayout();
    }

    public Float getCurrentValue() {
        return currentValue;
    }

    public Float getMaxValue() {
        return maxValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!currentValue.equals(maxValue)) {
            // Zeichne vordere Form
            path = new Path();
            // At value 0 the front sweep is 360; arcTo treats the sweep modulo 360, so the full
            // ring is added as a circle instead.
            if (frontArc.sweepAngle == 360.0f) {
                path.addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, Path.Direction.CW);
            } else {
                path.arcTo(bounds, frontArc.startAngle, frontArc.sweepAngle, true);
            }
            canvas.drawPath(path, frontPaint);

            // With value 0 there is no back arc to draw.
            if (currentValue != 0.0f) {
                // Zeichne hintere Form
                path = new Path();
                path.arcTo(bounds, backArc.startAngle, backArc.sweepAngle, true);
                canvas.drawPath(path, backPaint);
            }
        } else {
            // At the maximum, the whole ring is drawn in the back colour.
            path = new Path();
            path.addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, Path.Direction.CW);

            canvas.drawPath(path, backPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSize <= heightSize) {
            // The bounds form a square centred on the shorter side: width 100, height 200 and
            // stroke 5 give offset 50, padding 2 and bounds from (2, 52) to (98, 148).
            int offset = (heightSize - widthSize) / 2;

            bounds.set(padding, padding + offset, widthSize - padding, heightSize - offset - padding);
        } else {
            int offset = (widthSize - heightSize) / 2;

            bounds.set(padding + offset, padding, widthSize - offset - padding, heightSize - padding);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    public void setCurrentValue(Float currentValue) {
        this.currentValue = currentValue;
    }

    public void setMaxValue(Float maxValue) {
        this.maxValue = maxValue;
    }

    private class Arc {
        public Float startAngle;
        public Float sweepAngle;
    }
}
