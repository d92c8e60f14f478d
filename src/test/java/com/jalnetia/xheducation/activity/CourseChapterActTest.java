/*
 * Tests the chapter screen for wangwu in 杭州市, who posts as user 1003, union 201, year 2024. The
 * first test seeds a server credit and local ProgressBean rows. It then checks the header text,
 * the rows and progress circles on both tabs, and that the tab label colors follow the pager. The
 * second test follows the course exam button through four states: it does nothing before the
 * chapters load, it shows a dialog while credits are short, it opens CourseExameAct once three
 * chapters are credited, and it shows the score, disabled, after an exam passes on the server.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.ProgressBean;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A course's chapters (wangwu, course exams, only in these tests). */
@RunWith(RobolectricTestRunner.class)
public class CourseChapterActTest {
    private static final String FILES = "http://api.edu-service.example/files/";

    /**
     * Saves a local progress row under union 201 and year 2024 to match the login used here; L_ID
     * is left unset, and the checks below show the rows are told apart by user and url.
     */
    private static void progress(String userId, String url, int progress) throws Exception {
        ProgressBean bean = new ProgressBean();
        bean.setS_ID(userId);
        bean.setUnionID(201);
        bean.setYearNum("2024");
        bean.setUrl(url);
        bean.setProgress(progress);
        MApplication.getDB().save(bean);
    }

    @Test
    public void chaptersWithCreditsAndProgressInBothListsAndTheTabs() throws Exception {
        // Crediting chapter 3071 on the server gives row 0 progress 101 on both tabs and 2
        // completed credits in the header.
        TestSupport.credit("1003", 3071);
        // This row gives video row 1 its 40; the audio row with 70 belongs to user 1002, so audio
        // row 1 shows 0 for wangwu.
        progress("1003", FILES + "video/c3072.mp4", 40);
        progress("1002", FILES + "audio/c3072.mp3", 70);
        MainAct main = TestSupport.openMain("杭州市", "wangwu", "111111", "2024年度");
        CourseChapterAct act = TestSupport.openCourse(main, 307);
        assertEquals("管理会计\n课程学分：共4学分\n年度：2024年\n讲师：吴静\n已完成学分：2学分",
                ((TextView) act.findViewById(R.id.tv_chapter_instr)).getText().toString());
        // Both tabs list the same two chapters with the same credit text, one text per line as
        // texts() collects them.
        for (int tab = 0; tab < 2; tab++) {
            assertEquals("第一章 管理会计概述\n2学分\n", TestSupport.texts(TestSupport.chapterRow(act, tab, 0)));
            assertEquals("第二章 本量利分析\n2学分\n", TestSupport.texts(TestSupport.chapterRow(act, tab, 1)));
            assertEquals(101, TestSupport.chapterProgress(act, tab, 0));
        }
        assertEquals(40, TestSupport.chapterProgress(act, 0, 1));
        assertEquals(0, TestSupport.chapterProgress(act, 1, 1));

        ViewPager pager = act.findViewById(R.id.vp_coursechapter);
        // Tapping the audio label moves the pager to item 1 and recolors both labels; moving the
        // pager back to 0 recolors them again, so the colors follow the pager and not only the
        // taps.
        TextView video = act.findViewById(R.id.tv_coursechapter_mp4), audio = act.findViewById(R.id.tv_coursechapter_mp3);
        int green = act.getResources().getColor(R.color.green);
        audio.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(green, audio.getCurrentTextColor());
        assertFalse(green == video.getCurrentTextColor());
        pager.setCurrentItem(0, true);
        assertEquals(green, video.getCurrentTextColor());
        assertFalse(green == audio.getCurrentTextColor());
    }

    @Test
    public void theExamButtonFollowsCanTestAndThePassedScore() throws Exception {
        MainAct main = TestSupport.openMain("杭州市", "wangwu", "111111", "2024年度");
        TestSupport.offline(() -> {
            // no chapters have come: a tap on the exam or download button waits for them
            CourseChapterAct none = Robolectric.buildActivity(CourseChapterAct.class, new Intent().putExtra("CourseID", "306")).setup().get();
            none.findViewById(R.id.btn_coursechapter_exam).performClick();
            none.findViewById(R.id.ib_titlebar_right).performClick();
            assertNull(shadowOf(none).getNextStartedActivity());
        });
        CourseChapterAct act = TestSupport.openCourse(main, 306);
        Button exam = act.findViewById(R.id.btn_coursechapter_exam);
        exam.performClick();
        // With no chapter of course 306 credited, the exam button only shows this dialog and
        // starts nothing.
        assertTrue(TestSupport.dialogTexts().contains("学分还不够，学满学分才可以参加课程限时考试。"));
        assertNull(shadowOf(act).getNextStartedActivity());

        TestSupport.credit("1003", 3061, 3062, 3063);
        // The course is opened again after the new credits so the screen reads them when it loads.
        act = TestSupport.openCourse(main, 306);
        act.findViewById(R.id.btn_coursechapter_exam).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CourseExameAct.class.getName(), next.getComponent().getClassName());
        assertEquals("306", next.getStringExtra("CourseID"));
        // The chapter screen finishes when the exam opens and passes the CourseID on unchanged as
        // a string.
        assertTrue(act.isFinishing());

        // Six answers for course 306 are posted as user 1003 straight to the grading endpoint,
        // URL-encoded in the JSONParameter form field, so the exam passes without going through
        // the exam screens.
        String answers = "{\"UserID\":1003,\"UnionID\":201,\"CourseID\":\"306\",\"YearNum\":2024,\"answerResults\":["
                + "{\"questionId\":\"8061\",\"submitOptions\":\"A\"},{\"questionId\":\"8062\",\"submitOptions\":\"B\"},"
                + "{\"questionId\":\"8063\",\"submitOptions\":\"ABC\"},{\"questionId\":\"8064\",\"submitOptions\":\"BCD\"},"
                + "{\"questionId\":\"8065\",\"submitOptions\":\"B\"},{\"questionId\":\"8066\",\"submitOptions\":\"A\"}]}";
        HttpURLConnection post = (HttpURLConnection) new URL(
                "http://api.course-exam.example/InsertExameResult.asmx/GetPaperCourseResultAndArray").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("JSONParameter=" + URLEncoder.encode(answers, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("考试通过"));
        exam = TestSupport.openCourse(main, 306).findViewById(R.id.btn_coursechapter_exam);
        // Once the server holds a passed score, a freshly opened course shows it on the button and
        // disables the button.
        assertEquals("100分，考试已通过", exam.getText().toString());
        assertFalse(exam.isEnabled());
    }
}
