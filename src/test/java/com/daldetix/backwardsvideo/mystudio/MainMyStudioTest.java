/*
 * Tests the studio grid of saved videos in "reverse_studio". open() writes one-second videos,
 * builds MainMyStudio, and keeps the grid and the select-all checkbox. A tap plays a video. A long
 * press toggles selection and enters delete mode, where the delete bar replaces the title bar and
 * the checkbox shows "  N Selected". Confirmed deletion removes only the selected files. Restarts
 * through the controller show the list is rescanned when the activity comes back.
 */
package com.daldetix.backwardsvideo.mystudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldetix.backwardsvideo.MainSharePlay;
import com.daldetix.backwardsvideo.R;
import com.daldetix.backwardsvideo.TestVideos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestVideos.class)
public class MainMyStudioTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "reverse_studio");
    /**
     * Kept so tests can drive the activity through pause, stop, restart, start and resume.
     */
    private ActivityController<MainMyStudio> controller;
    private MainMyStudio s;
    private RecyclerView grid;
    private CheckBox all;

    /**
     * Files are written before setup because the grid is filled when the activity is built.
     */
    private void open(String... names) {
        for (String name : names) TestVideos.make(new File(dir, name), 1);
        controller = Robolectric.buildActivity(MainMyStudio.class).setup();
        s = controller.get();
        grid = s.findViewById(R.id.recyclerviewMainMystudio);
        all = s.findViewById(R.id.checkboxDelete);
    }

    /**
     * Robolectric does not lay out views by itself. Measuring and laying out at 480x800 makes the
     * RecyclerView create its rows, and every later call rebinds them so clicks show up in the
     * views.
     */
    private View item(int i) {
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(i);
    }

    private CheckBox box(int i) {
        return item(i).findViewById(R.id.checkBoxMyStudio);
    }

    /**
     * Reads the order from the adapter's own list, since tests must not assume file-name order.
     */
    private String path(int i) {
        return ((StudioVideoAdapter) grid.getAdapter()).videos.get(i).getPath();
    }

    /**
     * The delete bar and the title bar are never shown together.
     */
    private void assertDeleteBar(boolean shown) {
        assertEquals(shown, s.findViewById(R.id.layoutDeleteMyStudio).isShown());
        assertEquals(!shown, s.findViewById(R.id.layoutTitleMyStudio).isShown());
    }

    @Test
    public void tapPlaysLongPressSelects() {
        open("a.mp4", "b.mp4");
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("00:01", ((TextView) item(1).findViewById(R.id.txt_time_video)).getText().toString());
        item(0).performClick();
        Intent play = shadowOf(s).getNextStartedActivity();
        assertEquals(MainSharePlay.class.getName(), play.getComponent().getClassName());
        assertEquals(path(0), play.getStringExtra("url"));
        item(1).performLongClick();
        assertTrue(item(1).findViewById(R.id.rll_delete).isShown());
        assertDeleteBar(true);
        // The label has two leading spaces and the count: one long press gives "  1 Selected".
        assertEquals("  1 Selected", all.getText().toString());
        assertFalse(all.isChecked());
        // Selecting the second of two items checks select-all. Unselecting both then leaves zero
        // selected, which exits delete mode.
        item(0).performLongClick();
        assertTrue(all.isChecked());
        item(0).performLongClick();
        item(1).performLongClick();
        assertFalse(item(1).findViewById(R.id.rll_delete).isShown());
        assertDeleteBar(false);
    }

    @Test
    public void selectAllInDeleteMode() {
        open("a.mp4", "b.mp4");
        // The delete icon enters delete mode with nothing selected, and each item's checkbox
        // appears.
        s.findViewById(R.id.imgDeleteMyStudio).performClick();
        assertDeleteBar(true);
        assertTrue(box(0).isShown());
        all.performClick();
        assertEquals("  2 Selected", all.getText().toString());
        assertTrue(box(0).isChecked() && box(1).isChecked());
        // Unchecking select-all clears every box, hides them and leaves delete mode.
        all.performClick();
        assertFalse(box(0).isChecked());
        assertFalse(box(0).isShown());
        assertDeleteBar(false);
    }

    @Test
    public void deleteOnlySelectedThenRescan() {
        open("a.mp4", "b.mp4", "c.mp4");
        // The path is read before deleting, because the adapter list changes afterwards.
        String selected = path(1);
        item(1).performLongClick();
        s.findViewById(R.id.txtDelete).performClick();
        // Deletion waits for the confirm dialog; only its yes button removes the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmYes).performClick();
        assertFalse(new File(selected).exists());
        // Two of the three files remain, and the grid shows two without a restart.
        assertEquals(2, dir.list().length);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertDeleteBar(false);
        TestVideos.make(new File(dir, "d.mp4"), 1);
        // Restarting rescans the folder and picks up d.mp4: 2 + 1 = 3.
        controller.pause().stop().restart().start().resume();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void noFolderYetThenVideoWithNoDuration() throws Exception {
        // With no names the folder is never created, and restarting with no folder gives an empty
        // list.
        open();
        controller.pause().stop().restart().start().resume();
        assertEquals(0, grid.getAdapter().getItemCount());
        dir.mkdirs();
        // An empty file has no readable duration, so its label shows "00:00".
        new File(dir, "x.mp4").createNewFile();
        controller.pause().stop().restart().start().resume();
        assertEquals("00:00", ((TextView) item(0).findViewById(R.id.txt_time_video)).getText().toString());
    }
}
