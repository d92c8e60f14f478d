/*
 * Exercises the chapter picker that turns ticked chapters into download tasks. Both tests open
 * course 301 and get pickers from TestSupport.downloadManager, where index 0 is the video picker
 * and index 1 the audio picker, as the asserted titles show. The first test ticks chapters,
 * confirms and waits for the loading list to empty, then expects files named after the chapters in
 * a course-named folder. The second checks that three downloads run at once while a fourth waits,
 * and that confirming already queued chapters adds no task.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.AppCacheUtils;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;
import com.jalnetia.xheducation.utils.SDCardUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pick chapters to download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActTest {

    @Before
    public void noTasks() throws Exception {
        TestSupport.freshDownloads();
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(DownloadManagerAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void tickedChaptersDownloadIntoTheCourseFolder() throws Exception {
        CourseChapterAct chapters = TestSupport.openCourse(TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度"), 301);
        DownloadManagerAct act = TestSupport.downloadManager(chapters, 0);
        assertEquals("视频下载", text(act, R.id.tv_downloadmanager_title));
        ListView list = act.findViewById(R.id.lv_downloadmanager_chapter);
        for (int i = 0; i < 2; i++) {
            // A fresh row view from the adapter stands in for a visible child, so ticking does not
            // depend on layout having run.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // The confirm label carries the tick count in brackets.
        assertEquals("确定缓存[2]", text(act, R.id.btn_downloadmanager_confirm));
        act.findViewById(R.id.btn_downloadmanager_confirm).performClick();
        // After confirming, the hint shows the total number of tasks.
        assertEquals("2", text(act, R.id.tv_downloadmanager_numhint));
        // Confirming also caches the chapter list under the course name in a chaptercache
        // directory; here the second chapter's title is looked for.
        assertTrue(AppCacheUtils.getInstance(SDCardUtils.getFileDirectory(act, "chaptercache")).getString("会计基础").contains("第二章 会计要素"));

        TestSupport.await("the downloads", () -> DLManager.getInstance().getLoadingTask().isEmpty());
        File dir = new File(act.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "会计基础");
        String[] names = {"第一章 总论", "第二章 会计要素"};
        for (int i = 0; i < 2; i++) {
            // Chapter i is fetched as video c301(i+1), so the first chapter is c3011 and the
            // second c3012, each saved under its chapter name.
            try (InputStream in = new URL("http://api.edu-service.example/files/video/c301" + (i + 1) + ".mp4").openStream()) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, names[i] + ".mp4").toPath()));
            }
        }
    }

    @Test
    public void threeRunAtOnceTheRestWaitAndNoTaskIsAddedTwice() throws Exception {
        CourseChapterAct chapters = TestSupport.openCourse(TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度"), 301);
        DownloadManagerAct video = TestSupport.downloadManager(chapters, 0);
        DownloadManagerAct audio = TestSupport.downloadManager(chapters, 1);
        assertEquals("音频下载", text(audio, R.id.tv_downloadmanager_title));
        // Select all toggles: tap one ticks both, tap two clears them and disables confirm, tap
        // three ticks both again before confirming.
        video.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        assertEquals("确定缓存[2]", text(video, R.id.btn_downloadmanager_confirm));
        video.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        assertFalse(video.findViewById(R.id.btn_downloadmanager_confirm).isEnabled());
        assertEquals("全选", text(video, R.id.btn_downloadmanager_checkall));
        video.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        video.findViewById(R.id.btn_downloadmanager_confirm).performClick();
        audio.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        audio.findViewById(R.id.btn_downloadmanager_confirm).performClick();
        // Two video plus two audio chapters make four tasks.
        assertEquals("4", text(audio, R.id.tv_downloadmanager_numhint));
        int[] states = new int[4];
        for (DownloadInfo info : DLManager.getInstance().getLoadingTask()) {
            // States index a four-slot array, so every state value met here must be below 4.
            states[info.getState()]++;
        }
        // With four tasks queued, three download and one waits.
        assertEquals(3, states[DownloadInfo.DOWNLOADING]);
        assertEquals(1, states[DownloadInfo.WAIT]);

        video.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        video.findViewById(R.id.btn_downloadmanager_checkall).performClick();
        // Two taps leave both chapters ticked again; confirming chapters already queued must keep
        // the count at 4.
        video.findViewById(R.id.btn_downloadmanager_confirm).performClick();
        assertEquals("4", text(video, R.id.tv_downloadmanager_numhint));
        TestSupport.await("the downloads", () -> DLManager.getInstance().getLoadingTask().isEmpty());
        // All four tasks remain listed after they finish.
        assertEquals(4, DLManager.getInstance().getAllTask().size());
        // Audio lands under the music directory, two files in the course folder.
        assertEquals(2, new File(audio.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "会计基础").list().length);
    }
}
