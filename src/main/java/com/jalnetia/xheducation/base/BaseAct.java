/*
 * Base for the app's screens. onCreate registers the activity with MApplication, sets the layout
 * from loadLayout and then calls findView, regListener and loadData in that order, so views exist
 * before listeners and data. One progress dialog is created lazily and shared by the show, text,
 * fail and dismiss helpers; onDestroy dismisses it and unregisters the activity.
 */
package com.jalnetia.xheducation.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalnetia.xheducation.view.MProgressDialog;

/**
 * Screens fill in the four steps; the progress/fail dialog is shared.
 */
public abstract class BaseAct extends FragmentActivity {

    protected Context mContext;
    private MProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MApplication.getInstance().addActivity(this);
        setContentView(loadLayout());
        // Set after setContentView but before findView, so subclasses can use mContext from
        // findView on.
        mContext = this;
        findView();
        regListener();
        loadData();
    }

    protected abstract int loadLayout();

    protected abstract void findView();

    protected abstract void regListener();

    protected abstract void loadData();

    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new MProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.showProgress();
    }

    protected void setProgressDialogText(String text) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Setting text first shows the dialog if it is not up.
            showProgressDialog();
        }
        progressDialog.setText(text);
    }

    protected void removeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showLoadFailDialog(String text) {
        setProgressDialogText(text);
        // setProgressDialogText has shown the dialog by now, so it exists when failed is called.
        progressDialog.failed();
    }

    protected void delayedDismiss() {
        if (progressDialog != null) {
            progressDialog.delayedDismiss();
        }
    }

    @Override
    protected void onDestroy() {
        removeProgressDialog();
        MApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
