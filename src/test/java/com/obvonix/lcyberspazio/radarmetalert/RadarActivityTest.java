/*
 * Serves 96 or 95 copies of one radar frame from a temporary folder through RadarHost, starts
 * RadarActivity and waits for its downloads. It then checks the scaled frames, the storm distance,
 * the marks drawn on a frame and the seek bar's choice of frame, and that a frame that cannot be
 * fetched stays null.
 */
package com.obvonix.lcyberspazio.radarmetalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import radarhost.RadarHost;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static boolean allFramesScaled(Bitmap[] bmps) {
        // Frames sit at indexes 1 to 96; a frame counts as scaled once its width is 240, which is
        // 40% of the 600-pixel image.
        for (int i = 1; i <= 96; i++) {
            if (bmps[i] == null || bmps[i].getWidth() != 240) {
                return false;
            }
        }
        return true;
    }

    /** Gives the device the fix at pixel (492, 232) and serves frames 1 to count, each one alike. */
    private void serveFrames(int count) throws Exception {
        TestDevice.giveFix(44.396, 14.2319);
        File frame = folder.newFile("VMI_1.JPEG");
        // The block covers x 512 to 527 and y 192 to 207.
        TestDevice.writeRadarImage(frame, 512, 192);
        for (int i = 2; i <= count; i++) {
            Files.copy(frame.toPath(), new File(folder.getRoot(), "VMI_" + i + ".JPEG").toPath());
        }
        RadarHost.serveFrom(folder.getRoot());
    }

    @Test
    public void framesAreMarkedScaledAndPickedByTheSeekBar() throws Exception {
        // The position maps to pixel (492, 232); the storm block's nearest corner is (512, 207).
        serveFrames(96);

        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
        long end = System.currentTimeMillis() + 60000;
        // Idles the main looper so finished downloads deliver their frames, for at most 60 s.
        while (!allFramesScaled(activity.bmps) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allFramesScaled(activity.bmps));
        // From (492, 232) to the corner (512, 207): sqrt(20² + 25²) = sqrt(1025) ≈ 32.0.
        assertEquals(32, activity.stormdist);

        // At 40%: the magenta crosshair around (197, 93), the blue cross on the cell at (205, 83).
        Bitmap shown = activity.bmps[7];
        // 300 × 0.4; the marked spots scale the same way, 492 × 0.4 ≈ 197 and 207 × 0.4 ≈ 83.
        assertEquals(120, shown.getHeight());
        int crosshair = shown.getPixel(197, 100);
        assertTrue(Color.red(crosshair) > 150 && Color.blue(crosshair) > 150 && Color.green(crosshair) < 40);
        int cellCross = shown.getPixel(202, 82);
        assertTrue(Color.blue(cellCross) > 150 && Color.red(cellCross) < 40 && Color.green(cellCross) < 40);

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(95, seekBar.getMax());
        // Progress p shows frame p + 1, so 6 picks bmps[7] and the maximum of 95 picks frame 96.
        seekBar.setProgress(6);
        ImageView image = activity.findViewById(R.id.imageViewRadar);
        assertSame(activity.bmps[7], ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void aFrameThatFailsToDownloadStaysEmpty() throws Exception {
        // Frames are fetched at once on this thread, so a task that throws fails the screen's start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only 95 frames are served, so the fetch of VMI_96.JPEG fails.
        serveFrames(95);

        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.bmps[96]);
        assertEquals(240, activity.bmps[95].getWidth());
    }
}
