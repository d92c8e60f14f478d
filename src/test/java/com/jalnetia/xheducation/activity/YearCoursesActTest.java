/*
 * Checks the year list shown after login. It lists 2024 and 2023 under its title, and a tap on a
 * year stores that year and its course id, opens the main screen and finishes itself. The back
 * button returns to the area list. years() waits until the grid holds 2023 before any test taps
 * it.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.utils.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choose a year. */
@RunWith(RobolectricTestRunner.class)
public class YearCoursesActTest {

    private static YearCoursesAct years() throws Exception {
        YearCoursesAct years = TestSupport.started(TestSupport.loggedIn("南京市", "zhangsan", "123456"), YearCoursesAct.class);
        GridView grid = years.findViewById(R.id.gv_yearcourse);
        TestSupport.await("the years", () -> TestSupport.texts(grid).contains("2023年度"));
        return years;
    }

    @Test
    public void aYearOpensTheMainScreenForThatYear() throws Exception {
        YearCoursesAct years = years();
        GridView grid = years.findViewById(R.id.gv_yearcourse);
        assertEquals("学习中心\n2024年度\n2023年度\n", TestSupport.texts(years.getWindow().getDecorView()));
        // Position 1 is 2023, whose course id is 502.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(years.isFinishing());
        MainAct main = TestSupport.started(years, MainAct.class);
        assertEquals("2023", ShareUtil.getYearNum());
        assertEquals(502, ShareUtil.getCourseId());
        assertTrue(TestSupport.texts(main.getWindow().getDecorView()).contains("2023年课程"));
        // the pages' first answers land here, not in the next test
        TestSupport.await("the pages' answers", () -> !TestSupport.texts(main.getWindow().getDecorView()).contains("正在加载")
                && TestSupport.texts(main.findViewById(R.id.tv_me_name)).equals("张三\n"));
    }

    @Test
    public void backReturnsToTheAreas() throws Exception {
        YearCoursesAct years = years();
        years.findViewById(R.id.ib_titlebar_left).performClick();
        // Back starts the area list and finishes the year screen.
        assertEquals(UnionselectionAct.class.getName(), shadowOf(years).getNextStartedActivity().getComponent().getClassName());
        assertTrue(years.isFinishing());
    }
}
