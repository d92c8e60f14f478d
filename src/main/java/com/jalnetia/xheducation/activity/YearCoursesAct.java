/*
 * Shows the logged-in user's course years in a grid and opens the main screen for the year the
 * user picks. loadData takes the user id and union id from the intent, or from ShareUtil when the
 * intent has no S_ID, and then calls initData to post the request. A successful reply fills years,
 * builds the grid adapter from it and hides the LoadingLayout. A failed or rejected request shows
 * a message in that layout, and tapping it sends the request again.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.YearCourseAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.YearCoursesBean;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class YearCoursesAct extends BaseAct implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gv_YearCoursesact;

    private LoadingLayout lol;
    private ImageButton backBtn;

    private String S_ID;
    private int UnionID;
    /**
     * Filled only by a successful reply; onItemClick indexes it by grid position, which matches
     * because the adapter is built from this same list.
     */
    private List<YearCoursesBean.CourseYearEntity> years;

    @Override
    protected int loadLayout() {
        return R.layout.activity_yearcoursesact;
    }

    @Override
    protected void findView() {
        gv_YearCoursesact = findViewById(R.id.gv_yearcourse);
        lol = findViewById(R.id.lol_year);
        findViewById(R.id.ib_titlebar_right).setVisibility(View.INVISIBLE);
        backBtn = findViewById(R.id.ib_titlebar_left);
        ((TextView)findViewById(R.id.tv_titlebar_title)).setText("学习中心");
    }

    @Override
    protected void regListener() {
        gv_YearCoursesact.setOnItemClickListener(this);
        lol.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        S_ID = getIntent().getStringExtra("S_ID");
        // The default 1 applies only when the extra is absent. If S_ID is missing, both values are
        // replaced from ShareUtil, so an intent's UnionID is used only together with its own S_ID.
        UnionID = getIntent().getIntExtra("UnionID", 1);
        if (S_ID == null) {
            S_ID = ShareUtil.getS_Id();
            UnionID = ShareUtil.getUnionID();
        }
        initData();
    }

    private void initData() {
        // With no network, no request is sent and the LoadingLayout asks the user to retry;
        // tapping it runs initData again through onClick.
        if (!NetUtils.CheckNetwork(mContext)) {
            lol.setLoadFail("没有网络,请联网后点击重新加载");
            return;
        }

        RequestParams requestParams=new RequestParams("http://api.yearcourse.example/YearCourses.asmx/GetYearCourses");
        requestParams.addParameter("UserID",S_ID);
        requestParams.addParameter("UnionID",UnionID);
        // The Key parameter is the MD5Utils encoding of a constant string, sent with every
        // request.
        requestParams.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The reply is read as a JSON object with Code, Msg and Data members; Code is
                // compared as a string.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                String code = jsonObject.get("Code").getAsString();
                String msg = jsonObject.get("Msg").getAsString();
                // Only Code "0" parses Data into the bean; any other code shows the server's Msg
                // in the LoadingLayout instead.
                if (TextUtils.equals(code, "0")) {
                    Gson gson = new Gson();
                    YearCoursesBean yearCoursesBean = gson.fromJson(jsonObject.get("Data").getAsJsonObject(), YearCoursesBean.class);
                    years = yearCoursesBean.getCourseYear();
                    gv_YearCoursesact.setAdapter(new YearCourseAdapter(years));
                    // Hiding the loading layout uncovers the grid that now has its adapter.
                    lol.setVisibility(View.GONE);
                }else {
                    lol.setLoadFail(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures show the layout's default failure text, and it stays clickable
                // for a retry.
                lol.setLoadFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen year's name and number go to MainAct as extras with the user and union ids.
        // The year number and course id are also saved in ShareUtil; ChapterAdapter, for one,
        // reads the year number from there.
        Intent intent = new Intent(this, MainAct.class);
        intent.putExtra("YearName", years.get(position).getYearName());
        intent.putExtra("YearNum", years.get(position).getYearNum());
        intent.putExtra("UserID", S_ID);
        intent.putExtra("UnionID", UnionID);
        ShareUtil.setYearNum(years.get(position).getYearNum());
        ShareUtil.setCourseId(years.get(position).getYearCourseId());
        // Any MainAct still referenced by its static instance is finished first, so the new one
        // opened for this year does not sit on top of an old one.
        if (MainAct.instance != null) {
            MainAct.instance.finish();
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lol_year:
                initData();
                break;
            case R.id.ib_titlebar_left:
                // Back opens the union selection screen explicitly and closes this one, instead of
                // returning through the back stack.
                startActivity(new Intent(this,UnionselectionAct.class));
                finish();
                break;
        }
    }
}
