/*
 * Checks the update flow from the profile tab. It covers the installed version shown, the dialog
 * with the newer version and its notes, a cancelled download that must start nothing, and a
 * finished one that starts the package installer on the downloaded APK. A second test sets the
 * installed version code to 18 and expects the up-to-date toast with no dialog.
 */
package com.jalnetia.xheducation.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.activity.MainAct;
import com.jalnetia.xheducation.view.UpdateDialog;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Check for an update; 取消 stops its download. */
@RunWith(RobolectricTestRunner.class)
public class HttpUpdateTest {

    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        MainAct main = TestSupport.openMain("南京市", "zhangsan", "123456", "2024年度");
        main.findViewById(R.id.tv_main_me).performClick();
        TextView check = main.findViewById(R.id.tv_me_update);
        // The check line shows the installed version name after six tab characters.
        assertEquals("检查更新\t\t\t\t\t\t1.1.1", check.getText().toString());
        check.performClick();
        TestSupport.await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = TestSupport.texts(dialog.getWindow().getDecorView());
        // The dialog's texts in order: the newer version, its two notes, then the two buttons.
        assertTrue(shown, shown.startsWith("发现新版本 1.1.2\n1. 优化课程下载\n2. 修复已知问题\n取消\n更新"));

        dialog.findViewById(R.id.btn_updatedialog_positive).performClick();
        TextView message = dialog.findViewById(R.id.tv_updatedialog_content);
        // A percentage of at least 1 means the download is underway when cancel is tapped.
        TestSupport.await("the progress", () -> message.getText().toString().matches("正在下载：[1-9]\\d*%"));
        dialog.findViewById(R.id.btn_updatedialog_negative).performClick();
        // Waits past the download's full time, so a cancel that failed to stop it would have
        // started the installer before the check below.
        long later = System.currentTimeMillis() + 4000; // the whole download takes about 2 s
        TestSupport.await("the cancelled download's time", () -> System.currentTimeMillis() > later);
        assertFalse(dialog.isShowing());
        assertNull("取消 leaves no installer", shadowOf(main).peekNextStartedActivity());

        check.performClick();
        // A new dialog object must appear, not the cancelled one.
        TestSupport.await("the update dialog again", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_updatedialog_positive).performClick();
        // This time the download runs until the installer intent is posted, and the dialog has
        // closed by then.
        TestSupport.await("the install request", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(again.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file name carries version code 18, and its asset is 2 << 20 = 2097152 bytes, so a
        // whole download is checked rather than a part.
        assertEquals("app-18.apk", apk.getName());
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals(2 << 20, zip.getEntry("assets/update.bin").getSize());
        }
    }

    @Test
    public void theInstalledVersionIsCurrent() throws Exception {
        TestSupport.awaitServer();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed version code is set to 18, the number in the downloaded APK's name, so the
        // server's version counts as current.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).setLongVersionCode(18);
        HttpUpdate.getUpdate(act, 1);
        TestSupport.await("the toast", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No update dialog may have been shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
