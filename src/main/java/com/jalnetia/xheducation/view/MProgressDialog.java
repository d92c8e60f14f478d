/*
 * Shows a borderless progress dialog whose spinner starts in onCreate, with an optional message, a
 * failed state that hides the spinner and allows cancelling, and a timed dismiss. Views are looked
 * up in onCreate, so failed, showProgress, setText and setLocation need the dialog shown first.
 */
package com.jalnetia.xheducation.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.view.progressbar.CircularProgressView;

public class MProgressDialog extends ProgressDialog {

	private CircularProgressView progressView;
	private TextView textView;

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			MProgressDialog.this.dismiss();
		}
	};
	private Context mContext;

    public MProgressDialog(Context context) {
		super(context, R.style.progress_dialog);

        mContext = context;
		// Touches outside pass to the windows behind and the window never takes focus; the zero
		// width and height are replaced by the wrap-content layout set below.
		WindowManager.LayoutParams attr = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT);
		attr.type = WindowManager.LayoutParams.TYPE_TOAST;
		attr.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		attr.gravity = Gravity.CENTER;
		attr.alpha = 1.0f;

		attr.width = 0;
		attr.height = 0;
		attr.dimAmount = 1f;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setAttributes(attr);

		Window window = getWindow();
		// The mask covers both flags, so fullscreen is set and force-not-fullscreen cleared in one
		// call.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Skips the window setup of the other constructor; only the given theme applies.
     */
    public MProgressDialog(Context context, int theme) {
		super(context, theme);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.view_dialog);
		progressView = findViewById(R.id.progress_view);
        progressView.startAnimation();
		textView = findViewById(R.id.id_tv_loadingmsg);
		textView.setVisibility(View.GONE);
		setCancelable(false);
    }

	public void failed(){
		setCancelable(true);
		progressView.setVisibility(View.GONE);
	}

	public void delayedDismiss(){
		// The Handler binds to the calling thread's looper, so call this from such a thread; the
		// dialog closes 2.5 seconds later.
		new Handler().postDelayed(runnable, 2500);
	}

	public void showProgress(){
		progressView.setVisibility(View.VISIBLE);
		setCancelable(false);
	}

	public void setText(String msg) {
		textView.setText(msg);
		textView.setVisibility(View.VISIBLE);
	}

    public void setLocation(int mGravity)   {
        int y = 0;
        DisplayMetrics dm = progressView.getResources().getDisplayMetrics();
        float density  = dm.density;

        // Only TOP gets an offset of 85 dp, e.g. 170 px at density 2; other gravities use y = 0.
        if(mGravity == Gravity.TOP)
            y = (int) (85*density);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = mGravity;
        params.y = y;

        getWindow().setAttributes(params);
	}
	@Override
	public void onBackPressed() {
		// Back always dismisses, even while setCancelable(false) is in force.
		dismiss();
	}
}
