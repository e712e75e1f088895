/*
 * Draws a running chart of percent values: up to 20 points scaled 0 to 100 from bottom to top,
 * spaced evenly across the full width. addYValue records a value only if it differs from the last
 * one by more than 1, drops the oldest point beyond 20 and requests a redraw. onDraw draws each
 * point as a dot with a "%" label and joins it to the previous one with a line.
 */
package com.belrivan.batterytemperaturewidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RunningGraphView extends View {
    float paddingBottom = getPaddingBottom();
    /**
     * Oldest value first; onDraw plots them left to right in this order.
     */
    List<Integer> YValues = new ArrayList<>();

    public RunningGraphView(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public RunningGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.TRANSPARENT);
    }
    public RunningGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void addYValue(int yValue) {
        // The first value is compared with 0, so a first value of 0 or 1 is dropped. Later, if the
        // last value was 50, a new 51 is skipped but 52 is added.
        float previousYValue = YValues.isEmpty() ? 0 : YValues.get(YValues.size()-1);
        if (yValue - previousYValue > 1 || previousYValue - yValue > 1) {
            YValues.add(yValue);
            // Only store the last 20 values
            if (YValues.size() > 20) {
                YValues.remove(0);
            }
            invalidate();
        }
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a value has been recorded.
        if (!YValues.isEmpty()) {

            // Set Paint thickness/color/style
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // Set parameters
            float yMaxValue = 100;
            float yMinValue = 0;
            float yRange = yMaxValue - yMinValue;
            final float canvasHeight = canvas.getHeight();
            // Pixels per percent. Example: a height of 200 gives 2, so the value 75 is drawn at y
            // = 200 − 150 = 50.
            final float heightUnit = canvasHeight / yRange;
            final int canvasWidth = canvas.getWidth();
            // Both operands are ints, so the spacing is truncated before it becomes a float: 300
            // px over 7 points gives 42.
            final float widthUnit = canvasWidth / YValues.size();

            // Go through the array of heights
            float xPosition = 0;
            for (int i = 0; i < YValues.size(); i++) {

                final float yValueDot = canvasHeight - (YValues.get(i) - yMinValue) * heightUnit;

                // Each redraw starts at the left edge, one widthUnit further per point.
                canvas.drawCircle(xPosition, yValueDot, 5, paint);
                paint.setTextSize(10);
                // The label sits 15 px right of its dot, at the same height, in 10-unit text.
                canvas.drawText(String.valueOf(YValues.get(i)) + " %",xPosition + 15, canvasHeight - (YValues.get(i) - yMinValue) * heightUnit,paint);
                if (i > 0) {
                    // Joins this point to the previous one, one widthUnit to the left.
                    canvas.drawLine(xPosition - widthUnit, canvasHeight - (YValues.get(i-1) - yMinValue) * heightUnit, xPosition, canvasHeight - (YValues.get(i) - yMinValue) * heightUnit, paint);
                }

                xPosition += widthUnit;
            }



        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A new size redraws the graph to fit it.
        refreshView();
    }

}
