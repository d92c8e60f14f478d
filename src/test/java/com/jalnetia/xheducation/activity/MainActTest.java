/*
 * Checks MainAct's four tabs and its press-back-twice exit. assertTab ties the pager page to the
 * tab colours: the selected tab uses bg_main_btn and every other tab green. A first back press
 * must only show a toast. A second press soon after must finish both the main screen and the login
 * screen behind it.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Move between the tabs, leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {
    /**
     * Tab views in page order, so index i selects pager page i.
     */
    private static final int[] TABS = {R.id.tv_main_course, R.id.tv_main_download, R.id.tv_main_record, R.id.tv_main_me};

    private static void assertTab(MainAct main, int page) {
        assertEquals(page, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        for (int i = 0; i < TABS.length; i++) {
            int colour = main.getResources().getColor(i == page ? R.color.bg_main_btn : R.color.green);
            assertEquals(colour, ((ColorDrawable) main.findViewById(TABS[i]).getBackground()).getColor());
        }
    }

    private static void back(MainAct main) {
        // A full back press is a down event then an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() throws Exception {
        LoginAct login = TestSupport.loggedIn("杭州市", "lisi", "654321");
        YearCoursesAct years = TestSupport.started(login, YearCoursesAct.class);
        GridView grid = years.findViewById(R.id.gv_yearcourse);
        TestSupport.await("the years", () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        MainAct main = TestSupport.started(years, MainAct.class);
        assertTab(main, 0);
        // Pages are visited out of order so each tap changes the selection.
        for (int page : new int[] {2, 3, 1, 0}) {
            main.findViewById(TABS[page]).performClick();
            assertTab(main, page);
        }

        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Wall-clock sleep past two seconds lets the first press expire, so the next press only
        // shows the toast again.
        Thread.sleep(2100);
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || login.isFinishing());
        // A press right after the toast finishes the main screen and the login screen.
        back(main);
        assertTrue(main.isFinishing() && login.isFinishing());
    }
}
