/*
 * Logs a user in for the area chosen earlier. loadData reads LoginType and UnionID from the
 * starting intent. A tap on the one registered button checks the fields, posts the credentials as
 * JSON through xUtils and, when Code is "0", saves the returned user and opens the year selection.
 * The progress dialog is shown just before the post and removed in onFinished, so it closes after
 * success, error or cancellation alike.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.finalteam.toolsfinal.ManifestUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.LoginBean;
import com.jalnetia.xheducation.bean.UserShareBean;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.SystemInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录：所选地区（LoginType、UnionID）下用账号密码登录，成功后保存用户并进入年度选择
 */
public class LoginAct extends BaseAct implements View.OnClickListener {
    private EditText accountET, passwordET;
    private Button loginBtn;
    /**
     * Both default to 0 when the starting intent lacks them; both are sent in the request and
     * stored with the user.
     */
    private int LoginType, UnionID;

    @Override
    protected int loadLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void findView() {
        accountET = findViewById(R.id.et_login_account);
        passwordET = findViewById(R.id.et_login_password);
        loginBtn = findViewById(R.id.btn_login);
    }

    @Override
    protected void regListener() {
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        LoginType = getIntent().getIntExtra("LoginType", 0);
        UnionID = getIntent().getIntExtra("UnionID", 0);
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed but the password is taken as typed, so surrounding spaces stay
        // part of it.
        final String account = accountET.getText().toString().trim();
        final String password = passwordET.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            SystemInfo.toast("请输入账号和密码");
            return;
        }
        LoginBean loginBean = new LoginBean();
        loginBean.setPRM1(account);
        loginBean.setPRM2(password);
        // The key field carries the MD5 digest of a constant, the same on every request.
        loginBean.setKey(MD5Utils.encode("YOUR_API_KEY"));
        loginBean.setLoginType("" + LoginType);
        loginBean.setUnionId("" + UnionID);
        // The app's version name from the manifest goes along with the credentials.
        loginBean.setVersioNumber(ManifestUtils.getVersionName(mContext));
        RequestParams params = new RequestParams("http://api.edu-service.example/CheckUser.asmx/CheckUser_Login");
        // The whole bean travels as one form parameter holding its JSON.
        params.addParameter("JSONParameter", new Gson().toJson(loginBean));
        showProgressDialog();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                // Any Code other than "0" is a refusal: its Msg is shown and no user is saved.
                if (!TextUtils.equals(json.get("Code").getAsString(), "0")) {
                    SystemInfo.toast(json.get("Msg").getAsString());
                    return;
                }
                JsonObject data = json.get("Data").getAsJsonObject();
                UserShareBean user = new UserShareBean();
                user.setS_ID(data.get("S_ID").getAsString());
                user.setUserName(data.get("UserName").getAsString());
                // The stored password is the typed one, kept from the field rather than read from
                // the response.
                user.setPassWord(password);
                user.setIsExamTest(data.get("IsExamTest").getAsString());
                user.setIsLessonTest(data.get("IsLessonTest").getAsString());
                user.setExamTestType(data.get("ExamTestType").getAsString());
                user.setLoginType(LoginType);
                user.setUnionID(UnionID);
                ShareUtil.setCurrentUser(user);
                // The year screen gets S_ID and UnionID; finish is not called, so the login screen
                // stays on the back stack.
                Intent intent = new Intent(mContext, YearCoursesAct.class);
                intent.putExtra("S_ID", user.getS_ID());
                intent.putExtra("UnionID", UnionID);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SystemInfo.toast("登录失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs once the request ends, whatever the outcome, so it is the single place that
                // closes the dialog.
                removeProgressDialog();
            }
        });
    }
}
