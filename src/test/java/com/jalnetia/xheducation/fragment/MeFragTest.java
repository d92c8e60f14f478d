/*
 * Exercises the profile tab. It covers the user's details and round avatar, replacing the avatar
 * through the camera and the gallery (each followed by a crop), the service phone line, switching
 * year and user, and the mobile-network download switch and quitting. Results of activities
 * started for a result are answered by hand through Robolectric's shadow activity. A small content
 * provider registered under the media store authority answers the call the camera path makes.
 * Native graphics mode lets real avatar pixels be read. The set of unfinished activities, gathered
 * over every lifecycle stage, shows what switching user or quitting leaves open.
 */
package com.jalnetia.xheducation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.activity.LoginAct;
import com.jalnetia.xheducation.activity.MainAct;
import com.jalnetia.xheducation.activity.UnionselectionAct;
import com.jalnetia.xheducation.activity.YearCoursesAct;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.utils.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The profile tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragTest {

    /** The system's media scanner, the host's part: the camera's file Uri becomes a media item of that file. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Holds the file named by the latest call; the camera test writes its photo there.
         */
        static File scanned;

        /**
         * Whatever method is named, it records arg as a file and returns a bundle whose
         * EXTRA_STREAM is one fixed media Uri.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining operations do nothing and return true, null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Shows the profile tab and waits until the name view's text is exactly the given name, so
     * later checks see the loaded profile.
     */
    private static MainAct me(MainAct main, String name) {
        main.findViewById(R.id.tv_main_me).performClick();
        TestSupport.await("the profile", () -> TestSupport.texts(main.findViewById(R.id.tv_me_name)).equals(name + "\n"));
        return main;
    }

    /**
     * Clicks a button of the latest popup, which must be showing. It returns the activity started
     * for a result so the caller can answer it.
     */
    private static IntentForResult tapPopup(MainAct main, int button) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The crop request that followed a picture, answered with a bitmap of that colour. */
    private static void crop(MainAct main, Uri picture, int colour) {
        // The next started-for-result intent must be the crop action on the picture just chosen.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(colour);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /**
     * The corner pixel must be fully transparent, as a round avatar leaves it. The centre must be
     * opaque, with red and blue within 20 of the expected colour; green is not compared.
     */
    private static void assertRoundAvatar(MainAct main, int colour) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_me_avatar)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Math.abs(Color.red(centre) - Color.red(colour)) < 20
                && Math.abs(Color.blue(centre) - Color.blue(colour)) < 20 && Color.alpha(centre) == 255);
    }

    /**
     * Collects the class of every activity in any lifecycle stage that is not finishing, so one
     * set comparison shows exactly which screens remain.
     */
    private static Set<Class<?>> openActivities() {
        Set<Class<?>> open = new HashSet<>();
        for (Stage stage : Stage.values()) {
            for (Activity act : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (!act.isFinishing()) {
                    open.add(act.getClass());
                }
            }
        }
        return open;
    }

    @Test
    public void profileAvatarYearAndUserSwitch() throws Exception {
        // The main screen opens for an earlier year than the one picked below.
        MainAct main = me(TestSupport.openMain("南京市", "zhangsan", "123456", "2023年度"), "张三");
        String shown = TestSupport.texts(main.findViewById(R.id.vp_main));
        assertTrue(shown, shown.contains("身份证号\t\t320102198001011234\n学习状态\t\t未通过\n"));
        // Before any change, the avatar must show the bundled default image, compared at that
        // image's own centre colour.
        Bitmap initial = BitmapFactory.decodeResource(main.getResources(), R.mipmap.ic_avatar);
        assertRoundAvatar(main, initial.getPixel(initial.getWidth() / 2, initial.getHeight() / 2));

        // Registered before the camera is chosen, so scanned is set by the time the camera intent
        // is sent.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.iv_me_avatar).performClick();
        IntentForResult camera = tapPopup(main, R.id.btn_pop_avatar_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file the provider was told about is where the camera's photo must be.
        Uri picture = Uri.fromFile(MediaScanner.scanned);
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A red JPEG is written there in place of a camera shot, and then the camera result comes
        // back with no data intent.
        try (FileOutputStream out = new FileOutputStream(picture.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop must ask for that photo's file Uri, and its blue answer becomes the avatar.
        crop(main, picture, Color.BLUE);
        assertRoundAvatar(main, Color.BLUE);

        main.findViewById(R.id.iv_me_avatar).performClick();
        IntentForResult gallery = tapPopup(main, R.id.btn_pop_avatar_pic);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // From the gallery, the picked content Uri goes to the crop unchanged, and the green crop
        // becomes the avatar.
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        crop(main, chosen, Color.GREEN);
        assertRoundAvatar(main, Color.GREEN);

        // The service line starts a call intent directly, not a dialer screen.
        main.findViewById(R.id.tv_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01234567890", call.getDataString());

        main.findViewById(R.id.tv_me_switchyear).performClick();
        YearCoursesAct years = TestSupport.started(main, YearCoursesAct.class);
        GridView grid = years.findViewById(R.id.gv_yearcourse);
        // Waits until both year cells are laid out before tapping the first.
        TestSupport.await("the years", () -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Picking a year starts a new main screen, finishes the old one and stores the chosen
        // year.
        MainAct main2024 = me(TestSupport.started(years, MainAct.class), "张三");
        assertTrue(main.isFinishing());
        assertEquals("2024", ShareUtil.getYearNum());
        // The new screen's avatar must be close to red, the colour of the camera photo written
        // above, not the last crop's green.
        assertRoundAvatar(main2024, Color.RED);

        // Switching user finishes this screen, clears the stored id and leaves only the
        // union-selection and login screens open.
        main2024.findViewById(R.id.tv_me_switchuser).performClick();
        assertTrue(main2024.isFinishing());
        assertEquals("", ShareUtil.getS_Id());
        assertEquals(new HashSet<>(Arrays.asList(UnionselectionAct.class, LoginAct.class)), openActivities());
    }

    @Test
    public void theNetworkSwitchPausesDownloadsOnAMobileNetworkAndLeaveFinishesAll() throws Exception {
        // A second account is used for the network switch.
        MainAct main = me(TestSupport.openMain("杭州市", "lisi", "654321", "2024年度"), "李四");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A video task whose target file lies in the course's folder under the app's movies
        // directory.
        DownloadInfo task = new DownloadInfo();
        task.setUrl("http://api.edu-service.example/files/video/c3072.mp4");
        task.setCourseName("税法");
        task.setTargetPath(new File(SDCardUtils.getFileDirectory(app, Environment.DIRECTORY_MOVIES), "税法/c3072.mp4").getPath());
        // Turning the switch on gives its on toast and stores true in the shared setting.
        main.findViewById(R.id.tb_me_changeinter).performClick();
        assertEquals("已打开", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareUtil.getNETChanger());

        // Tasks are cleared only now, so the one added next is the only task when the network
        // changes.
        TestSupport.freshDownloads();
        DLManager.getInstance().addTask(task);
        // Progress above zero shows that the download is running before the network changes.
        TestSupport.await("the download", () -> task.getProgress() > 0);
        // A connected mobile network becomes active and the connectivity broadcast goes out. With
        // the switch on, every download must pause with the non-WiFi toast before it finishes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await("the pause", () -> task.getState() == DownloadInfo.PAUSE);
        assertEquals("当前为非WiFi网络，已暂停全部下载", ShadowToast.getTextOfLatestToast());
        assertTrue(task.getProgress() < 100);

        // Turning the switch off gives the off toast.
        main.findViewById(R.id.tb_me_changeinter).performClick();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500); // the cancelled request reports its pause first, as before a user's tap
        // Runs the callbacks posted meanwhile, so the pause is recorded before the restart.
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off, the restarted task must run to completion on the mobile network
        // despite another broadcast, and no new toast may replace the off one.
        DLManager.getInstance().restartTask(task.getUrl());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await("the download's end", () -> task.getState() == DownloadInfo.COMPLETE);
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());

        // Quitting from the profile must leave no activity open.
        main.findViewById(R.id.tv_me_shut).performClick();
        assertEquals(new HashSet<>(), openActivities());
    }
}
