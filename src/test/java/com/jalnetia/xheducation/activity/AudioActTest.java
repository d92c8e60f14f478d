/*
 * Drives the audio chapter screen end to end for zhangsan: TestSupport logs in from the launcher
 * and opens course 304, then the second row of the audio tab is tapped and AudioAct is built from
 * the intent that tap started. The test checks the chapter name, the notes page in the web view
 * and the disabled seek bar. It then plays until the finished dialog appears and checks that
 * pausing leaves the dialog up. Last, it checks that the dialog's test button opens the chapter
 * exam and finishes the audio screen.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Listen to a chapter with its notes (zhangsan, 南京市, 2023年度, course 304: chapter 3042). */
@RunWith(RobolectricTestRunner.class)
public class AudioActTest {

    @Test
    public void aChapterHeardThroughWithItsNotesOffersItsTest() throws Exception {
        // Every media source reports 120000 ms, so play() reaches the end after about 120
        // one-second steps, well inside its 900-step limit.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        CourseChapterAct course = TestSupport.openCourse(TestSupport.openMain("南京市", "zhangsan", "123456", "2023年度"), 304);
        TestSupport.tapChapter(course, 1, 1);
        // Building from the started intent by hand keeps the controller, which the pause and
        // resume below need.
        ActivityController<AudioAct> screen = Robolectric.buildActivity(AudioAct.class, shadowOf(course).getNextStartedActivity()).setup();
        AudioAct audio = screen.get();
        assertEquals("第二章 职业道德规范", ((TextView) audio.findViewById(R.id.tv_mp3_chaptername)).getText().toString());
        assertEquals("http://api.edu-service.example/files/notes/c3042.html",
                shadowOf((WebView) audio.findViewById(R.id.wv_mp3_instru)).getLastLoadedUrl());
        assertFalse(((SeekBar) audio.findViewById(R.id.sb_mp3playprogress)).isEnabled());

        TestSupport.play("the end of the chapter", () -> TestSupport.dialogTexts().contains("此课程已学完"));
        // The course screen behind the audio screen shows 100 for that row once playback has run
        // to the end.
        assertEquals(100, TestSupport.chapterProgress(course, 1, 1));
        // away from the screen, the countdown does not move on; back on it, the offer stands
        screen.pause();
        // 31 seconds of looper time pass while paused, and the dialog must still be showing
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(TestSupport.dialogTexts().contains("此课程已学完"));
        screen.resume();
        TestSupport.tapDialog("测试");
        ChapterExamPaperAct exam = TestSupport.started(audio, ChapterExamPaperAct.class);
        assertTrue(audio.isFinishing());
        assertTrue(TestSupport.texts(exam.getWindow().getDecorView()).contains("第二章 课后测试"));
    }
}
