/*
 * Tests the learning record page's paging, pull-to-refresh, empty state and offline state. The
 * page keeps its load state in a static field that outlives each activity. That field is reset
 * before every test and read afterwards to show that a refresh has ended. Paging is driven by
 * selecting the list's last item, and the footer's end message must hide after one second of
 * looper time.
 */
package com.jalnetia.xheducation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.activity.MainAct;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The learning record (wangwu's records; zhaoliu has none; both only in these tests). */
@RunWith(RobolectricTestRunner.class)
public class LearningRecordFragTest {

    @Before
    public void freshProcess() {
        // mState is static, so a state left by an earlier test would carry into a new activity;
        // each test starts from STATE_NONE.
        LearningRecordFrag.mState = LearningRecordFrag.STATE_NONE;
    }

    /**
     * Returns the attached LearningRecordFrag so the tests can call its refresh handler directly.
     */
    private static LearningRecordFrag records(MainAct main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LearningRecordFrag) {
                return (LearningRecordFrag) f;
            }
        }
        throw new AssertionError("no learning record page");
    }

    /**
     * Gives the loading overlay's text, or "" while the overlay is not visible, so waits can
     * compare with equals.
     */
    private static String loadText(MainAct main) {
        View lol = main.findViewById(R.id.lol_learnrecord);
        return lol.getVisibility() == View.VISIBLE ? ((TextView) lol.findViewById(R.id.tv_loadingtext)).getText().toString() : "";
    }

    @Test
    public void recordsPageByPageWithPullToRefresh() throws Exception {
        // Seeds sixteen results before the screen opens, more than the fifteen records of the
        // first page.
        int[] sixteen = new int[16];
        java.util.Arrays.fill(sixteen, 3071);
        TestSupport.credit("1003", sixteen);
        MainAct main = TestSupport.openMain("杭州市", "wangwu", "111111", "2024年度");
        ListView list = main.findViewById(R.id.lv_learnrecord);
        TestSupport.await("the first page", () -> list.getAdapter() != null);
        assertEquals(15 + 1, list.getCount());
        String row = TestSupport.texts(list.getAdapter().getView(0, null, list));
        // Each row holds course, chapter, credits and a timestamp in yyyy-MM-dd HH:mm:ss form.
        assertTrue(row, row.matches("管理会计\n第一章 管理会计概述\n2学分\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));

        // Selecting the last item, the bottom of the list, asks for the next page.
        list.setSelection(list.getCount() - 1);
        TestSupport.await("the next page", () -> list.getCount() > 16);
        int all = list.getCount();
        list.setSelection(all - 1);
        // Going to the bottom again reaches the end: the footer shows its no-more-data text and
        // the count stays put.
        TestSupport.await("the end", () -> "没有更多数据".equals(((TextView) main.findViewById(R.id.tv_footertext)).getText()));
        assertEquals(all, list.getCount());
        // the footer's message stays a second, while the screen goes on
        View footer = (View) main.findViewById(R.id.tv_footertext).getParent();
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Moves the main looper on by one second; the footer's delayed hide must have run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, footer.getVisibility());

        // Calling onRefresh directly, as a pull would, reloads from the first page, so the count
        // returns to 16.
        records(main).onRefresh();
        TestSupport.await("page 1 again", () -> list.getCount() == 16);
    }

    @Test
    public void noneShowsTheServersMessageAndNoNetworkTheRetryText() throws Exception {
        MainAct main = TestSupport.openMain("杭州市", "zhaoliu", "222222", "2024年度");
        // This account has no records, so the overlay shows the server's empty-result message.
        TestSupport.await("the message", () -> loadText(main).equals("暂无学习记录"));
        // a refresh that brings none again ends, and the next one may start
        SwipeRefreshLayout pull = main.findViewById(R.id.swiperefreshlayout);
        records(main).onRefresh();
        // The spinner must stop, and the static state must be back at STATE_NONE.
        TestSupport.await("the refresh to end", () -> !pull.isRefreshing());
        assertEquals(LearningRecordFrag.STATE_NONE, LearningRecordFrag.mState);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is removed, with the old one kept to restore later. A new main screen
        // then shows the no-network retry text straight after setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        assertEquals("没有网络,请联网后点击重新加载", loadText(again));
        // When offline, a refresh must neither start the spinner nor change the state.
        records(again).onRefresh();
        assertFalse(((SwipeRefreshLayout) again.findViewById(R.id.swiperefreshlayout)).isRefreshing());
        assertEquals(LearningRecordFrag.STATE_NONE, LearningRecordFrag.mState);
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, tapping the overlay reloads, and the empty message appears again.
        again.findViewById(R.id.lol_learnrecord).performClick();
        TestSupport.await("the message", () -> loadText(again).equals("暂无学习记录"));
    }
}
