/*
 * Shows the exam instructions for one course and lets the user go on to the exam paper. loadData
 * reads the user, year, union and course IDs from the launching intent, falling back to stored
 * values, and then getExamInstructions posts them with a hashed key to the exam service. A
 * successful reply fills the candidate line and the instructions text and hides the loading
 * layout. Any other reply puts the layout into its failure state. Starting the exam hands only the
 * course ID to CourseExamPaperAct and closes this screen.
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
 */
public class CourseExameAct extends BaseAct implements View.OnClickListener {

    private LoadingLayout loadingLayout;
    private TextView examinstructionsTV;
    private ImageButton leftIB;
    private Button startExamBtn;
    private TextView titleTV;
    /**
     * These request fields are filled in loadData before the request goes out; CourseID is also
     * passed on when the exam starts.
     */
    private String UserID;
    private String YearNum;
    private String UnionID;
    private String CourseID;
    private TextView userinfoTV;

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
        CourseID = intent.getStringExtra("CourseID");
        // If any one of the three IDs is empty, all three are replaced together from ShareUtil, so
        // the request never mixes intent values with stored ones. CourseID has no fallback.
        if(TextUtils.isEmpty(UserID) || TextUtils.isEmpty(YearNum) ||TextUtils.isEmpty(UnionID)){
            UserID = ShareUtil.getS_Id();
            YearNum = ShareUtil.getYearNum();
            // Appending an empty string turns whatever getUnionID returns into its text form for
            // the request parameter.
            UnionID = ShareUtil.getUnionID()+"";
        }
        getExamInstructions();
    }

    private void getExamInstructions() {
        // With no network no request is made, and the failure message asks the user to reconnect
        // and tap to reload.
        if (!NetUtils.CheckNetwork(mContext)) {
            loadingLayout.setLoadFail("没有网络,请联网后点击重新加载");
        } else {
            RequestParams params = new RequestParams("http://api.edu-platform.example/ExamePaperInfo.asmx/CourseExamePaper");
            params.addParameter("UserID", UserID);
            params.addParameter("YearNum", YearNum);
            params.addParameter("UnionID", UnionID);
            params.addParameter("CourseID", CourseID);

            // The Key parameter is the MD5 encoding of a fixed string, so it is the same on every
            // request.
            String key = MD5Utils.encode("KEY_SALT_PLACEHOLDER");
            params.addParameter("Key", key);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JsonObject jsonResult = new JsonParser().parse(result).getAsJsonObject();
                    String code = jsonResult.get("Code").getAsString();
                    String msg = jsonResult.get("Msg").getAsString();
                    // Code "0" marks success, and Data then holds Base64 text that decodes to HTML
                    // for Html.fromHtml. Any other code shows the server's Msg in the loading
                    // layout.
                    if (TextUtils.equals(code, "0")) {
                        String data = jsonResult.get("Data").getAsString();
                        String instructions = EncryptUtil.decryptBASE64(data);
                        // UserName and IdCard are read from the top level of the reply, next to
                        // Code and Msg, and are joined with two tabs.
                        userinfoTV.setText("考生姓名："+jsonResult.get("UserName").getAsString()+"\t\t身份证号："+jsonResult.get("IdCard").getAsString());
                        examinstructionsTV.setText(Html.fromHtml(instructions));
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        loadingLayout.setLoadFail(msg);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or callback errors show the layout's default failure state with no
                    // server message.
                    loadingLayout.setLoadFail();
                }

                @Override
                public void onCancelled(CancelledException cex) {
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
            case R.id.ib_titlebar_left:
                this.onBackPressed();
                break;
            case R.id.btn_start_exam:
                Intent intent = new Intent(this, CourseExamPaperAct.class);
                intent.putExtra("CourseID",CourseID);
                startActivity(intent);
                // Finishing here means Back from the exam paper does not return to these
                // instructions.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
