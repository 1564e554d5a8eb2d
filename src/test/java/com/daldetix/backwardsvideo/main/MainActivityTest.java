/*
 * Robolectric tests of the home screen. Each test puts files in the external "reverse_studio"
 * folder or sets purchase or telephony state, starts MainActivity through home(), and checks which
 * views show, which screen the next intent opens, and which toasts and dialogs appear. home()
 * grants the storage write permission before setup; refusedPermissionCloses builds the activity
 * without it, so the request happens instead. next() takes the oldest started intent not yet read,
 * so repeated calls read activities in the order they were started.
 */
package com.daldetix.backwardsvideo.main;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.daldetix.backwardsvideo.MainSharePlay;
import com.daldetix.backwardsvideo.R;
import com.daldetix.backwardsvideo.TestVideos;
import com.daldetix.backwardsvideo.ads.util.AdPrefs;
import com.daldetix.backwardsvideo.ads.util.PurchaseManager;
import com.daldetix.backwardsvideo.mystudio.MainMyStudio;
import com.daldetix.backwardsvideo.review.ReviewPlay;
import com.daldetix.backwardsvideo.select.MainEditVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestVideos.class)
public class MainActivityTest {
    /**
     * One application shared by the whole test; permissions, preferences and system-service
     * shadows set on it carry over to every activity that test builds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the home list scans during setup, so tests fill it before calling home().
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "reverse_studio");

    /**
     * The permission is granted before the build so that setup already sees it.
     */
    private MainActivity home() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the next started intent and checks its target class; if nothing was started,
     * getComponent() on null throws instead of giving an assertion message.
     */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * isShown() is true only if the view and every ancestor are visible, so a hidden parent makes
     * its child count as not shown.
     */
    private static void shown(Activity a, boolean shown, int... ids) {
        for (int id : ids) assertEquals(shown, a.findViewById(id).isShown());
    }

    @Test
    public void unpaidSeesBannerAndVideoList() throws Exception {
        // A two-second video beside a .txt file; the item count of 1 below shows that only the
        // video is listed.
        File video = TestVideos.make(new File(dir, "a.mp4"), 2);
        new File(dir, "a.txt").createNewFile();
        MainActivity a = home();
        RecyclerView list = a.findViewById(R.id.recyclerviewMainActivity);
        shown(a, true, R.id.nativeBannerMain, R.id.txtSeeAll, R.id.recyclerviewMainActivity);
        shown(a, false, R.id.layoutNoVideo);
        assertTrue(list.getLayoutManager().canScrollHorizontally());
        assertEquals(1, list.getAdapter().getItemCount());
        // The length is shown as minutes and seconds: 2 s becomes "00:02".
        assertEquals("00:02", ((TextView) list.findViewById(R.id.txt_time_main)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(video.getPath(), next(a, MainSharePlay.class).getStringExtra("url"));
        a.findViewById(R.id.txtSeeAll).performClick();
        next(a, MainMyStudio.class);
    }

    @Test
    public void videoWithNoDurationShowsZero() throws Exception {
        // An empty .mp4 has no readable duration, and its label falls back to "00:00".
        dir.mkdirs();
        new File(dir, "b.mp4").createNewFile();
        RecyclerView list = home().findViewById(R.id.recyclerviewMainActivity);
        assertEquals("00:00", ((TextView) list.findViewById(R.id.txt_time_main)).getText().toString());
    }

    @Test
    public void paidWithNoVideoSeesEmptyState() {
        // Storing the already-paid key under PURCHASE_KEY makes the user count as paid, which
        // hides the banner.
        AdPrefs.putString(app, AdPrefs.PURCHASE_KEY, PurchaseManager.getAlreadyPaymentKey());
        dir.mkdirs();
        MainActivity a = home();
        shown(a, false, R.id.nativeBannerMain, R.id.recyclerviewMainActivity, R.id.txtSeeAll);
        shown(a, true, R.id.layoutNoVideo);
        // performClick() fires the listener even though txtSeeAll is hidden; with no video it
        // toasts and still opens MainMyStudio.
        a.findViewById(R.id.txtSeeAll).performClick();
        assertEquals("Video Empty", ShadowToast.getTextOfLatestToast());
        next(a, MainMyStudio.class);
        a.findViewById(R.id.btnEditVideo).performClick();
        next(a, MainEditVideo.class);
    }

    @Test
    public void refusedPermissionCloses() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity asked for permission during setup; the test answers its own request code
        // with -1 (PackageManager.PERMISSION_DENIED).
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(a.isFinishing());
        assertEquals("You need agree permission to using app!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraReviewsCapturedFile() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.btnCamera).performClick();
        // The camera intent sits in two Robolectric queues: the for-result one gives the request
        // code and output Uri, and the plain one gives the action.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
        File out = new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(Environment.getExternalStorageDirectory(), out.getParentFile());
        // A canceled capture starts nothing. The file is created before the OK result, as a camera
        // would write it.
        shadowOf(a).callOnActivityResult(r.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        out.createNewFile();
        shadowOf(a).callOnActivityResult(r.requestCode, Activity.RESULT_OK, null);
        assertEquals(out.getPath(), next(a, ReviewPlay.class).getStringExtra("url"));
    }

    @Test
    public void ratingInFirstThreeLaunchesInListedCountry() {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // With a French SIM the first launch shows no rating dialog. The upper-case "US" later
        // still triggers it.
        tm.setSimCountryIso("fr");
        home();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        tm.setSimCountryIso("US");
        home();
        Dialog d = ShadowDialog.getLatestDialog();
        // "Later" only dismisses it, so the next launch shows it again.
        d.findViewById(R.id.btnRateLater).performClick();
        assertFalse(d.isShowing());
        Activity a = home();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateNow).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), i.getDataString());
        // The fourth launch is past the first three, so the total stays at 2, from launches two
        // and three. This shows the French launch counted toward the three.
        home();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cdmaPhoneWithNoOperatorFallsBackToLocale() {
        // A CDMA phone with no operator set; the country then comes from the locale, and the
        // dialog still shows.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        home();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
