/*
 * Sets up app-wide state at start: the static instance, xUtils, the database config that getDB
 * opens, and a connectivity receiver when the saved Wi-Fi-only switch is on. Screens add and
 * remove themselves from the activity list, and exit finishes every one still listed. The receiver
 * stops all downloads whenever the active network is connected but not Wi-Fi.
 */
package com.jalnetia.xheducation.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Keeps the open activities, the database config and the Wi-Fi-only download switch's receiver.
 */
public class MApplication extends Application {

    private static MApplication instance;
    private static DbManager.DaoConfig daoConfig;
    private List<Activity> activities = new ArrayList<>();
    private BroadcastReceiver netReceiver;

    public static MApplication getInstance() {
        return instance;
    }

    public static DbManager getDB() {
        // Each call asks xUtils for the manager of the same config, so onCreate must have run
        // first.
        return x.getDb(daoConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        daoConfig = new DbManager.DaoConfig().setDbName("xheducation.db").setDbVersion(1);
        if (ShareUtil.getNETChanger()) {
            registerNETChanger();
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Loops over a copy, so the list can change while activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public void registerNETChanger() {
        if (netReceiver != null) {
            // Returns early when already registered, so repeated calls leave a single receiver.
            return;
        }
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Nothing happens with no active connection or on Wi-Fi; any other connected type,
                // such as mobile data, pauses all tasks.
                if (info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI) {
                    DLManager.getInstance().stopAllTask();
                    SystemInfo.toast("当前为非WiFi网络，已暂停全部下载");
                }
            }
        };
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNETChanger() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            // Cleared so a later registerNETChanger registers a new receiver.
            netReceiver = null;
        }
    }
}
