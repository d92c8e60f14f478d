/*
 * Drives the download list screen end to end. From a course's chapter list it queues every video
 * chapter through the picker and opens the cache screen from the picker's started intent. It then
 * pauses, resumes, ticks and deletes rows, checking both the list and the files on disk. Rows are
 * read as flattened text, so assertions match status words such as 下载中 (downloading) and 已暂停
 * (paused) rather than view state.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.dm.DLManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Manage download tasks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListActTest {

    /**
     * Runs before each test; the exact counts asserted below, two rows and later one remaining
     * task, assume that no tasks carry over from earlier tests.
     */
    @Before
    public void noTasks() throws Exception {
        TestSupport.freshDownloads();
    }

    /**
     * Flattens the i-th visible child row into text; getChildAt counts visible children only, so
     * this works while both rows are on screen.
     */
    private static String row(ListView list, int i) {
        return TestSupport.texts(list.getChildAt(i));
    }

    @Test
    public void pauseResumeAndDeleteTasks() throws Exception {
        // Course 301 for the first account and year, with picker index 0 being the video picker,
        // as DownloadManagerActTest's title check shows.
        CourseChapterAct chapters = TestSupport.openCourse(TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度"), 301);
        DownloadManagerAct picker = TestSupport.downloadManager(chapters, 0);
        picker.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        picker.findViewById(R.id.btn_downloadmanager_confirm).performClick();
        picker.findViewById(R.id.ll_downloadmanager_viewcache).performClick();
        // The cache screen is built from the intent the picker recorded, so it gets the same
        // extras a real start would.
        ActivityController<DownloadListAct> screen = Robolectric.buildActivity(DownloadListAct.class, shadowOf(picker).getNextStartedActivity()).setup();
        DownloadListAct act = screen.get();
        ListView list = act.findViewById(R.id.lv_downloadlist);
        assertEquals(2, list.getCount());
        // A fresh row joins chapter and course with a tab and reports downloading.
        assertTrue(row(list, 0), row(list, 0).contains("第一章 总论\t会计基础") && row(list, 0).contains("下载中"));
        for (int i = 0; i < 2; i++) {
            // Each row's operate button toggles that task between downloading and paused.
            list.getChildAt(i).findViewById(R.id.ib_downloadmanager_operate).performClick();
        }
        // the stopped requests' last callbacks land before the next tap, as they do for a user
        long later = System.currentTimeMillis() + 500;
        // The wait ends only when both rows read paused and at least 500 ms have passed since the
        // taps, whichever comes later.
        TestSupport.await("both paused", () -> row(list, 0).contains("已暂停") && row(list, 1).contains("已暂停")
                && System.currentTimeMillis() > later);

        // Only the first row is resumed; the second stays paused and is the one ticked for
        // deletion later.
        list.getChildAt(0).findViewById(R.id.ib_downloadmanager_operate).performClick();
        // The regex must match the whole row text: a size out of 3.0MB, a speed ending in B/S,
        // then the downloading status, with (?s) letting .* cross newlines.
        TestSupport.await("progress", () -> ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_download)).getProgress() > 0
                && row(list, 0).matches("(?s)第一章.*/3\\.0MB\\n.*B/S\\n下载中\\n"));

        // edit while the first chapter still downloads; the second is ticked
        act.findViewById(R.id.tv_titlebar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit button opens a popup bar rather than a view in the layout, so it is fetched as
        // the application's latest popup after the main looper has run.
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        TextView all = bar.getContentView().findViewById(R.id.btn_downloadmanager_checkall);
        TextView delete = bar.getContentView().findViewById(R.id.btn_downloadmanager_confirm);
        // Select all toggles: the first tap ticks both rows, giving 删除[2] and 取消全选, the second
        // clears them and disables delete.
        all.performClick();
        assertEquals("删除[2] 取消全选", delete.getText() + " " + all.getText());
        all.performClick();
        assertEquals("删除 全选", delete.getText() + " " + all.getText());
        assertFalse(delete.isEnabled());
        // Ticking row 1 alone, the paused second chapter, gives a count of 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("删除[1] 全选", delete.getText() + " " + all.getText());

        // The first chapter keeps downloading in edit mode and leaves the list once finished, so
        // one row remains.
        TestSupport.await("the first chapter", () -> list.getCount() == 1);
        assertTrue(row(list, 0).contains("第二章 会计要素"));
        // Edit mode survives the row change; the remaining row still shows its checkbox.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cb_download).getVisibility());
        File dir = new File(act.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "会计基础");
        try (InputStream in = new URL("http://api.edu-service.example/files/video/c3011.mp4").openStream()) {
            // The finished file must equal the served video byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, "第一章 总论.mp4").toPath()));
        }
        // the tick went up with the second chapter's row
        assertEquals("删除[1]", delete.getText().toString());
        delete.performClick();
        TestSupport.await("the deletion", () -> list.getCount() == 0);
        assertFalse(delete.isEnabled());
        // After deleting the ticked chapter the manager holds only the finished first chapter's
        // task, and the course folder only its file.
        assertEquals(1, DLManager.getInstance().getAllTask().size());
        assertEquals("[第一章 总论.mp4]", java.util.Arrays.toString(dir.list()));
        // Destroying the screen must also dismiss the edit popup.
        screen.pause().stop().destroy();
        assertFalse(bar.isShowing());
    }
}
