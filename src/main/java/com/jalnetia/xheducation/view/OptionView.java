/*
 * Lays out one answer row: a fixed square badge holding the option letter, followed by the option
 * text, in a horizontal LinearLayout. The checked state recolours both children, and pressing the
 * row drives that state directly.
 */
package com.jalnetia.xheducation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetia.xheducation.R;

public class OptionView extends LinearLayout implements Checkable {

	private TextView optionNameTV;
	private TextView optionValueTV;

	private ViewGroup.LayoutParams optionNameLP;

	private boolean mChecked;

	public OptionView(Context context) {
		this(context,null);
	}

	public OptionView(Context context, AttributeSet attrs) {
		super(context,attrs);

		// The children are built in code; their initial texts stay until setOptionName and
		// setOptionValue replace them.
		optionNameTV = new TextView(context);
		optionNameTV.setTextColor(getResources().getColor(R.color.block));
		optionNameTV.setGravity(Gravity.CENTER);
		optionNameTV.setText("A");
		optionNameTV.setBackgroundResource(R.drawable.share_optionname);

		optionValueTV = new TextView(context);
		optionValueTV.setGravity(Gravity.CENTER_VERTICAL);
		optionValueTV.setTextColor(getResources().getColor(R.color.block));
		optionValueTV.setText("选项");

		setBackgroundResource(R.color.grey);
		setGravity(Gravity.CENTER_VERTICAL);

		// Raw pixels, not dp, so the badge is 60 by 60 px at every density.
		optionNameLP = new ViewGroup.LayoutParams(60, 60);
		addView(optionNameTV, optionNameLP);

		optionValueTV.setPadding(15, 0, 0, 0);
		addView(optionValueTV);
	}

	public void setOptionName(String optionName) {
		optionNameTV.setText(optionName);
	}

	public String getOptionName() {
		return optionNameTV.getText().toString();
	}

	public void setOptionValue(String optionValue) {
		optionValueTV.setText(optionValue);
	}

	public String getOptionValue() {
		return optionValueTV.getText().toString();
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		optionNameTV.setBackgroundResource(checked?R.drawable.share_optionname_selected:R.drawable.share_optionname);
		optionNameTV.setTextColor(checked?getResources().getColor(R.color.white):getResources().getColor(R.color.block));
		// Checked shows a white letter on the selected badge and green text; unchecked returns
		// both to R.color.block.
		optionValueTV.setTextColor(checked?getResources().getColor(R.color.green):getResources().getColor(R.color.block));
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {

		// Runs on each pressed-state change instead of passing it to the children, so the row is
		// checked while pressed and unchecked as soon as the press ends.
		setChecked(pressed);
	}
}
