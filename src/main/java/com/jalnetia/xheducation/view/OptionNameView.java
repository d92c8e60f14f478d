/*
 * Shows an option letter badge that implements Checkable by swapping its background drawable and
 * its text colour between green and white.
 */
package com.jalnetia.xheducation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.jalnetia.xheducation.R;

/**
 * 选项编码（A,B,C等）
 */
public class OptionNameView extends TextView implements Checkable {
	private boolean mChecked;

	public OptionNameView(Context context) {
		this(context,null);
	}

	public OptionNameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackgroundResource(R.drawable.share_optionname);
		setTextColor(getResources().getColor(R.color.green));
		// The unit is scaled pixels, the TextView default.
		setTextSize(22);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;

		// Only the look changes; no listener is notified.
		setBackgroundResource(checked?R.drawable.share_optionname_selected:R.drawable.share_optionname);
		setTextColor(checked?getResources().getColor(R.color.white):getResources().getColor(R.color.green));
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
