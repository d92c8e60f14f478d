/*
 * Compares the installed versionCode with the server's and, when the server reports a higher one,
 * shows a dialog that downloads the new package into the app's Downloads directory and hands it to
 * the system installer. getUpdate sends the check, showDialog wires the two buttons, and download
 * streams the file while writing its progress into the dialog message. The Cancelable that
 * download returns sits in a one-element array that both button listeners share, so 取消 can stop a
 * download that 更新 started. With type 1 every outcome is shown as a toast; with any other type
 * only a newer version produces visible output.
 */
package com.jalnetia.xheducation.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.utils.SystemInfo;
import com.jalnetia.xheducation.view.UpdateDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Asks the server for the newest version and offers to download and install it. type 1: the user asked.
 */
public class HttpUpdate {

    public static void getUpdate(final Activity activity, final int type) {
        final int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info there is nothing to compare, so the check ends silently, even
            // when type is 1.
            return;
        }
        RequestParams params = new RequestParams("http://api.edu-service.example/CheckUser.asmx/GetVersion");
        params.addParameter("VersionCode", versionCode);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                // Code is compared as a string; any value other than "0" is a refusal whose Msg is
                // shown only when the user asked.
                if (!"0".equals(json.get("Code").getAsString())) {
                    if (type == 1) {
                        SystemInfo.toast(json.get("Msg").getAsString());
                    }
                    return;
                }
                JsonObject data = json.getAsJsonObject("Data");
                // Only a strictly higher versionCode offers the update; for example, server 12
                // against installed 12 counts as current.
                if (data.get("VersionCode").getAsInt() > versionCode) {
                    showDialog(activity, data.get("VersionName").getAsString(),
                            data.get("Content").getAsString(), data.get("Url").getAsString());
                } else if (type == 1) {
                    SystemInfo.toast("当前已是最新版本");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (type == 1) {
                    SystemInfo.toast("检查更新失败");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void showDialog(final Activity activity, String versionName, String content, final String url) {
        final UpdateDialog.Builder builder = new UpdateDialog.Builder(activity);
        // The download's request, once 更新 has started it, so that 取消 can stop it.
        final Callback.Cancelable[] request = new Callback.Cancelable[1];
        builder.setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View updateBtn = ((UpdateDialog) dialog).findViewById(R.id.btn_updatedialog_positive);
                        // Disabling the button blocks a second download while one runs; the error
                        // path enables it again.
                        updateBtn.setEnabled(false);
                        request[0] = download(activity, builder, updateBtn, url);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Still null when 取消 is pressed before any download started.
                        if (request[0] != null) {
                            request[0].cancel();
                        }
                    }
                });
        builder.create().show();
    }

    private static Callback.Cancelable download(final Activity activity, final UpdateDialog.Builder builder, final View updateBtn, String url) {
        RequestParams params = new RequestParams(url);
        File dir = SDCardUtils.getFileDirectory(activity, Environment.DIRECTORY_DOWNLOADS);
        // The file name is the part of the Url after its last slash, so a Url ending in /app.apk
        // saves as app.apk; with no slash, lastIndexOf gives -1 and the whole string is used.
        params.setSaveFilePath(new File(dir, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath());
        return x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                builder.updateMessage("正在下载：0%");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is not positive when the length is unknown, and skipping it avoids a
                // division by zero; the sums are in long, so 3,000,000 of 12,000,000 gives
                // 300,000,000 / 12,000,000 = 25%.
                if (total > 0) {
                    builder.updateMessage("正在下载：" + current * 100 / total + "%");
                }
            }

            @Override
            public void onSuccess(File file) {
                // Closes the dialog before the installer is opened.
                builder.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The message changes in place and the button comes back, so pressing 更新 again
                // retries the same Url.
                builder.updateMessage("下载失败，请重试");
                updateBtn.setEnabled(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
