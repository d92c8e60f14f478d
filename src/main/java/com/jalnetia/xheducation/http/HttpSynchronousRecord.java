/*
 * Posts one lesson result to the server as form parameters, each request carrying a Key field. The
 * two-argument form leaves every outcome to the caller's callback. The one-argument form sends a
 * copy of the entity and, when the post fails or is cancelled, writes that copy into the app
 * database through saveOrUpdate, so the result is kept locally.
 */
package com.jalnetia.xheducation.http;

import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.LessionResultsEntity;
import com.jalnetia.xheducation.utils.MD5Utils;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends a lesson result; the one-argument form keeps a row that could not be sent in the database.
 */
public class HttpSynchronousRecord {

    public static void synchronousRecord(LessionResultsEntity entity, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams("http://api.edu-service.example/InsertExameResult.asmx/InsertLessionResult");
        params.addParameter("L_ID", entity.getL_ID());
        params.addParameter("UserID", entity.getUserID());
        params.addParameter("Result", entity.getResult());
        params.addParameter("L_time", entity.getL_time());
        params.addParameter("EndTime", entity.getEndTime());
        // Key is the MD5 hex digest of a fixed string, so it is the same on every call.
        params.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));
        // post returns at once; the callback runs later, when the request ends.
        x.http().post(params, callback);
    }

    public static void synchronousRecord(LessionResultsEntity entity) {
        // A copy: callers change and send the same entity again right away.
        final LessionResultsEntity row = new LessionResultsEntity(entity.getL_ID(), entity.getUserID(),
                entity.getResult(), entity.getL_time(), entity.getEndTime());
        // Success needs no action; only an error or a cancellation leaves a row behind.
        synchronousRecord(row, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                keep(row);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                keep(row);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void keep(LessionResultsEntity row) {
        try {
            // saveOrUpdate updates an existing row with the same key instead of inserting a
            // duplicate.
            MApplication.getDB().saveOrUpdate(row);
        } catch (DbException e) {
            // A database error is only printed, so in that case the result is neither sent nor
            // stored.
            e.printStackTrace();
        }
    }
}
