/*
 * Drives the course list of the main screen. It waits for the expandable list's adapter, then
 * inflates header, group and child views straight from the adapters and matches their collected
 * texts. One test checks the year's header line, the two groups, each course's name with an
 * earned/total credit count and its two inline images, then opens a course. The other test seeds a
 * result first and checks the credit count it yields.
 */
package com.jalnetia.xheducation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.activity.CourseChapterAct;
import com.jalnetia.xheducation.activity.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The year's courses. */
@RunWith(RobolectricTestRunner.class)
public class CourseListFragTest {

    /**
     * Shows nothing new by itself: it finds the course list and hands it back only once an
     * expandable adapter is set, so rows can be read.
     */
    private static ExpandableListView courses(MainAct main) {
        ExpandableListView list = main.findViewById(R.id.expand_course);
        TestSupport.await("the courses", () -> list.getExpandableListAdapter() != null);
        return list;
    }

    /**
     * Inflates one child row without a recycled view and joins its texts, one per line.
     */
    private static String row(ExpandableListView list, int group, int child) {
        return TestSupport.texts(list.getExpandableListAdapter().getChildView(group, child, false, null, list));
    }

    @Test
    public void coursesWithCreditsAndTheYearInfoAndACourseOpensItsChapters() throws Exception {
        MainAct main = TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度");
        ExpandableListView list = courses(main);
        // Position 0 of the list's plain adapter is the header view above the groups; its text is
        // compared after trimming.
        assertEquals("2024年度继续教育：学完全部课程学分后可参加年度考试。",
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().trim());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertTrue(TestSupport.texts(adapter.getGroupView(1, false, null, list)).contains("选修课"));
        // (?s) lets . match newlines, and the leading .* lets the first course's name follow
        // whatever its image spans occupy. The later rows must start with the name. \d/3 accepts
        // any single-digit earned credit out of 3.
        assertTrue(row(list, 0, 0), row(list, 0, 0).matches("(?s).*会计基础\n\\d/3\n"));
        assertTrue(row(list, 0, 1).matches("(?s)财务管理\n\\d/4\n"));
        assertTrue(row(list, 1, 0).matches("(?s)税法概论\n\\d/2\n"));
        TestSupport.await("the course images, one after the other", () -> {
            TextView name = adapter.getChildView(0, 0, false, null, list).findViewById(R.id.tv_course_expandchild);
            ImageSpan[] spans = ((Spanned) name.getText()).getSpans(0, name.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                Drawable image = span.getDrawable();
                // Each image must have loaded, with a positive intrinsic width, and been drawn at
                // four times that width. An unloaded or unscaled one makes the check try again.
                if (image.getIntrinsicWidth() <= 0 || image.getBounds().width() != 4 * image.getIntrinsicWidth()) {
                    return false;
                }
            }
            // Exactly two spans count as done, so a row still waiting for its second image keeps
            // the wait going.
            return spans.length == 2;
        });

        // Course 301 is the one named in the first row; its chapter screen's intro must start with
        // that name and a newline.
        CourseChapterAct chapters = TestSupport.openCourse(main, 301);
        assertTrue(((TextView) chapters.findViewById(R.id.tv_chapter_instr)).getText().toString().startsWith("会计基础\n"));
    }

    @Test
    public void earnedCreditsComeFromTheResultsTheServerReceived() throws Exception {
        // TestSupport.credit gets 1003 and 3071 before the screen opens. The first elective row
        // then shows 2 of 4 credits, the count this test ties to results the server received.
        TestSupport.credit("1003", 3071);
        ExpandableListView list = courses(TestSupport.openMain("杭州市", "wangwu", "111111", "2024年度"));
        assertEquals("管理会计\n2/4\n", row(list, 1, 0));
    }
}
