/*
 * Shows the exam rules before the exam starts. The user, year and union IDs come from the
 * launching Intent, or from ShareUtil when any of them is missing. They are posted with a hashed
 * key. A Code of "0" fills in the decoded HTML rules and the candidate's name and ID card number,
 * then hides the loading layout. Any other result, or no network, leaves the loading layout up
 * with a failure message. The start button opens ExamPaperAct and closes this screen.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.utils.EncryptUtil;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 考试说明
 *
 */
public class ExamInstructionsAct extends BaseAct implements View.OnClickListener {

	private final String TAG = "ExamInstructionsAct";
	private TextView titleTV, examinstructionsTV, userinfoTV;
	private ImageButton leftIB;
	private String UserID, YearNum, UnionID;
	/**
	 * Covers the content until the rules load; on failure it shows the message instead.
	 */
	private LoadingLayout loadingLayout;
	private Button startExamBtn;

	@Override
	protected int loadLayout() {

		return R.layout.activity_examinstructions;
	}

	@Override
	protected void findView() {

		loadingLayout = findViewById(R.id.lol_examinstr);
		examinstructionsTV = findViewById(R.id.tv_examins_instruction);
		titleTV = findViewById(R.id.tv_titlebar_title);
		titleTV.setText("会计人员继续教育网络培训平台");
		leftIB = findViewById(R.id.ib_titlebar_left);
		userinfoTV = findViewById(R.id.tv_examinstr_userinfo);
		startExamBtn = findViewById(R.id.btn_start_exam);
	}

	@Override
	protected void regListener() {
		leftIB.setOnClickListener(this);
		startExamBtn.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		Intent intent = getIntent();
		UserID = intent.getStringExtra("UserID");
		YearNum = intent.getStringExtra("YearNum");
		UnionID = intent.getStringExtra("UnionID");
		// If any one value is missing, all three are replaced together, so the request never mixes
		// Intent values with stored ones.
		if (TextUtils.isEmpty(UserID) || TextUtils.isEmpty(YearNum) || TextUtils.isEmpty(UnionID)) {
			UserID = ShareUtil.getS_Id();
			YearNum = ShareUtil.getYearNum();
			// The string concatenation turns whatever ShareUtil returns into the String the
			// request parameter needs.
			UnionID = "" + ShareUtil.getUnionID();
		}
		getExamInstructions();
	}

	private void getExamInstructions() {
		// With no network, no request is made; only the failure text is shown.
		if (!NetUtils.CheckNetwork(mContext)) {
			loadingLayout.setLoadFail("没有网络,请联网后点击重新加载");
		} else {
			RequestParams params = new RequestParams("http://api.kj-service.example/ExamePaperInfo.asmx/YearExamePaper");
			params.addParameter("UserID", UserID);
			params.addParameter("YearNum", YearNum);
			params.addParameter("UnionID", UnionID);
			params.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));

			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					JsonObject jsonResult = new JsonParser().parse(result).getAsJsonObject();
					// The reply must be a JSON object with Code and Msg; a missing field makes
					// get(...) return null and the call fail.
					String code = jsonResult.get("Code").getAsString();
					String msg = jsonResult.get("Msg").getAsString();
					if (TextUtils.equals(code, "0")) {
						String data = jsonResult.get("Data").getAsString();
						// Data holds the rules encoded by the server; after decoding they are
						// rendered as HTML below.
						String instructions = EncryptUtil.decryptBASE64(data);
						userinfoTV.setText("考生姓名：" + jsonResult.get("UserName").getAsString() + "\t\t身份证号：" + jsonResult.get("IdCard").getAsString());
						examinstructionsTV.setText(Html.fromHtml(instructions));
						// The loading layout is hidden only on success, so the rules stay covered
						// until they are ready.
						loadingLayout.setVisibility(View.GONE);
					} else {
						loadingLayout.setLoadFail(msg);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					loadingLayout.setLoadFail();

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start_exam:
				startActivity(new Intent(this, ExamPaperAct.class));
				// Closing this screen means Back from the exam does not return to the rules.
				finish();
				break;
			case R.id.ib_titlebar_left:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
