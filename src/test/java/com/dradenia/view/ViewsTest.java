/*
 * Robolectric tests for the shared view helpers. The multi-window check is driven by faking the
 * running task list and the device's feature flags. The screen metrics come from a fixed
 * configuration qualifier. Button drawing is checked with a canvas that records calls instead of
 * painting.
 */
package com.dradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.samsung.spen.lib.multiwindow.SMultiWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fakes a single running task whose top activity belongs to the given package, which is what
     * the multi-window checks look at.
     */
    private void runTaskOf(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    @Test
    public void multiWindowsModeCountsThisAppsTaskOnASupportingDevice() {
        runTaskOf(app.getPackageName());
        assertFalse(MultiWindowsUtils.isInMultiWindowsMode(app));
        assertFalse(MultiWindowsUtils.isInOldApiSplitWindowsMode(app));

        // Until these two features are declared, the device counts as not supporting multi-window
        // at all.
        shadowOf(app.getPackageManager()).setSystemFeature(SMultiWindowManager.FEATURE_MULTIWINDOW, true);
        shadowOf(app.getPackageManager()).setSystemFeature(SMultiWindowManager.FEATURE_SPLIT_MULTIWINDOW, true);
        assertTrue(MultiWindowsUtils.isInMultiWindowsMode(app));
        assertTrue(MultiWindowsUtils.isInOldApiSplitWindowsMode(app));

        runTaskOf("other.app");
        assertFalse(MultiWindowsUtils.isInMultiWindowsMode(app));
        assertFalse(MultiWindowsUtils.isInOldApiSplitWindowsMode(app));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void viewUtilsOrientationAndConversions() {
        Resources resources = app.getResources();
        ViewUtils viewUtils = new ViewUtils(resources);
        assertTrue(viewUtils.isModeLandscape());
        assertFalse(viewUtils.isModePortrait());
        assertEquals(640, viewUtils.getDeviceWidthInDip());
        assertEquals(360, viewUtils.getDeviceHeightInDip());
        assertEquals(20, viewUtils.computeDip(10));
        assertEquals(15f, viewUtils.dipToPixels(7.5f), 0.001f);
    }

    /** Keeps the corner-label calls that a button makes. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Each drawText entry holds the text and the paint colour in hex, so a test can check both
         * at once.
         */
        final List<String> calls = new ArrayList<String>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            calls.add("text " + text + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Records only the bitmap width, which is enough to tell a bitmap draw from a text
            // draw.
            calls.add("bitmap " + bitmap.getWidth());
        }
    }

    @Test
    public void cornerLabelButtonsDrawTheHint() {
        ComplexButton button = new ComplexButton(app);
        button.setText("MR");
        // The hint is expected in this same colour: "ffff0000" below is Color.RED in hex.
        button.setTextColor(Color.RED);
        button.setHint("M");
        RecordingCanvas canvas = new RecordingCanvas();
        // onDraw is called directly on an unattached view, so no layout pass runs first.
        button.onDraw(canvas);
        assertTrue(canvas.calls.contains("text M ffff0000"));

        BigComplexButton big = new BigComplexButton(app);
        big.setText("=");
        big.setHint("#");
        canvas = new RecordingCanvas();
        big.onDraw(canvas);
        // Passing the recorded calls as the message shows what was drawn when the first call turns
        // out not to be a bitmap.
        assertTrue(canvas.calls.toString(), canvas.calls.get(0).startsWith("bitmap "));
    }
}
