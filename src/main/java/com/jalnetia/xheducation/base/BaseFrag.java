/*
 * Base for the app's fragments. onCreateView inflates loadLayout, takes the host activity as
 * mContext and calls findView, regListener and loadData in that order before returning the view,
 * so loadData runs each time the view is created. The fail dialog is created on first use and
 * dismissed when the fragment is destroyed.
 */
package com.jalnetia.xheducation.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetia.xheducation.view.MProgressDialog;

public abstract class BaseFrag extends Fragment {

    protected Context mContext;
    private MProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(loadLayout(), container, false);
        // Read here, while the fragment is attached, so mContext is set before findView runs.
        mContext = getActivity();
        findView(view);
        regListener();
        loadData();
        return view;
    }

    protected abstract int loadLayout();

    protected abstract void findView(View view);

    protected abstract void regListener();

    protected abstract void loadData();

    protected void showLoadFailDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new MProgressDialog(mContext);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.failed();
        progressDialog.setText(text);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
