/*
 * Shows the courses of one year, grouped by course type, in an expandable list, with a rich-text
 * header and a footer holding the exam and pass controls. The fragment base class calls
 * loadLayout, findView, regListener and loadData; loadData resolves the user, year and union
 * values from the launching intent or from the saved user, then getCourseList posts them and fills
 * the list when the response arrives. Those same three values are forwarded to the chapter and
 * exam-instruction screens, so all screens query the same user, year and union.
 */
package com.jalnetia.xheducation.fragment;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.activity.CourseChapterAct;
import com.jalnetia.xheducation.activity.ExamInstructionsAct;
import com.jalnetia.xheducation.activity.YearCoursesAct;
import com.jalnetia.xheducation.adapter.CourseAdapter;
import com.jalnetia.xheducation.base.BaseFrag;
import com.jalnetia.xheducation.bean.CourseListBean;
import com.jalnetia.xheducation.bean.UserShareBean;
import com.jalnetia.xheducation.utils.EncryptUtil;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also the click handler for the back button, the exam button and the load-failure layout, all
 * dispatched by view id in onClick.
 */
public class CourseListFrag extends BaseFrag implements View.OnClickListener {
    private final String TAG = "CourseListFrag";
    private TextView titleTV;
    private ImageButton backBtn;
    /**
     * These three are strings because they are sent both as request parameters and as intent
     * extras; UnionID is converted from an int extra.
     */
    private String UserID;
    private String YearNum;
    private String UnionID;

    private TextView header;
    private TextView passscoreTV;
    private ExpandableListView courseExpand;
    private Button intoexamBtn;
    private Button passBtn;
    private LoadingLayout loadingLayout;
    private CourseAdapter mAdapter;
    /**
     * groupArray and childArray are parallel: index i holds a course-type name and that type's
     * courses, and the child click handler reads childArray by the same group and child positions
     * the adapter shows.
     */
    private List<String> groupArray;
    private List<List<CourseListBean.CourseTypeListEntity.CourseListEntity>> childArray;
    /**
     * Set only in loadData, so getInstance returns null until the first load has run.
     */
    private static CourseListFrag mCourseListFrag;

    public static CourseListFrag getInstance() {
        return mCourseListFrag;
    }

    @Override
    protected int loadLayout() {
        return R.layout.frag_courselist;
    }

    @Override
    protected void findView(View view) {
        // The title is built from the stored year, not from the YearNum extra read later in
        // loadData.
        titleTV = view.findViewById(R.id.tv_titlebar_title);
        titleTV.setText(ShareUtil.getYearNum() + "年课程");
        backBtn = view.findViewById(R.id.ib_titlebar_left);
        view.findViewById(R.id.ib_titlebar_right).setVisibility(View.INVISIBLE);//隐藏右侧图标

        courseExpand = view.findViewById(R.id.expand_course);
        courseExpand.setGroupIndicator(null);//设置去掉indicator

        // The header and footer are inflated against the list without attaching, then added as
        // list header and footer so they scroll with the courses.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //添加课程列表头部
        header = (TextView) inflater.inflate(R.layout.header_courselist, courseExpand, false);
        courseExpand.addHeaderView(header);
        //添加课程列表尾部
        View footer = inflater.inflate(R.layout.footer_courselist, courseExpand, false);
        intoexamBtn = footer.findViewById(R.id.btn_courselist_intoexam);
        passscoreTV = footer.findViewById(R.id.tv_course_passscore);
        passBtn = footer.findViewById(R.id.btn_courselist_exampass);
        courseExpand.addFooterView(footer);
        //设置加载失败的提示布局
        loadingLayout = view.findViewById(R.id.lol_courselist_loadfail);

    }

    @Override
    protected void regListener() {
        intoexamBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);

        // Opens the chapter screen for the tapped course; returning false leaves the click
        // unconsumed.
        courseExpand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String CourseID = childArray.get(groupPosition).get(childPosition).getCourseID() + "";
                Intent intent = new Intent(getActivity(), CourseChapterAct.class);
                intent.putExtra("UserID", UserID);
                intent.putExtra("YearNum", YearNum);
                intent.putExtra("UnionID", UnionID);
                intent.putExtra("CourseID", CourseID);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    protected void loadData() {
        mCourseListFrag = this;
        Intent intent = getActivity().getIntent();
        UserID = intent.getStringExtra("UserID");
        YearNum = intent.getStringExtra("YearNum");
        // A missing UnionID extra defaults to 1, which the fallback below treats like a missing
        // value.
        UnionID = intent.getIntExtra("UnionID", 1) + "";
        // The exam button is hidden when the user's IsExamTest is "0" or the exam test type is
        // anything other than "1".
        if (TextUtils.equals("0", ShareUtil.getCurrentUser().getIsExamTest())
                || !TextUtils.equals("1", ShareUtil.getCurrentUser().getExamTestType())) {//判断是否显示考试按钮
            intoexamBtn.setVisibility(View.GONE);
        }
        // If any value is missing, or UnionID is "1", all three are replaced together from the
        // saved user, so values from the intent and from storage are never mixed.
        if (TextUtils.isEmpty(UserID) || TextUtils.isEmpty(YearNum) || TextUtils.equals(UnionID, "1")) {
            UserShareBean userShareBean = ShareUtil.getCurrentUser();
            UserID = userShareBean.getS_ID();
            UnionID = userShareBean.getUnionID() + "";
            YearNum = ShareUtil.getYearNum();

        }
        getCourseList();

    }

    /**
     * 获取课程数据列表
     */

    public void getCourseList() {
        // Without a network the failure message is shown and no request is made; tapping the
        // layout retries through onClick.
        if (!NetUtils.CheckNetwork(mContext)) {
            loadingLayout.setLoadFail("没有网络,请联网后点击重新加载");
            return;
        }
        final RequestParams params = new RequestParams("http://api.courses.example/YearCourses.asmx/GetYearUnionCoursesScores");
        params.addParameter("UserID", UserID);
        params.addParameter("YearNum", YearNum);
        params.addParameter("UnionID", UnionID);
        // The key parameter is an MD5 hash of a fixed string, sent with every request.
        params.addParameter("Key", MD5Utils.encode("KEY_PLACEHOLDER"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Both lists are rebuilt on each response, so a retry replaces the earlier groups
                // instead of appending to them.
                groupArray = new ArrayList<String>();
                childArray = new ArrayList<List<CourseListBean.CourseTypeListEntity.CourseListEntity>>();
                JsonParser parser = new JsonParser();
                JsonObject responseObj = parser.parse(response).getAsJsonObject();
                // Code "0" marks success; any other code shows the server's Msg text in the
                // failure layout.
                if (TextUtils.equals(responseObj.get("Code").getAsString(), "0")) {
                    Gson gson = new Gson();
                    CourseListBean courseListBean = gson.fromJson(responseObj.get("Data").getAsJsonObject(), CourseListBean.class);

                    // For example, two course types yield two group names and two child lists, at
                    // indexes 0 and 1.
                    List<CourseListBean.CourseTypeListEntity> courseTypeList = courseListBean.getCourseTypeList();
                    for (int i = 0; i < courseTypeList.size(); i++) {
                        String courseTypeName = courseTypeList.get(i).getCourseTypeName();
                        groupArray.add(courseTypeName);
                        List<CourseListBean.CourseTypeListEntity.CourseListEntity> courseList = courseTypeList.get(i).getCourseList();
                        childArray.add(courseList);
                    }
                    String yearInfo = courseListBean.getYearInfo();
                    // The year text arrives Base64-encoded; it is decoded, then rendered as HTML
                    // in the list header.
                    String info = EncryptUtil.decryptBASE64(yearInfo);

                    header.setText(Html.fromHtml(info));
                    // A new adapter is created per response rather than updating the existing one.
                    mAdapter = new CourseAdapter(getActivity(), groupArray, childArray);
                    courseExpand.setAdapter(mAdapter);
                    loadingLayout.setVisibility(View.GONE);
                    //根据是否允许参考开放进入考试按钮
                    if (!TextUtils.equals(ShareUtil.getExamTestType(), "1")) {
                        // This second visibility check uses the stored exam test type, so the
                        // button can be hidden here even if loadData left it visible.
                        intoexamBtn.setVisibility(View.GONE);
                    }
                    //根据canTest判断按钮是否可点击
                    if (courseListBean.getCanTest() == 1) {
                        // The button is only ever enabled here; when CanTest is not 1 it keeps
                        // whatever state the layout gives it.
                        intoexamBtn.setEnabled(true);
                    }
                    //根据CyearCompleted判断是否有合格按钮或考试合格按钮的显示
                    if (courseListBean.getCyearCompleted() == 1) {
                        // A completed year turns the pass button into a "passed this year" marker
                        // and removes the exam button.
                        passBtn.setEnabled(true);
                        passBtn.setText("本年度已通过");
                        String PassScore = courseListBean.getPassScore();
                        // A pass score of "0" is treated as no score, leaving the score text
                        // unchanged.
                        if (!TextUtils.equals(PassScore, "0")) {
                            passscoreTV.setText("您的通过分数：" + PassScore);
                        }
                        intoexamBtn.setVisibility(View.GONE);
                    }
                } else {
                    String msg = responseObj.get("Msg").getAsString();
                    loadingLayout.setLoadFail(msg);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure shows the generic failure layout and makes it visible again.
                Log.i("fy", "onError: " + ex.toString());
                loadingLayout.setLoadFail();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_titlebar_left:
                // Back starts the year list screen instead of finishing this one.
                startActivity(new Intent(getContext(), YearCoursesAct.class));
                break;
            case R.id.btn_courselist_intoexam:
                Intent intent = new Intent(getActivity(), ExamInstructionsAct.class);
                intent.putExtra("UserID", UserID);
                intent.putExtra("YearNum", YearNum);
                intent.putExtra("UnionID", UnionID);
                startActivity(intent);
                break;
            case R.id.lol_courselist_loadfail:
                // The loading layout is reset before the request is retried.
                loadingLayout.init();
                getCourseList();
                break;
        }
    }
}
