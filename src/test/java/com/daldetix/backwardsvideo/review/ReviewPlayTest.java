/*
 * One Robolectric test of ReviewPlay. It opens the screen with a "url" extra, drives the VideoView
 * shadow through prepare and a seek, and checks the time labels and the seek bar scale. It also
 * checks that Next hands the path to EditReverseVideo and that back finishes the screen.
 */
package com.daldetix.backwardsvideo.review;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.daldetix.backwardsvideo.R;
import com.daldetix.backwardsvideo.edit.EditReverseVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewPlayTest {

    @Test
    public void playsSeeksInSecondsAndGoesNext() throws Exception {
        String path = "/sdcard/clip.mp4";
        ReviewPlay r = Robolectric.buildActivity(ReviewPlay.class, new Intent().putExtra("url", path)).setup().get();
        VideoView video = r.findViewById(R.id.videoReview);
        assertEquals(path, shadowOf(video).getVideoPath());
        // 65400 ms shows as "01:05" with a bar max of 65, so both drop the part below a whole
        // second.
        shadowOf(video).setDuration(65400);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertEquals("01:05", ((TextView) r.findViewById(R.id.txtTotalTime)).getText().toString());
        SeekBar bar = r.findViewById(R.id.seekbar);
        assertEquals(65, bar.getMax());
        bar.setProgress(12);
        // The seek happens only when touch ends: progress 12 becomes 12000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(12000, video.getCurrentPosition());
        // Pausing keeps the position at 12 s. The real one-second sleep lets delayed main-looper
        // work come due before the idle, and then the label reads "00:12".
        video.pause();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:12", ((TextView) r.findViewById(R.id.txtTimeReviewPlay)).getText().toString());
        r.findViewById(R.id.txtNextReview).performClick();
        Intent next = shadowOf(r).getNextStartedActivity();
        assertEquals(EditReverseVideo.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("url"));
        r.findViewById(R.id.imgBackReviewVideo).performClick();
        assertTrue(r.isFinishing());
    }
}
