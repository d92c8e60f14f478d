/*
 * Builds and saves a download record, feeds the task's listener one loading callback whose total
 * is zero, and checks that the bytes received become the download length while progress stays at
 * zero.
 */
package com.jalnetia.xheducation.dm;

import static org.junit.Assert.assertEquals;

import com.jalnetia.xheducation.base.MApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download task, on a response that gives no length. */
@RunWith(RobolectricTestRunner.class)
public class XUtilsDLTaskTest {

    @Test
    public void progressWithoutATotalKeepsTheTaskGoing() throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.setUrl("http://api.edu-service.example/files/video/c3011.mp4");
        info.setTargetPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c3011.mp4").getPath());
        MApplication.getDB().save(info);
        XUtilsDLTask task = new XUtilsDLTask(info);
        // The total is 0 and the current count is 4096. The 4096 must land in the download length,
        // and progress must not be worked out from the zero total.
        task.new DownloadListener().onLoading(0, 4096, true);
        assertEquals(4096, info.getDownloadLength());
        assertEquals(0, info.getProgress());
        // Cancels the request the task holds so that it does not run on past the test.
        task.getDownloadCancelable().cancel();
    }
}
