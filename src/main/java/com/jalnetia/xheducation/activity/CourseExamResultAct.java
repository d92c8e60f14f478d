/*
 * Shows the outcome that CourseExamPaperAct passes in its Intent extras (Endtime, Score, Result,
 * CourseID). From here the user can go back to the list or, after a failed attempt, start the
 * course exam again.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.base.BaseAct;

public class CourseExamResultAct extends BaseAct implements View.OnClickListener{
    private TextView titleTV;
    private ImageButton leftIB;
    private Button backlistBtn;
    private Button againexamBtn;
    private TextView endTimeTV;
    private TextView instructionTV;
    private TextView scoreTV;
    private String CourseID;

    @Override
    protected int loadLayout() {
        return R.layout.activity_examresult;
    }

    @Override
    protected void findView() {
        titleTV = findViewById(R.id.tv_titlebar_title);
        titleTV.setText("考试结果");
        endTimeTV = findViewById(R.id.tv_examendtime);
        instructionTV = findViewById(R.id.tv_examresult_instruction);
        scoreTV = findViewById(R.id.tv_examscore);
        leftIB = findViewById(R.id.ib_titlebar_left);
        backlistBtn = findViewById(R.id.btn_examresult_backlist);
        againexamBtn = findViewById(R.id.btn_examresult_examagain);
    }

    @Override
    protected void regListener() {
        leftIB.setOnClickListener(this);
        backlistBtn.setOnClickListener(this);
        againexamBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        endTimeTV.setText("专项智能练习" + "\n" + "交卷时间：" + getIntent().getStringExtra("Endtime"));
        scoreTV.setText(getIntent().getStringExtra("Score"));
        CourseID = getIntent().getStringExtra("CourseID");
        // A Result of "1" is a pass, which removes the retake button; any other value leaves it
        // available.
        if (getIntent().getStringExtra("Result").equals("1")) {
            instructionTV.setText("本课程限时考试已通过，恭喜！");
            againexamBtn.setEnabled(false);
            againexamBtn.setVisibility(View.GONE);
        } else {
            instructionTV.setText("本课程限时考试未通过，您可以进行以下操作！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_titlebar_left:
                onBackPressed();
                break;
            // The title bar back button and the back-to-list button both go through onBackPressed.
            case R.id.btn_examresult_backlist:
                onBackPressed();
                break;
            case R.id.btn_examresult_examagain:
                // The retake passes the same CourseID on and finishes this screen, so back does
                // not return to the old result.
                Intent intent = new Intent(this,CourseExameAct.class);
                intent .putExtra("CourseID",CourseID);
                startActivity(intent);
                finish();
                break;
        }
    }
}
