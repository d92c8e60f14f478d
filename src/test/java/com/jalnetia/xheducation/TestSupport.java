package com.jalnetia.xheducation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnetia.xheducation.activity.LoginAct;
import com.jalnetia.xheducation.activity.MainAct;
import com.jalnetia.xheducation.activity.UnionselectionAct;
import com.jalnetia.xheducation.activity.YearCoursesAct;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Waits for the stand-in server and for xUtils' answers on the main looper; reads screens. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void awaitServer() throws Exception {
        for (int i = 0; i < 600; i++) {
            try (Socket s = new Socket("api.edu-service.example", 80)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the stand-in server does not answer on port 80");
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The launcher with its area list loaded from the server. */
    public static UnionselectionAct areas() throws Exception {
        awaitServer();
        UnionselectionAct act = Robolectric.buildActivity(UnionselectionAct.class).setup().get();
        ExpandableListView list = act.findViewById(R.id.expand_union);
        await("the area list", () -> list.getExpandableListAdapter() != null);
        return act;
    }

    /** Taps the area of that name in the province list. */
    public static void tapArea(UnionselectionAct act, String area) {
        ExpandableListView list = act.findViewById(R.id.expand_union);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (area.equals(adapter.getChild(g, c))) {
                    adapter.getChildView(g, c, false, null, list).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no area " + area);
    }

    /** Types the account and password into the login and taps the button. */
    public static void logIn(LoginAct login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** From the launcher: the area, the login and the year, up to the main screen. */
    public static MainAct openMain(String area, String account, String password, String yearName) throws Exception {
        UnionselectionAct act = areas();
        tapArea(act, area);
        LoginAct login = started(act, LoginAct.class);
        logIn(login, account, password);
        await("the year list", () -> shadowOf(login).peekNextStartedActivity() != null);
        YearCoursesAct years = started(login, YearCoursesAct.class);
        GridView grid = years.findViewById(R.id.gv_yearcourse);
        await("the years", () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (texts(grid.getAdapter().getView(i, null, grid)).contains(yearName)) {
                grid.performItemClick(null, i, i);
                return started(years, MainAct.class);
            }
        }
        throw new AssertionError("no year " + yearName);
    }

    /** Every shown text under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
