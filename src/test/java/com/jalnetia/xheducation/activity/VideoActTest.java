/*
 * Plays course 306 chapters on VideoAct against Robolectric's fake media player, where every
 * source lasts 120 seconds. watch taps a chapter, builds the video screen from the started intent,
 * shows the surface and taps it so the controls popup appears; seekBar and playedTime read that
 * popup. The tests check that progress is kept as a percentage, that the seek bar stays disabled,
 * that a watched-through chapter is credited, and that the end-of-course countdown does not
 * advance while the screen is stopped.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Watch a chapter (lisi, 杭州市, 2024年度, course 306: chapters 3061 to 3063). */
@RunWith(RobolectricTestRunner.class)
public class VideoActTest {

    @Before
    public void media() {
        // MediaInfo(120000, 0) gives a 120000 ms duration and no preparation delay, for every data
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    private static ActivityController<VideoAct> watch(CourseChapterAct course, int row) {
        TestSupport.tapChapter(course, 0, row);
        ActivityController<VideoAct> video = Robolectric.buildActivity(VideoAct.class, shadowOf(course).getNextStartedActivity()).setup();
        TestSupport.showSurface(video.get());
        // Tapping the surface shows the controls popup that seekBar reads.
        video.get().surfaceView.performClick();
        return video;
    }

    private static SeekBar seekBar() {
        // The controls live in the latest popup window, not in the activity layout.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sb_playmp4progress);
    }

    private static String playedTime() {
        return ((TextView) seekBar().getRootView().findViewById(R.id.tv_palymp4_currenttime)).getText().toString();
    }

    @Test
    public void aChapterWatchedThroughIsKeptAndCredited() throws Exception {
        MainAct main = TestSupport.openMain("杭州市", "lisi", "654321", "2024年度");
        CourseChapterAct course = TestSupport.openCourse(main, 306);
        // Row 2 is the third and last chapter.
        VideoAct video = watch(course, 2).get();
        assertEquals("第三章 内部控制评价", ((TextView) video.findViewById(R.id.tv_titlebar_title)).getText().toString());
        assertFalse(seekBar().isEnabled());
        // Finishing the last chapter closes the screen.
        TestSupport.play("the end of the last chapter", video::isFinishing);
        assertEquals(100, TestSupport.chapterProgress(course, 0, 2));
        // A freshly opened course screen must in time show 101 for the same row, where the local
        // row shows 100.
        TestSupport.await("the credit", () -> TestSupport.chapterProgress(TestSupport.openCourse(main, 306), 0, 2) == 101);
    }

    @Test
    public void playResumesAtTheKeptPositionAndGoesOnToTheNextChapter() throws Exception {
        CourseChapterAct course = TestSupport.openCourse(TestSupport.openMain("杭州市", "lisi", "654321", "2024年度"), 306);
        ActivityController<VideoAct> video = watch(course, 0);
        TestSupport.play("a minute", () -> playedTime().equals("01:00"));
        video.get().findViewById(R.id.ib_titlebar_left).performClick();
        assertTrue(video.get().isFinishing());
        video.pause().stop().destroy();
        // One minute watched of 120 seconds is kept as 50.
        assertEquals(50, TestSupport.chapterProgress(course, 0, 0));

        ActivityController<VideoAct> screen = watch(course, 0);
        VideoAct again = screen.get();
        SeekBar bar = seekBar();
        // Reopening resumes at 50, with the clock at 01:00.
        assertEquals(50, bar.getProgress());
        assertFalse(bar.isEnabled());
        assertEquals("01:00", playedTime());

        TestSupport.play("the offer of the test or the next chapter", () -> TestSupport.dialogTexts().contains("此课程已学完"));
        // away from the screen, the countdown does not move on to the next chapter
        screen.pause().stop();
        // 31 seconds pass while stopped, yet the dialog is still up and the title still shows the
        // first chapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(TestSupport.dialogTexts().contains("此课程已学完"));
        assertEquals("第一章 内部控制概述", ((TextView) again.findViewById(R.id.tv_titlebar_title)).getText().toString());
        screen.restart().resume();
        // The next-lesson button loads the second chapter in the same activity.
        TestSupport.tapDialog("下一节课");
        assertEquals("第二章 控制活动", ((TextView) again.findViewById(R.id.tv_titlebar_title)).getText().toString());
        TestSupport.play("the end of the next chapter", () -> TestSupport.dialogTexts().contains("此课程已学完"));
    }
}
