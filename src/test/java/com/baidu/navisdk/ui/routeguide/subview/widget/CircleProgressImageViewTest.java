/*
 * Tests a circular progress image view by building its attributes in code, driving its progress
 * setters and calling onDraw on a recording canvas, so the order, angles, colours and styles of
 * the drawn arcs and text can be compared as strings. A second test checks that a stroked ring's
 * oval sits half a stroke inside the view. A third snapshots the running threads around
 * construction and expects one new java.util.Timer thread, which must end once the view is
 * detached from its window.
 */
package com.baidu.navisdk.ui.routeguide.subview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.navisdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured for real
public class CircleProgressImageViewTest {

    /** Records the arcs and text drawn on it. */
    static class RecordingCanvas extends Canvas {
        /**
         * One formatted entry per drawArc or drawText call, kept in call order, so the tests read
         * each call by its index.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Holds the oval from the latest drawArc only; each call overwrites the reference left by
         * the one before it.
         */
        RectF oval;

        RecordingCanvas() {
            // The base Canvas is given a real 200x200 bitmap as its target, but the overridden
            // draw calls never pass anything to it.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            this.oval = oval;
            // Start and sweep are rounded to whole degrees and the colour is printed as eight hex
            // ARGB digits, so a full stroked ring in the view's colour reads "arc -90 360 ff0000ff
            // STROKE".
            calls.add(String.format("arc %.0f %.0f %08x %s", start, sweep, paint.getColor(), paint.getStyle()));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // The size is printed with Float's default text form, so the test splits the entry on
            // spaces and parses the third token back into a float.
            calls.add("text " + text + " " + paint.getTextSize() + " " + String.format("%08x", paint.getColor()));
        }
    }

    @Test
    public void drawsArcsAndFittedTextFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Maximum 50, a stroked ring rather than a filled one, a 4px stroke, a blue ring, a 10px
        // margin and green text.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxProgress, "50")
                .addAttribute(R.attr.fill, "false")
                .addAttribute(R.attr.strokeWidth, "4px")
                .addAttribute(R.attr.color, "#FF0000FF")
                .addAttribute(R.attr.margin, "10px")
                .addAttribute(R.attr.textColor, "#FF00FF00")
                .build();
        CircleProgressImageView view = new CircleProgressImageView(activity, attrs);
        view.setProgress(25);
        view.setSecondaryProgress(100);
        assertEquals(25, view.getProgress());
        // Progress is clamped into 0..50: -3 is stored as 0 and 60 as 50.
        view.setProgress(-3);
        assertEquals(0, view.getProgress());
        view.setProgress(60);
        assertEquals(50, view.getProgress());
        // 25 of 50 is half, so the progress arc is expected to sweep 180 degrees from -90, which
        // is the top of the circle in Android's angles.
        view.setProgress(25);
        view.setText("12");
        // An exact 100x100 measure and layout give the view its size, because onDraw is then
        // called directly rather than through a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        // Expected order: the background ring, then the secondary arc (100 against a maximum of 50
        // gives the full 360) in the ring colour at alpha 0x66, then the progress arc in opaque
        // blue, then the text.
        assertEquals("arc 0 360 ff888888 STROKE", canvas.calls.get(0));
        assertEquals("arc -90 360 660000ff STROKE", canvas.calls.get(1));
        assertEquals("arc -90 180 ff0000ff STROKE", canvas.calls.get(2));
        assertTrue(canvas.calls.get(3), canvas.calls.get(3).startsWith("text 12 "));
        assertTrue(canvas.calls.get(3).endsWith(" ff00ff00"));
        float size = Float.parseFloat(canvas.calls.get(3).split(" ")[2]);
        // The bounds are loose because the fitted size comes from native text measurement, which
        // can vary.
        assertTrue("sized to fit the width less 12 dp", size > 10 && size < 200);

        // Setting an image resource still fills the drawable that ImageView keeps.
        view.setImageResource(android.R.drawable.ic_menu_add);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void strokedRingIsInsetByHalfItsStroke() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fill, "false")
                .addAttribute(R.attr.strokeWidth, "10px")
                .build();
        CircleProgressImageView view = new CircleProgressImageView(activity, attrs);
        // Layout alone, with no measure, sets the bounds that onDraw reads here.
        view.layout(0, 0, 100, 100);
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half of 10px keeps the whole stroke
        // inside 100x100: 0 + 5 = 5 and 100 - 5 = 95.
        assertEquals(new RectF(5, 5, 95, 95), canvas.oval);
    }

    @Test
    public void timerThreadEndsWhenTheViewIsRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The snapshot is taken before construction, so only threads started after it are counted
        // as the view's.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        CircleProgressImageView view = new CircleProgressImageView(activity, Robolectric.buildAttributeSet().build());
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, which separates the view's
            // timer from other new threads.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        assertEquals(1, timers.size());
        // Adding the view to the activity and then removing it detaches it from the window; the
        // test expects this to stop the timer.
        activity.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        // The 2 second timeout turns a timer thread that is still running into a failed assertion
        // instead of a hung test.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }
}
