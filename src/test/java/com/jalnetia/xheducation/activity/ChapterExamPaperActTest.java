/*
 * Tests the quiz offered after a video chapter ends, reached by logging in as zhangsan, opening a
 * course and watching the chapter through paper(). One test answers wrong, retests and passes,
 * then checks the chapter row and the main screen's course list. The other answers and taps the
 * study-again button, then checks that the kept progress is cleared for this learner but not for
 * another learner on the device. The helpers read the quiz's first page, its result text and
 * button visibility.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.ProgressBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Take a chapter test (zhangsan, 南京市, 2023年度: chapter 3051 credited; 3041 answered wrong). */
@RunWith(RobolectricTestRunner.class)
public class ChapterExamPaperActTest {

    /** Watches the video chapter to its end and takes the offered test. */
    private static ChapterExamPaperAct paper(CourseChapterAct course, int row) {
        // Every source reports 120000 ms, so play() reaches the end in about 120 one-second steps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        TestSupport.tapChapter(course, 0, row);
        VideoAct video = Robolectric.buildActivity(VideoAct.class, shadowOf(course).getNextStartedActivity()).setup().get();
        // VideoAct loads its chapter only after the surface is created, so without this call the
        // play loop would wait for nothing and fail.
        TestSupport.showSurface(video);
        TestSupport.play("the test offer", () -> TestSupport.dialogTexts().contains("此课程已学完"));
        TestSupport.tapDialog("测试");
        return TestSupport.started(video, ChapterExamPaperAct.class);
    }

    private static void answer(ChapterExamPaperAct exam, int option) {
        // Reads the options list of the pager's first child only, so it answers the first question
        // of the quiz.
        ListView options = ((ViewGroup) exam.findViewById(R.id.vp_chapterexam)).getChildAt(0).findViewById(R.id.lv_chapterexam_option);
        // Position and id are both the option index, so 0 is A and 3 is D, as the 你的答案：A check
        // after answering 0 shows.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        exam.findViewById(R.id.btn_chapterexam_submitanswer).performClick();
    }

    private static String result(ChapterExamPaperAct exam) {
        // texts() ends every shown text with a newline, hence the trailing \n in the expected
        // results.
        return TestSupport.texts(exam.findViewById(R.id.tv_chapterexam_result));
    }

    private static boolean shown(ChapterExamPaperAct exam, int id) {
        return exam.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aWrongAnswerOffersARetestAndTheRightOneCreditsTheChapter() throws Exception {
        MainAct main = TestSupport.openMain("南京市", "zhangsan", "123456", "2023年度");
        CourseChapterAct course = TestSupport.openCourse(main, 305);
        ChapterExamPaperAct exam = paper(course, 0);
        assertTrue(TestSupport.texts(exam.getWindow().getDecorView()).contains("单选题：法律关系的三要素不包括（）。"));
        answer(exam, 0);
        // The wrong result is checked at once, with no await, and both the retest and the
        // listen-again buttons become visible.
        assertEquals("课后测试未通过，您可以进行已下操作！\n", result(exam));
        assertTrue(TestSupport.texts(exam.getWindow().getDecorView()).contains("你的答案：A"));
        assertTrue(shown(exam, R.id.btn_chapterexam_retest) && shown(exam, R.id.btn_chapterexam_listenagain));

        // Retest hides the result and shows the submit button again, so the same page can be
        // answered again.
        exam.findViewById(R.id.btn_chapterexam_retest).performClick();
        assertTrue(shown(exam, R.id.btn_chapterexam_submitanswer) && !shown(exam, R.id.tv_chapterexam_result));
        answer(exam, 3);
        // Unlike the failing result above, the pass is awaited, because its text appears only
        // after later looper work.
        TestSupport.await("the pass", () -> result(exam).equals("恭喜你，课后测试已通过！\n"));
        assertTrue(shown(exam, R.id.btn_chapterexam_back));
        // 101 on the chapter row marks the chapter as credited, the same value a server-credited
        // chapter shows in CourseChapterActTest.
        assertEquals(101, TestSupport.chapterProgress(course, 0, 0));
        ExpandableListView courses = main.findViewById(R.id.expand_course);
        // The main course list updates without being reopened; this waits until the child at group
        // 1, position 0 shows 1/3.
        TestSupport.await("the course list", () -> TestSupport.texts(courses.getExpandableListAdapter().getChildView(1, 0, false, null, courses)).contains("1/3"));
    }

    @Test
    public void studyingAgainClearsTheKeptProgress() throws Exception {
        CourseChapterAct course = TestSupport.openCourse(TestSupport.openMain("南京市", "zhangsan", "123456", "2023年度"), 304);
        ChapterExamPaperAct exam = paper(course, 0);
        // Option 1 (B) leads to the listen-again button used below, and the row still shows the
        // 100 gained by watching.
        answer(exam, 1);
        assertEquals(100, TestSupport.chapterProgress(course, 0, 0));
        // A row for the same chapter 3041 under user 1002 must survive the clearing below.
        ProgressBean other = new ProgressBean();   // another learner's on this device
        other.setS_ID("1002");
        other.setUnionID(101);
        other.setYearNum("2023");
        other.setL_ID(3041);
        other.setUrl("http://api.edu-service.example/files/video/c3041.mp4");
        other.setProgress(60);
        MApplication.getDB().save(other);
        exam.findViewById(R.id.btn_chapterexam_listenagain).performClick();
        TestSupport.tapDialog("确定");
        assertTrue(exam.isFinishing());
        assertEquals(0, TestSupport.chapterProgress(course, 0, 0));
        // A count of 1 for L_ID 3041 means only the other learner's row is left, so the clearing
        // was limited to the current user.
        assertEquals(1, MApplication.getDB().selector(ProgressBean.class).where("L_ID", "=", 3041).count());
    }
}
