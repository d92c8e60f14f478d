/*
 * Walks through the download page from start to end. It picks every chapter of one course in both
 * tabs of the download picker and watches the pending-task line until all tasks finish. It then
 * opens the main screen again to list, play and delete what was stored. The page is reached by
 * tapping its tab and finding the fragment, and the main looper is drained after taps whose
 * effects are posted. Playback is observed through a media-info provider that records each data
 * source, and deletion is checked against the audio and video folders on disk.
 */
package com.jalnetia.xheducation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.activity.AudioAct;
import com.jalnetia.xheducation.activity.CourseChapterAct;
import com.jalnetia.xheducation.activity.DownloadListAct;
import com.jalnetia.xheducation.activity.DownloadManagerAct;
import com.jalnetia.xheducation.activity.MainAct;
import com.jalnetia.xheducation.dm.DLManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Use downloaded courseware. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadFragTest {

    @Before
    public void noTasks() throws Exception {
        // Each test starts with no download tasks, since the pending count below expects only the
        // four added here.
        TestSupport.freshDownloads();
    }

    /**
     * Shows the download tab and returns the view of the first attached DownLoadFrag, failing when
     * none is attached.
     */
    private static View downloads(MainAct main) {
        main.findViewById(R.id.tv_main_download).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownLoadFrag) {
                return f.getView();
            }
        }
        throw new AssertionError("no download page");
    }

    /**
     * Clicks a view of the page, then runs the main looper's pending work, so list changes posted
     * by the click are in place before the next assertion.
     */
    private static void tap(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedChaptersAreListedPlayedOfflineAndDeleted() throws Exception {
        MainAct main = TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度");
        CourseChapterAct course = TestSupport.openCourse(main, 301);
        // In tabs 0 and 1 of the picker, select-all then confirm adds two chapters each, four
        // tasks in all, as the pending line expects.
        for (int tab = 0; tab < 2; tab++) {
            DownloadManagerAct picker = TestSupport.downloadManager(course, tab);
            picker.findViewById(R.id.btn_downloadmanager_checkall).performClick();
            picker.findViewById(R.id.btn_downloadmanager_confirm).performClick();
        }
        TextView pending = downloads(main).findViewById(R.id.tv_frag_download_num);
        // The line must be shown and read four tasks before it is tapped.
        TestSupport.await("the pending line", () -> pending.isShown() && pending.getText().toString().equals("4个下载任务"));
        pending.performClick();
        TestSupport.started(main, DownloadListAct.class);
        // The downloads are done once the pending line has hidden itself and the manager has no
        // loading task left.
        TestSupport.await("the downloads", () -> !pending.isShown() && DLManager.getInstance().getLoadingTask().isEmpty());

        // The listing is read from a newly opened main screen after all downloads have ended.
        MainAct again = TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度");
        View page = downloads(again);
        ListView list = page.findViewById(R.id.lv_frag_download);
        // At first the page holds a single course row.
        assertEquals(1, list.getCount());
        tap(page, R.id.tv_frag_download_mp3);
        assertEquals("会计基础\n2个文件\n", TestSupport.texts(list.getChildAt(0)));
        // Clicking the course row turns the list into that course's files. The check accepts
        // either order and requires exactly two.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String files = TestSupport.texts(list);
        assertTrue(files, files.contains("第一章 总论.mp3\n") && files.contains("第二章 会计要素.mp3\n") && list.getCount() == 2);

        // Finds chapter one's row, since the files' order is not fixed.
        int row = TestSupport.texts(list.getChildAt(0)).startsWith("第一章") ? 0 : 1;
        List<DataSource> played = new ArrayList<>();
        // Robolectric's media player has no real media. This provider gives every source a
        // duration and records it, so the last entry is what the player was asked to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(157000, 0);
        });
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(again).peekNextStartedActivity();
        // The audio screen must get the course and chapter names and no DataList extra; all three
        // are joined to compare at once.
        assertEquals("会计基础 第一章 总论 false", intent.getStringExtra("CourseName") + " " + intent.getStringExtra("L_Name") + " " + intent.hasExtra("DataList"));
        AudioAct audio = TestSupport.started(again, AudioAct.class);
        // The played path must be chapter one's file in the course folder under the app's external
        // music directory.
        File dir = new File(audio.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "会计基础");
        assertEquals(DataSource.toDataSource(new File(dir, "第一章 总论.mp3").getAbsolutePath()), played.get(played.size() - 1));
        assertEquals("第一章 总论", ((TextView) audio.findViewById(R.id.tv_mp3_chaptername)).getText().toString());

        // the audio files one by one: each takes its own chapter; the last leaves edit mode
        tap(page, R.id.tv_titlebar_right);
        // The title bar's right button enters edit mode, whose delete bar is the latest popup
        // window.
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        TextView delete = bar.getContentView().findViewById(R.id.btn_downloadmanager_confirm);
        // Two passes, where left is the number of files remaining afterwards: first 1, then 0.
        for (int left = 1; left >= 0; left--) {
            String name = TestSupport.texts(list.getChildAt(0)).trim();
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Selecting one row sets the delete button's count to 1.
            assertEquals("删除[1]", delete.getText().toString());
            delete.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each delete removes exactly the selected file from the folder.
            assertEquals(left, dir.list().length);
            assertFalse(java.util.Arrays.asList(dir.list()).contains(name));
        }
        assertEquals(0, list.getCount());
        // Emptying the list also closes the delete bar.
        assertFalse(bar.isShowing());

        // the video course's folder at once
        File videos = new File(audio.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "会计基础");
        // Both videos are on disk before the video tab is shown.
        assertEquals(2, videos.list().length);
        tap(page, R.id.tv_frag_download_mp4);
        tap(page, R.id.tv_titlebar_right);
        // In the video tab the one row is the course itself, so a single delete empties its whole
        // folder.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("删除[1]", delete.getText().toString());
        // No looper idle follows this click: the list and the folder must already be empty right
        // after it.
        delete.performClick();
        assertEquals(0, list.getCount());
        assertEquals(0, videos.list().length);
    }
}
