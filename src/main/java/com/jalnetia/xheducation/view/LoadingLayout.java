/*
 * Shows a loading panel with a spinner, a retry icon and a status line, switching between a
 * loading state (init) and a failed state (setLoadFail). The layout's own enabled flag gates
 * clicks, so a caller's click listener fires only after a failure.
 */
package com.jalnetia.xheducation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.view.progressbar.CircularProgressView;

public class LoadingLayout extends LinearLayout {

	private CircularProgressView progressView;
	private ImageView retryIV;
	private TextView loadedstateTV;

	public LoadingLayout(Context context) {
		this(context,null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without attaching so the root can be added explicitly once the children are
		// found.
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_loading, this, false);
		progressView = view.findViewById(R.id.pv_loading);
        progressView.startAnimation();
		retryIV = view.findViewById(R.id.iv_loadfail);
		loadedstateTV = view.findViewById(R.id.tv_loadingtext);

		setBackgroundResource(R.color.grey);
		addView(view);
	}

	public void setLoadFail() {
		setLoadFail("加载失败,点击重新加载");
	}

	public void setLoadFail(String text) {
		progressView.setVisibility(GONE);
		retryIV.setVisibility(VISIBLE);
		// Re-enabling lets a tap on the layout act as the retry.
		setEnabled(true);
		setLoadText(text);
	}

	public void init() {
		retryIV.setVisibility(GONE);
		progressView.setVisibility(VISIBLE);
		setLoadText("正在加载...");
		setEnabled(false);
	}

	public void setLoadText(String text) {
		loadedstateTV.setText(text);
	}
}
