/*
 * Reuses the course exam result screen for the yearly exam. It rewrites the instruction text from
 * the Result extra, refreshes the course list after a pass, and sends the retry button to the
 * yearly exam instructions instead.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.fragment.CourseListFrag;

/**
 * 年度考试结果：同课程考试结果，重新考试时再次进入年度考试说明
 */
public class ExamResultAct extends CourseExamResultAct {

    @Override
    protected void loadData() {
        super.loadData();
        // Only the exact string "1" counts as a pass, so a missing or any other value shows the
        // fail text.
        boolean pass = "1".equals(getIntent().getStringExtra("Result"));
        ((TextView) findViewById(R.id.tv_examresult_instruction)).setText(pass ? "本年度限时考试已通过，恭喜！" : "本年度限时考试未通过，您可以进行以下操作！");
        //通过后刷新课程列表，显示本年度已通过
        if (pass && CourseListFrag.getInstance() != null) {
            CourseListFrag.getInstance().getCourseList();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_examresult_examagain) {
            startActivity(new Intent(this, ExamInstructionsAct.class));
            finish();
        } else {
            super.onClick(v);
        }
    }
}
