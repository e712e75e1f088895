/*
 * Feeds the graph view a run of readings, checks which ones it keeps and that its history stops at
 * twenty, then checks that each kept reading is drawn as a labelled dot and the dots are joined by
 * a line. A recording canvas stands in for a real one, so the test compares a list of draw calls
 * instead of pixels.
 */
package com.belrivan.batterytemperaturewidget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunningGraphViewTest {

    /** Records what the graph draws. */
    static class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();

        RecordingCanvas() {
            // The 300 by 200 bitmap sets the size the graph scales to: 300 / 2 points puts the
            // dots 150 px apart, and y = 200 - 2 * value, so 50 lands at 100 and 75 at 50.
            super(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            drawn.add("point " + cx + "," + cy);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add("label " + text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            drawn.add("line " + startX + "," + startY + " " + stopX + "," + stopY);
        }
    }

    @Test
    public void keepsChangesOverOnePointAndDrawsEach() {
        RunningGraphView graph = new RunningGraphView(RuntimeEnvironment.getApplication());
        for (int value : new int[]{1, 50, 51, 49, 75, 75}) {
            graph.addYValue(value);
        }
        // Of the six readings only 50 and 75 remain; 1, 51, 49 and the second 75 are not kept.
        assertEquals(Arrays.asList(50, 75), graph.YValues);

        RecordingCanvas canvas = new RecordingCanvas();
        graph.draw(canvas);
        // 300 px for 2 points, 2 px a percent
        assertEquals(Arrays.asList("point 0.0,100.0", "label 50 %", "point 150.0,50.0", "label 75 %",
                "line 0.0,100.0 150.0,50.0"), canvas.drawn);
        // a redraw the system asks for starts again at the left edge
        RecordingCanvas redrawn = new RecordingCanvas();
        graph.draw(redrawn);
        assertEquals(canvas.drawn, redrawn.drawn);

        for (int i = 0; i < 25; i++) {
            graph.addYValue(i % 2 == 0 ? 10 : 90);
        }
        // 2 kept values plus 25 alternations, each 80 apart, make 27, trimmed to 20, so seven are
        // dropped.
        assertEquals(20, graph.YValues.size());
        // the oldest go first: 50, 75 and the first five alternations
        assertEquals(90, (int) graph.YValues.get(0));
        // The newest reading, i = 24, is even and so 10; index 0 holds i = 5, which is odd and so
        // 90.
        assertEquals(10, (int) graph.YValues.get(19));
    }
}
