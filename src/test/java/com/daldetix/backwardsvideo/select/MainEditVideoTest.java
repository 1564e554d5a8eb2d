/*
 * Tests the video picker MainEditVideo against a fake media store. Store is a ContentProvider
 * registered under the "media" authority, and it answers every query with the static cursor built
 * in setUp. Tests start the activity and tap grid items through item() and tap(), which idle the
 * main looper so layout and click handlers finish. They cover the listed lengths, unpaid and paid
 * taps (ask dialog, ad, trial, direct play), the Next button, keeping the position across
 * recreation, and the bottom sheet.
 */
package com.daldetix.backwardsvideo.select;

import static android.support.design.widget.BottomSheetBehavior.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore.Video.Media;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.*;

import com.android.vending.billing.BillingService;
import com.daldetix.backwardsvideo.R;
import com.daldetix.backwardsvideo.TestVideos;
import com.daldetix.backwardsvideo.ads.SubscriptionTest;
import com.daldetix.backwardsvideo.ads.util.AdPrefs;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainEditVideoTest {
    /**
     * Static because Robolectric creates the Store instance itself, and Store can reach no test
     * instance.
     */
    private static MatrixCursor rows;
    private String[] paths = new String[2];
    private ActivityController<MainEditVideo> controller;
    private MainEditVideo act;
    private RecyclerView grid;
    private VideoView video;

    /**
     * Only query() matters to the picker; the other calls return neutral values.
     */
    public static class Store extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // A zone with a half-hour offset; the labels below still read "01:05" and "00:03", so the
        // lengths do not shift with the zone. tearDown restores the default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        File dir = Environment.getExternalStorageDirectory();
        rows = new MatrixCursor(new String[]{Media.DATA, Media.DURATION});
        for (int i = 0; i < 2; i++) {
            paths[i] = TestVideos.make(new File(dir, i + ".mp4"), 1).getPath();
            // Each real file follows a row for a file that does not exist, and the item count of 2
            // shows such rows are dropped. The durations are 65000 ms and 65000 - 62000 = 3000 ms.
            rows.addRow(new Object[]{dir + "/gone.mp4", 1000});
            rows.addRow(new Object[]{paths[i], 65000 - i * 62000});
        }
        // "media" is the authority MediaStore uses, so the activity's query reaches Store.
        Robolectric.setupContentProvider(Store.class, "media");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    private void start() {
        act = (controller = Robolectric.buildActivity(MainEditVideo.class).setup()).get();
        grid = act.findViewById(R.id.recyclerview);
        video = act.findViewById(R.id.videoView);
    }

    /**
     * findViewHolderForAdapterPosition returns null until pending layout runs, which idling the
     * looper does.
     */
    private View item(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private void tap(int i) {
        item(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chosen video is loaded and playing, and only its item shows the border.
     */
    private void assertChosen(int i) {
        assertEquals(paths[i], shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        for (int k = 0; k < 2; k++) {
            assertEquals(k == i ? VISIBLE : GONE, item(k).findViewById(R.id.imgBorder).getVisibility());
        }
    }

    @Test
    public void gridShowsExistingVideosWithLengths() {
        start();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "01:05" : "00:03", ((TextView) item(i).findViewById(R.id.txt_time)).getText().toString());
        }
    }

    @Test
    public void unpaidTapAsksFirstThenAnAdPlaysItAndTrialStaysUnpaid() {
        start();
        // An unpaid tap opens a dialog and loads nothing yet.
        tap(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(video).getVideoPath());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        assertChosen(1);
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(0);
        // Try Premium goes through SubscriptionTest.store. Since nothing is owned, the purchase
        // comes back not bought: the trial state becomes "fail", video 1 stays chosen, and the
        // failure is logged as an analytics event.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTryPremium).performClick();
        SubscriptionTest.store(controller);
        assertEquals("fail", AdPrefs.getString(AdPrefs.TRIAL_STATE, act));
        assertChosen(1);
        assertEquals("Logging event: dialog_ads_try_fail", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void paidTapPlaysAtOnceWithOneBorderAndNextOncePerChoice() {
        // Owning sub_yearly before start makes the user paid, so taps play at once.
        BillingService.of(RuntimeEnvironment.getApplication()).own("sub_yearly");
        start();
        // Next with nothing chosen only toasts.
        act.findViewById(R.id.btnNextEditVideo).performClick();
        assertEquals("Please select videos that need Reveres", ShadowToast.getTextOfLatestToast());
        tap(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertChosen(0);
        tap(1);
        assertChosen(1);
        // Tapping the chosen item again keeps it chosen rather than toggling it off.
        tap(1);
        assertChosen(1);
        act.findViewById(R.id.btnNextEditVideo).performClick();
        assertEquals(paths[1], shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        // A second Next without a new choice starts nothing and shows a toast instead, which makes
        // two toasts in all.
        act.findViewById(R.id.btnNextEditVideo).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        // Recreating the activity keeps the position, 700 ms.
        video.seekTo(700);
        controller.recreate();
        assertEquals(700, ((VideoView) controller.get().findViewById(R.id.videoView)).getCurrentPosition());
    }

    @Test
    public void arrowTogglesSheetAndTappingPlayerPausesAndResumes() {
        start();
        int h = act.getResources().getDisplayMetrics().heightPixels;
        View sheet = act.findViewById(R.id.bottom_sheet2), overlay = act.findViewById(R.id.imgPlayContinue);
        ImageView more = act.findViewById(R.id.imgMore);
        BottomSheetBehavior sb = BottomSheetBehavior.from(sheet);
        // The sheet peeks at half the screen height.
        assertEquals(h / 2, sb.getPeekHeight());
        more.performClick();
        // Idling through item(0) lets the sheet settle. Expanded, the grid is h - 400 tall, the
        // sheet h - 300, and the arrow shows ic_down.
        item(0);
        assertEquals(STATE_EXPANDED, sb.getState());
        assertEquals(R.drawable.ic_down, shadowOf(more.getDrawable()).getCreatedFromResId());
        assertEquals(h - 400, grid.getLayoutParams().height);
        assertEquals(h - 300, sheet.getLayoutParams().height);
        more.performClick();
        item(0);
        assertEquals(STATE_COLLAPSED, sb.getState());
        assertEquals(R.drawable.ic_up, shadowOf(more.getDrawable()).getCreatedFromResId());
        // Collapsed, the grid is h / 2 - 100 tall.
        assertEquals(h / 2 - 100, grid.getLayoutParams().height);
        // Each tap on the player toggles play and pause; the overlay is invisible while playing
        // and visible while paused.
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(INVISIBLE, overlay.getVisibility());
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(VISIBLE, overlay.getVisibility());
    }
}
