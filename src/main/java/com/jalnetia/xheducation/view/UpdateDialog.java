package com.jalnetia.xheducation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetia.xheducation.R;

public class UpdateDialog extends Dialog {

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		/**
		 * Assigned in create(); updateMessage and cancel need create() to have run, and they act
		 * on the most recently created dialog.
		 */
		private UpdateDialog dialog;
		private TextView tv_message;

		/**
		 * Fields are only read in create(), so setters called afterwards do not change a dialog
		 * already built, apart from updateMessage.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog tilte from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public UpdateDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new UpdateDialog(context, R.style.UpdateDialog);
			View layout = inflater.inflate(R.layout.view_alert_update, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			

			if (!TextUtils.isEmpty(title)) {
				((TextView) layout.findViewById(R.id.tv_updatedialog_titile)).setText(title);
			}
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btn_updatedialog_positive)).setText(positiveButtonText);
				// With no listener the button shows but does nothing when clicked; the positive
				// button never closes the dialog itself, so its listener has to.
				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.btn_updatedialog_positive).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.btn_updatedialog_positive).setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.btn_updatedialog_negative)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.btn_updatedialog_negative).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            // Runs after the listener, so the negative button always cancels the
                            // dialog when a listener is set.
                            dialog.cancel();
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.btn_updatedialog_negative).setVisibility(View.GONE);
			}
			// set the content message
			tv_message = layout.findViewById(R.id.tv_updatedialog_content);
			// A null message keeps the layout's own text, as an empty title does above.
			if (message != null) {
				tv_message.setText(message);
			}

			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);
			// Back and outside touches are ignored, so the buttons or Builder.cancel() must close
			// it.
			dialog.setCancelable(false);
			return dialog;
		}

		public void updateMessage(String message){
			tv_message.setText(message);
		}

        public void cancel(){
            dialog.cancel();
        }
	}

	protected UpdateDialog(Context context) {
		super(context);
	}

	protected UpdateDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
