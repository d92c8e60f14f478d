/*
 * Covers the area list that leads to the login screen. Areas arrive grouped by province with the
 * first group expanded, a grid of hot areas as the list's first item, and a search box. Each route
 * must start LoginAct with the union id and login type as extras and store the union id. The last
 * test removes the active network to check the retry text, then restores it and expects a tap on
 * the loading view to load the list.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choose an area. */
@RunWith(RobolectricTestRunner.class)
public class UnionselectionActTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the start from one
     * tap.
     */
    private static void assertLogin(UnionselectionAct act, int unionId, int loginType) {
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        assertEquals(unionId, login.getIntExtra("UnionID", 0));
        assertEquals(loginType, login.getIntExtra("LoginType", 0));
        assertEquals(unionId, ShareUtil.getUnionID());
    }

    @Test
    public void areasFromTheServerAndATapOpensTheLogin() throws Exception {
        UnionselectionAct act = TestSupport.areas();
        ExpandableListView list = act.findViewById(R.id.expand_union);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("江苏省", list.getExpandableListAdapter().getGroup(0));
        assertTrue(list.isGroupExpanded(0));
        assertTrue(TestSupport.texts(act.getWindow().getDecorView()).contains("版本号：1.1.1"));

        TestSupport.tapArea(act, "苏州市");
        // 苏州市 maps to union 102 with login type 2.
        assertLogin(act, 102, 2);

        // Position 0 of the list is the hot-area grid, above the province groups.
        GridView hot = (GridView) list.getAdapter().getView(0, null, list);
        assertEquals(3, hot.getAdapter().getCount());
        // The third hot area gives union 201 with login type 1, so the login type varies by area.
        hot.getAdapter().getView(2, null, hot).performClick();
        assertLogin(act, 201, 1);
    }

    @Test
    public void searchOffersMatchingAreasAndOpensTheLogin() throws Exception {
        UnionselectionAct act = TestSupport.areas();
        AutoCompleteTextView search = act.findViewById(R.id.autotv_searchresult);
        ListAdapter adapter = search.getAdapter();
        ((android.widget.Filterable) adapter).getFilter().filter("波");
        TestSupport.await("the matches", () -> adapter.getCount() == 1);
        assertEquals("宁波市", adapter.getItem(0));

        // The listener is called directly with a ListView holding the same adapter, in place of
        // the dropdown's own list.
        ListView dropDown = new ListView(act);
        dropDown.setAdapter(adapter);
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertLogin(act, 202, 2);
    }

    @Test
    public void withoutNetworkTheRetryTextShowsAndATapRetries() throws Exception {
        TestSupport.awaitServer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        UnionselectionAct act = Robolectric.buildActivity(UnionselectionAct.class).setup().get();
        assertTrue(TestSupport.texts(act.getWindow().getDecorView()).contains("没有网络,请联网后点击重新加载"));

        // a loading view made in code shows a failure as one from a layout does
        LoadingLayout made = new LoadingLayout(act);
        // setLoadFail shows only the given text.
        made.setLoadFail("没有网络");
        assertEquals("没有网络\n", TestSupport.texts(made));

        shadowOf(cm).setActiveNetworkInfo(network);
        // lol_unionlist is the loading view; tapping it retries the load.
        act.findViewById(R.id.lol_unionlist).performClick();
        ExpandableListView list = act.findViewById(R.id.expand_union);
        TestSupport.await("the area list", () -> list.getExpandableListAdapter() != null);
    }
}
