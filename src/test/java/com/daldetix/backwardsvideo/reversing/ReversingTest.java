/*
 * End-to-end tests of the Reversing screen that run real ffmpeg and ffprobe processes on the host.
 * start() saves a purchase state, writes an input video, and launches Reversing with the cut,
 * speed and volume extras. finish() pumps the main looper until the done image shows, checks that
 * the player opens, and returns the merged file. luma, level and rate measure a frame's
 * brightness, the audio loudness and the frame rate, so the output can be compared with the input.
 * setUp sets the reverse count to 4 before each test.
 */
package com.daldetix.backwardsvideo.reversing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldetix.backwardsvideo.MainSharePlay;
import com.daldetix.backwardsvideo.R;
import com.daldetix.backwardsvideo.TestVideos;
import com.daldetix.backwardsvideo.ads.util.AdPrefs;
import com.daldetix.backwardsvideo.ads.util.PurchaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestVideos.class)
public class ReversingTest {
    private Context ctx;
    private File ext, studio, input;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        studio = new File(ext, "reverse_studio");
        // A successful unpaid run raises the count to 5 and shows the "Ad" alert; a failed run
        // leaves it at 4.
        AdPrefs.putInt(AdPrefs.KEY_REVERSE_COUNT, 4, ctx);
    }

    @Test
    public void reversesTheCutIntoTheStudioAndOpensThePlayer() throws Exception {
        // A frame left by an earlier run that did not finish.
        new File(ext, "lich").mkdirs();
        // A leftover frame in ext/lich, which the run must clear; the folder is checked as empty
        // below.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=white:s=64x48", "-frames:v", "1", ext + "/lich/999.jpg");
        Reversing r = start(4, 1000, 3000, 0.5f, "NO_PAYMENT");
        File merged = finish(r);
        assertEquals(studio, merged.getParentFile());
        // A 2 s cut in whole seconds (nothing lost to the code's rounding), 15 frames a second played at 10.
        assertEquals(3000, TestVideos.durationMs(merged.getPath()), 100);
        // The merged video's first frame matches the input at 2.9 s, the end of the 1000–3000 ms
        // cut, within 2 gray levels. So the output runs backwards.
        assertEquals(luma(input, "2.9"), luma(merged, "0"), 2);
        // Only the merged file is left in the studio folder.
        assertArrayEquals(new String[]{merged.getName()}, studio.list());
        assertEquals(0, new File(ext, "lich").list().length);
        // The merge's last progress line, time=00:00:02.90, against 3000 ms (+1000).
        assertEquals("72%", ((TextView) r.findViewById(R.id.txtRatio)).getText().toString());
        // The volume extra of 50 halves the mean sample level, within 0.05.
        assertEquals(0.5, level(merged) / level(input), 0.05);
        assertEquals(5, AdPrefs.getInt(AdPrefs.KEY_REVERSE_COUNT, ctx));
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void endZeroCutsToTheEndAndSpeedTwoPlays25FramesASecond() throws Exception {
        // endMs of 0 cuts to the end. On a 3 s input starting at 1000 ms, the cut is 1–3 s, and
        // its last frame at 2.9 s opens the output.
        File merged = finish(start(3, 1000, 0, 2f, PurchaseManager.getAlreadyPaymentKey()));
        assertEquals(luma(input, "2.9"), luma(merged, "0"), 2);
        assertEquals("25/1", rate(merged));
        // A paid user sees no ad alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedStageStopsTheChain() throws Exception {
        // 1.5 has no frame rate: the join runs with -r 0, which ffmpeg rejects.
        Reversing r = start(3, 1000, 3000, 1.5f, "NO_PAYMENT");
        // Waits up to a minute for command.txt in external storage. It then pumps two more seconds
        // so any later stage would have had time to run.
        loop(() -> new File(ext, "command.txt").exists(), 60000);
        loop(() -> false, 2000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the failure the done image stays gone, no player opens, the count stays at 4, no
        // ad shows and no "ghep" file is left in the studio.
        assertEquals(View.GONE, r.findViewById(R.id.imgReversingDone).getVisibility());
        assertNull(shadowOf(r).getNextStartedActivity());
        assertEquals(4, AdPrefs.getInt(AdPrefs.KEY_REVERSE_COUNT, ctx));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (String name : studio.list()) {
            assertFalse(name.startsWith("ghep"));
        }
    }

    /**
     * Writes the input to ext/in/in.mp4 and passes a volume of 50 with the cut and speed.
     */
    private Reversing start(int seconds, long startMs, long endMs, float speed, String purchase) {
        AdPrefs.putString(ctx, AdPrefs.KEY_PURCHASE_STATE, purchase);
        input = TestVideos.make(new File(ext, "in/in.mp4"), seconds);
        Intent intent = new Intent(ctx, Reversing.class).putExtra("url", input.getPath()).putExtra("startMs", startMs)
                .putExtra("endMs", endMs).putExtra("speed", speed).putExtra("volume", 50);
        return Robolectric.buildActivity(Reversing.class, intent).setup().get();
    }

    private File finish(Reversing r) throws Exception {
        // Waits up to a minute, then advances the main looper's clock 2 s so delayed posts, such
        // as the player launch, run.
        loop(() -> r.findViewById(R.id.imgReversingDone).isShown(), 60000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(MainSharePlay.class.getName(), next.getComponent().getClassName());
        assertTrue(r.isFinishing());
        return new File(next.getStringExtra("url"));
    }

    /**
     * Idles the main looper every 50 ms until done is true or ms have passed. It returns quietly
     * on timeout, so the caller's assertions report the failure.
     */
    private static void loop(BooleanSupplier done, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * ffprobe prints the video stream's r_frame_rate as a fraction such as "25/1".
     */
    private static String rate(File f) throws Exception {
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=r_frame_rate",
                "-of", "csv=p=0", f.getPath())).trim();
    }

    /**
     * Decodes one frame at the given time to 8-bit gray and averages its pixels. Masking with 255
     * turns Java's signed bytes into 0–255, so byte -1 counts as 255.
     */
    private static double luma(File f, String at) throws Exception {
        byte[] b = run("ffmpeg", "-v", "error", "-ss", at, "-i", f.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
        double sum = 0;
        for (byte x : b) {
            sum += x & 255;
        }
        return sum / b.length;
    }

    /**
     * Decodes the audio to stereo signed 16-bit little-endian and averages the absolute samples.
     * The bytes 0x00, 0xFF give (short)0xFF00 = -256, counted as 256. An odd trailing byte is
     * skipped.
     */
    private static double level(File f) throws Exception {
        byte[] b = run("ffmpeg", "-v", "error", "-i", f.getPath(), "-ac", "2", "-f", "s16le", "-");
        double sum = 0;
        for (int i = 0; i + 1 < b.length; i += 2) {
            sum += Math.abs((short) (b[i] & 255 | b[i + 1] << 8));
        }
        return sum / (b.length / 2);
    }

    private static byte[] run(String... cmd) throws Exception {
        // stderr is discarded and stdout is read fully before waitFor, so the process cannot stall
        // on a full pipe; a non-zero exit fails the test.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return out;
    }
}
