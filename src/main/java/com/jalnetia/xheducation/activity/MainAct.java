/*
 * Hosts four fragment pages in a ViewPager with four text-view tabs. Tapping a tab moves the pager
 * to that tab's index, and each page change recolors the tabs so only the selected one shows the
 * highlight color. findView looks up the views, stores the activity in the static instance field
 * and builds the pager adapter. regListener wires the taps and page changes to views that exist
 * only after findView has run. loadData highlights the first tab as the starting state, and
 * releasing the back key twice within two seconds calls the application's exit.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.MainFragPagerAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.fragment.CourseListFrag;
import com.jalnetia.xheducation.fragment.DownLoadFrag;
import com.jalnetia.xheducation.fragment.LearningRecordFrag;
import com.jalnetia.xheducation.fragment.MeFrag;
import com.jalnetia.xheducation.utils.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class MainAct extends BaseAct implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private TextView courseMenuBtn,downLoadMenubtn, recordMenuBtn, meMenuBtn;
    /**
     * Static so other classes can switch pages without a reference to this activity; it holds the
     * pager of the last MainAct whose findView ran.
     */
    public static ViewPager viewPager;
    private List<Fragment> mFragments;

    /**
     * Time of the last back-key release that showed the exit prompt. Starting at 0 means the first
     * release always prompts.
     */
    private long touchTime = 0;
    private static final long EXIT_INTERVAL_TIME = 2000;
    /**
     * Set in findView to the most recently created activity and never cleared in this class.
     */
    public static MainAct instance = null;

    @Override
    protected int loadLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void findView() {
        instance = this;
        courseMenuBtn = findViewById(R.id.tv_main_course);
        downLoadMenubtn = findViewById(R.id.tv_main_download);
        recordMenuBtn = findViewById(R.id.tv_main_record);
        meMenuBtn = findViewById(R.id.tv_main_me);
        viewPager = findViewById(R.id.vp_main);
        // A limit of four keeps all four fragments alive beside the current one, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(4);

        initFragment();
    }

    @Override
    protected void regListener() {
        courseMenuBtn.setOnClickListener(this);
        downLoadMenubtn.setOnClickListener(this);
        recordMenuBtn.setOnClickListener(this);
        meMenuBtn.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void loadData() {
        courseMenuBtn.setBackgroundResource(R.color.bg_main_btn);
    }

    /**
     * The list order fixes the page indices that onClick and onPageSelected hard-code: 0 course
     * list, 1 downloads, 2 learning record, 3 me. Reordering the list means changing both
     * switches.
     */
    private void initFragment(){
        mFragments = new ArrayList<Fragment>();
        CourseListFrag courseListFrag = new CourseListFrag();
        DownLoadFrag downLoadFrag = new DownLoadFrag();
        LearningRecordFrag learningRecordFrag = new LearningRecordFrag();
        MeFrag meFrag = new MeFrag();
        mFragments.add(courseListFrag);
        mFragments.add(downLoadFrag);
        mFragments.add(learningRecordFrag);
        mFragments.add(meFrag);
        FragmentManager fm = getSupportFragmentManager();
        MainFragPagerAdapter adapter = new MainFragPagerAdapter(fm,mFragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * Puts every tab back to the unselected color so onPageSelected can then highlight exactly
     * one.
     */
    private void initBtnBg(){
        courseMenuBtn.setBackgroundResource(R.color.green);
        downLoadMenubtn.setBackgroundResource(R.color.green);
        recordMenuBtn.setBackgroundResource(R.color.green);
        meMenuBtn.setBackgroundResource(R.color.green);
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager; the tab highlight follows through onPageSelected when the page
        // actually changes.
        switch (v.getId()){
            case R.id.tv_main_course:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_main_download:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_main_record:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_main_me:
                viewPager.setCurrentItem(3);
                break;
            default:break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case resets all tabs first and then highlights the tab at the same index as the
        // page.
        switch (position){
            case 0:
                initBtnBg();
                courseMenuBtn.setBackgroundResource(R.color.bg_main_btn);
                break;
            case 1:
                initBtnBg();
                downLoadMenubtn.setBackgroundResource(R.color.bg_main_btn);
                break;
            case 2:
                initBtnBg();
                recordMenuBtn.setBackgroundResource(R.color.bg_main_btn);
                break;
            case 3:
                initBtnBg();
                meMenuBtn.setBackgroundResource(R.color.bg_main_btn);
                break;
            default:break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //按两次back，退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Example: a release at 10000 ms prompts and stores 10000; a release at 11500 differs
            // by 1500, under 2000, and exits; a release at 12500 would instead prompt again and
            // restart the window.
            long currentTime = System.currentTimeMillis();
            if (currentTime - touchTime >= EXIT_INTERVAL_TIME) {
                SystemInfo.toast("再按一次退出程序");
                touchTime = currentTime;
            } else {
                // mContext comes from BaseAct; its application context is cast to MApplication so
                // exit can be called.
                MApplication mApplication = (MApplication)mContext.getApplicationContext();
                mApplication.exit();
                return false;
            }
            return false;
        }
        // Non-back keys return true, which marks them as handled.
        return true;
    }
}
