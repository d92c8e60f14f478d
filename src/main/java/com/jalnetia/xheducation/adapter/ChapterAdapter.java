/*
 * Lists course chapters with their name, credit count and a circular progress view. A chapter
 * whose L_Result is 1 gets a progress value of 101. Any other chapter gets the progress stored in
 * the local ProgressBean table for its media URL, the user, the union and the year, or 0 when no
 * row is found or the query fails.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.bean.ProgressBean;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.progressbar.CircleView;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class ChapterAdapter extends CommonAdapter<ChapterBean.CourseChapterListEntity> {
    private DbManager db;
    private int mediaType;
    private String userID;
    private String YearNum;
    private int UnionID;

    /**
     * The user id, year number and union id are read from ShareUtil once here; later changes in
     * ShareUtil do not reach an adapter that already exists.
     */
    public ChapterAdapter(Context context, List<ChapterBean.CourseChapterListEntity> data, int layoutId,int mediaType) {
        super(context, data, layoutId);
        db = MApplication.getDB();
        this.mediaType=mediaType;
        userID=ShareUtil.getS_Id();
        YearNum=ShareUtil.getYearNum();
        UnionID=ShareUtil.getUnionID();
    }

    @Override
    public void convert(ViewHolder holder, ChapterBean.CourseChapterListEntity courseChapterListEntity, int position) {
        holder.setText(R.id.tv_coursechapter, courseChapterListEntity.getL_Name());
        holder.setText(R.id.tv_coursechapter_score, courseChapterListEntity.getL_Count() + "学分");
        CircleView lprogress = holder.getView(R.id.cv_lprogress);
        if(courseChapterListEntity.getL_Result()==1){
            lprogress.setProgress(101);
        }else{
            try {
                String url;
                // mediaType 0 uses the video path as the lookup key; any other value uses
                // Auto_Path.
                if(mediaType==0){
                    url = courseChapterListEntity.getVideo_Path();
                }else{
                    url=courseChapterListEntity.getAuto_Path();
                }
                // The row must match on all four columns, and the first match is used.
                ProgressBean progressBean = db.selector(ProgressBean.class).where("url","=",url).and("S_ID","=",userID).and("UnionID","=",UnionID).and("YearNum","=",YearNum).findFirst();
                if(progressBean!=null) {
                    lprogress.setProgress(progressBean.getProgress());
                }else{
                    lprogress.setProgress(0);
                }
            } catch (DbException e) {
                e.printStackTrace();
                lprogress.setProgress(0);
            }
        }
    }
}
