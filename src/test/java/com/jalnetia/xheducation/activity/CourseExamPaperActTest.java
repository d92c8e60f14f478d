/*
 * Runs the timed course exam for lisi (user 1002) in 杭州市. The first test credits both chapters of
 * course 307 and goes from the chapter screen through the instructions to the paper. It answers
 * six pages, submits and checks the passing result. It then lets the 20 minutes pass after the
 * paper is destroyed, checks that no dialog appears, and checks that the chapter screen shows the
 * passed score. The second test lets the timer expire on a partly answered paper for course 306,
 * then checks the failing result and that retaking reopens the instructions for the same course.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Take a course exam. */
@RunWith(RobolectricTestRunner.class)
public class CourseExamPaperActTest {

    @Test
    public void aPassedCourseExamShowsItsScoreAndOnTheChapterScreen() throws Exception {
        TestSupport.credit("1002", 3071, 3072);
        MainAct main = TestSupport.openMain("杭州市", "lisi", "654321", "2024年度");
        CourseChapterAct chapters = TestSupport.openCourse(main, 307);
        chapters.findViewById(R.id.btn_coursechapter_exam).performClick();

        CourseExameAct instructions = TestSupport.started(chapters, CourseExameAct.class);
        View shown = instructions.getWindow().getDecorView();
        // The instructions fill in after loading, so the candidate line is awaited before the exam
        // time text is read.
        TestSupport.await("the instructions", () -> TestSupport.texts(shown).contains("考生姓名：李四\t\t身份证号：330106198502023456"));
        assertTrue(TestSupport.texts(shown).contains("考试时间20分钟"));
        instructions.findViewById(R.id.btn_start_exam).performClick();

        // The controller is kept so the paper can be paused, stopped and destroyed after grading.
        ActivityController<CourseExamPaperAct> sheet = Robolectric.buildActivity(CourseExamPaperAct.class, shadowOf(instructions).getNextStartedActivity()).setup();
        CourseExamPaperAct paper = sheet.get();
        // Each string holds the letters tapped on one page, starting at page 0; page 2 taps C, A
        // and B in that order, and the grade still reaches 100.
        TestSupport.answer(paper, 0, "A", "B", "CAB", "BCD", "A", "B");
        assertTrue(TestSupport.texts(paper.getWindow().getDecorView()).contains("管理会计课程考试"));
        // submit() reads the dialog text before tapping 确定, so the confirm question is what gets
        // returned.
        assertTrue(TestSupport.submit(paper).contains("确定交卷？"));
        CourseExamResultAct result = TestSupport.graded(paper, CourseExamResultAct.class);
        assertTrue(TestSupport.texts(result.getWindow().getDecorView()).contains("100\n本课程限时考试已通过，恭喜！"));
        assertEquals(View.GONE, result.findViewById(R.id.btn_examresult_examagain).getVisibility());
        // the handed-in paper is not handed in again when its time runs out
        sheet.pause().stop().destroy();
        // Twenty minutes of looper time, the limit shown in the instructions, pass after destroy;
        // an empty dialogTexts shows that no time-out dialog came up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals("", TestSupport.dialogTexts());

        Button exam = TestSupport.openCourse(main, 307).findViewById(R.id.btn_coursechapter_exam);
        assertEquals("100分，考试已通过", exam.getText().toString());
        assertFalse(exam.isEnabled());
    }

    @Test
    public void whenTimeRunsOutTheSheetGoesInAndAFailRetakes() throws Exception {
        TestSupport.openMain("杭州市", "lisi", "654321", "2024年度");
        // no paper has come: a tap on the answer card button waits for it
        TestSupport.offline(() -> Robolectric.buildActivity(CourseExamPaperAct.class, new Intent().putExtra("CourseID", "306")).setup().get()
                .findViewById(R.id.ib_titlebar_right).performClick());
        CourseExamPaperAct paper = Robolectric.buildActivity(CourseExamPaperAct.class, new Intent().putExtra("CourseID", "306")).setup().get();
        // Only three of the pages are answered before the time runs out.
        TestSupport.answer(paper, 0, "A", "C", "ABC");
        // The full 20 minutes pass with the paper still open, so the paper goes in by itself and
        // is graded 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        CourseExamResultAct result = TestSupport.graded(paper, CourseExamResultAct.class);
        assertTrue(TestSupport.texts(result.getWindow().getDecorView()).contains("40\n本课程限时考试未通过，您可以进行以下操作！"));
        result.findViewById(R.id.btn_examresult_examagain).performClick();
        // started() asserts that CourseExameAct was launched, and its intent carries course 306
        // back.
        assertEquals("306", TestSupport.started(result, CourseExameAct.class).getIntent().getStringExtra("CourseID"));
    }
}
