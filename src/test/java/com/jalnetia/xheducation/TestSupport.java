package com.jalnetia.xheducation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetia.xheducation.activity.CourseChapterAct;
import com.jalnetia.xheducation.activity.DownloadManagerAct;
import com.jalnetia.xheducation.activity.LoginAct;
import com.jalnetia.xheducation.activity.MainAct;
import com.jalnetia.xheducation.activity.UnionselectionAct;
import com.jalnetia.xheducation.activity.VideoAct;
import com.jalnetia.xheducation.activity.YearCoursesAct;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;
import com.jalnetia.xheducation.bean.CourseListBean;
import com.jalnetia.xheducation.view.progressbar.CircleView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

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

    /** Runs the step while the system reports no network, then gives the network back. */
    public static void offline(Runnable step) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            step.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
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

    /** From the launcher: the area and a successful login; the year list is asked for. */
    public static LoginAct loggedIn(String area, String account, String password) throws Exception {
        UnionselectionAct act = areas();
        tapArea(act, area);
        LoginAct login = started(act, LoginAct.class);
        logIn(login, account, password);
        await("the year list", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** From the launcher: the area, the login and the year, up to the main screen. */
    public static MainAct openMain(String area, String account, String password, String yearName) throws Exception {
        YearCoursesAct years = started(loggedIn(area, account, password), YearCoursesAct.class);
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

    /** From the main screen's course list, taps the course of that id; its chapter lists loaded. */
    public static CourseChapterAct openCourse(MainAct main, int courseId) {
        ExpandableListView list = main.findViewById(R.id.expand_course);
        await("the courses", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((CourseListBean.CourseTypeListEntity.CourseListEntity) adapter.getChild(g, c)).getCourseID() == courseId) {
                    list.expandGroup(g);
                    list.performItemClick(adapter.getChildView(g, c, false, null, list),
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    CourseChapterAct act = started(main, CourseChapterAct.class);
                    await("the chapters", () -> ((ViewGroup) act.findViewById(R.id.vp_coursechapter)).getChildCount() == 2);
                    return act;
                }
            }
        }
        throw new AssertionError("no course " + courseId);
    }

    /** A row of the chapter lists (tab 0 video, 1 audio) as the list shows it. */
    public static View chapterRow(CourseChapterAct act, int tab, int row) {
        ListView list = (ListView) ((ViewGroup) act.findViewById(R.id.vp_coursechapter)).getChildAt(tab);
        return list.getAdapter().getView(row, null, list);
    }

    public static void tapChapter(CourseChapterAct act, int tab, int row) {
        ListView list = (ListView) ((ViewGroup) act.findViewById(R.id.vp_coursechapter)).getChildAt(tab);
        list.performItemClick(chapterRow(act, tab, row), row, row);
    }

    public static int chapterProgress(CourseChapterAct act, int tab, int row) {
        return ((CircleView) chapterRow(act, tab, row).findViewById(R.id.cv_lprogress)).getProgress();
    }

    /** The video's surface appears (the system's part); the player then loads the chapter. */
    public static void showSurface(VideoAct video) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass a second at a time until done, as media plays. */
    public static void play(String what, BooleanSupplier done) {
        for (int i = 0; i < 900 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue("never " + what, done.getAsBoolean());
    }

    /** Credits the chapters on the server, as HttpSynchronousRecord posts a passed lesson. */
    public static void credit(String userId, int... chapters) throws Exception {
        awaitServer();
        for (int id : chapters) {
            HttpURLConnection post = (HttpURLConnection) new URL("http://api.edu-service.example/InsertExameResult.asmx/InsertLessionResult").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("L_ID=" + id + "&UserID=" + userId + "&Result=1").getBytes(UTF_8));
            assertTrue(new String(post.getInputStream().readAllBytes(), UTF_8).contains("\"Code\":\"0\""));
        }
    }

    /** Shows page p of an exam paper (ExamPaperAct, CourseExamPaperAct) and returns it. */
    public static View examPage(Activity paper, int p) {
        ViewPager pager = paper.findViewById(R.id.vp_exampaper);
        await("the paper", () -> pager.getAdapter() != null);
        pager.setCurrentItem(p, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == p * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + p);
    }

    /** From page {@code from} on, taps each question's options by letter ("" leaves it open). */
    public static void answer(Activity paper, int from, String... letters) {
        for (int p = 0; p < letters.length; p++) {
            ListView options = examPage(paper, from + p).findViewById(R.id.lv_options);
            for (char c : letters[p].toCharArray()) {
                options.performItemClick(options.getChildAt(c - 'A'), c - 'A', c - 'A');
            }
        }
    }

    /** Opens the answer card, taps 交卷 and confirms; returns what the dialog asked. */
    public static String submit(Activity paper) {
        paper.findViewById(R.id.ib_titlebar_right).performClick();
        paper.findViewById(R.id.btn_submitanswer).performClick();
        String asked = dialogTexts();
        tapDialog("确定");
        return asked;
    }

    /** The result screen the paper opens once the server has graded the answers. */
    public static <T extends Activity> T graded(Activity paper, Class<T> result) {
        await("the grading", () -> shadowOf(paper).peekNextStartedActivity() != null);
        return started(paper, result);
    }

    /** The texts of the latest dialog. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Taps the view showing that text in the latest dialog. */
    public static void tapDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An empty task list, as a new process with no saved tasks has (DLManager and the DB outlive a test here). */
    public static void freshDownloads() throws Exception {
        MApplication.getDB().delete(DownloadInfo.class);
        Field instance = DLManager.class.getDeclaredField("mDownloadManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The download picker as the chapters' download button opens it on that tab (0 video, 1 audio). */
    public static DownloadManagerAct downloadManager(CourseChapterAct chapters, int tab) {
        chapters.findViewById(tab == 0 ? R.id.tv_coursechapter_mp4 : R.id.tv_coursechapter_mp3).performClick();
        chapters.findViewById(R.id.ib_titlebar_right).performClick();
        return started(chapters, DownloadManagerAct.class);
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
