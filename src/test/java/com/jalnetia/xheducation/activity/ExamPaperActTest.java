/*
 * Walks the yearly timed exam from the course-list footer through the instructions, answering,
 * submission and the result screen. The first test passes user 1001 and six chapter ids to
 * TestSupport.credit so the exam button is enabled, answers all six questions and expects 100 and
 * the pass text on both the result screen and the footer, whose button then hides. The second
 * opens the paper directly, answers three of six, checks the timer and the answer card, and
 * submits a failing sheet to reach the retake button.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.view.OptionNameView;
import com.jalnetia.xheducation.view.OptionView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Take the year exam. */
@RunWith(RobolectricTestRunner.class)
public class ExamPaperActTest {

    @Test
    public void aPassedYearExamShowsItsScoreAndInTheCourseList() throws Exception {
        TestSupport.credit("1001", 3011, 3012, 3021, 3022, 3031, 3032);
        MainAct main = TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度");
        ExpandableListView list = main.findViewById(R.id.expand_course);
        TestSupport.await("the courses", () -> list.getAdapter() != null);
        // The exam button sits in the adapter's last item, the footer; the same view is checked
        // again after grading to see it update.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Button exam = footer.findViewById(R.id.btn_courselist_intoexam);
        assertTrue(exam.isEnabled() && exam.getVisibility() == View.VISIBLE);
        exam.performClick();

        ExamInstructionsAct instructions = TestSupport.started(main, ExamInstructionsAct.class);
        View shown = instructions.getWindow().getDecorView();
        // The instructions fill in later, so the test waits for the examinee line before reading
        // the 30-minute limit.
        TestSupport.await("the instructions", () -> TestSupport.texts(shown).contains("考生姓名：张三\t\t身份证号：320102198001011234"));
        assertTrue(TestSupport.texts(shown).contains("考试时间30分钟"));
        instructions.findViewById(R.id.btn_start_exam).performClick();

        ExamPaperAct paper = TestSupport.started(instructions, ExamPaperAct.class);
        // One answer string per question from question 0 onward; several letters tick several
        // options and an empty string leaves the question open.
        TestSupport.answer(paper, 0, "D", "A", "ABC", "ABD", "B", "A");
        // With no question left open, submission asks only for plain confirmation.
        assertTrue(TestSupport.submit(paper).contains("确定交卷？"));
        ExamResultAct result = TestSupport.graded(paper, ExamResultAct.class);
        assertTrue(TestSupport.texts(result.getWindow().getDecorView()).contains("100\n本年度限时考试已通过，恭喜！"));
        // A pass hides the retake button.
        assertEquals(View.GONE, result.findViewById(R.id.btn_examresult_examagain).getVisibility());
        TestSupport.await("the pass in the course list", () -> TestSupport.texts(footer).contains("您的通过分数：100\n本年度已通过"));
        assertEquals(View.GONE, exam.getVisibility());
    }

    @Test
    public void answerCardJumpsCountsTheOpenQuestionsAndAFailedSheetRetakes() throws Exception {
        // Only the login is needed here; the paper is then opened directly, bypassing the
        // instructions.
        TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度");
        // no paper has come: a tap on the answer card button waits for it
        TestSupport.offline(() -> Robolectric.buildActivity(ExamPaperAct.class).setup().get().findViewById(R.id.ib_titlebar_right).performClick());
        // A second, separately built paper is the one answered.
        ActivityController<ExamPaperAct> sheet = Robolectric.buildActivity(ExamPaperAct.class).setup();
        ExamPaperAct paper = sheet.get();
        TestSupport.answer(paper, 0, "A", "", "AB");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the 30-minute countdown reads 29 minutes and fifty-odd
        // seconds; the pattern leaves the last digit free.
        assertTrue(TestSupport.texts(paper.findViewById(R.id.tv_exampaper_time)).matches("剩余时间：29分5\\d秒\n"));

        paper.findViewById(R.id.ib_titlebar_right).performClick();
        ViewPager pager = paper.findViewById(R.id.vp_exampaper);
        // The answer-card button swaps the current-question label for 答题卡 (answer card).
        assertEquals("答题卡", ((TextView) paper.findViewById(R.id.tv_exampaper_CurrentItem)).getText().toString());
        ListView card = paper.findViewById(R.id.lv_scantron);
        String marks = "";
        OptionNameView cell = null;
        View row = null, box = null;
        // each row and cell reuses the one before it, as a scrolled list does
        for (int type = 0; type < 3; type++) {
            row = card.getAdapter().getView(type, row, card);
            marks += TestSupport.texts(row.findViewById(R.id.tv_scantron_topictype)).trim();
            GridView grid = row.findViewById(R.id.gv_scantron);
            for (int q = 0; q < 2; q++) {
                box = grid.getAdapter().getView(q, box, grid);
                cell = box.findViewById(R.id.tv_scantron_grid);
                // Each cell adds its number and x when checked, meaning answered, or - when not.
                marks += cell.getText() + (cell.isChecked() ? "x" : "-");
            }
        }
        // Two questions per type, single choice, multiple choice and true/false; answering 0 and 2
        // ticks only the first cell of the first two types.
        assertEquals("单选题1x2-多选题1x2-判断题1-2-", marks);
        // The last cell read is the second true/false question, so tapping it jumps the pager to
        // index 5, shown as 6/6.
        cell.performClick();
        assertEquals(5, pager.getCurrentItem());
        assertEquals("当前题目：6/6", ((TextView) paper.findViewById(R.id.tv_exampaper_CurrentItem)).getText().toString());

        TestSupport.answer(paper, 5, "A");
        // Answering the last question moves the pager on to index 6.
        assertEquals(6, pager.getCurrentItem());
        // Questions 1, 3 and 4 stay open, so the confirmation counts three.
        assertTrue(TestSupport.submit(paper).contains("还有3道题没有做答，您确定交卷？"));
        ExamResultAct result = TestSupport.graded(paper, ExamResultAct.class);
        // The failing sheet scores 10 and the result offers further steps.
        assertTrue(TestSupport.texts(result.getWindow().getDecorView()).contains("10\n本年度限时考试未通过，您可以进行以下操作！"));
        // the handed-in paper is not handed in again when its time runs out
        sheet.pause().stop().destroy();
        // Thirty minutes of looper time span the whole limit; no dialog may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("", TestSupport.dialogTexts());
        // an option made in code works as one from a layout
        OptionView option = new OptionView(result);
        option.setOptionName("B");
        option.setChecked(true);
        assertEquals("B", option.getOptionName());
        // A failed result keeps the retake button, which leads back to the instructions.
        result.findViewById(R.id.btn_examresult_examagain).performClick();
        TestSupport.started(result, ExamInstructionsAct.class);
    }
}
