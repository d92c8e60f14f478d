/*
 * Extends the chapter row binding for the video player. After the base binding, it overlays the
 * live progress reported through setCP and shows a downloaded mark when SDCardUtils finds a local
 * file for the course and chapter name.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.bean.ChapterBean;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.view.progressbar.CircleView;

import java.util.List;

/**
 * Chapter list of the video player: the video chapter row, the live progress of the playing row
 * (setCP) and a mark on chapters already downloaded.
 */
public class Mp4ChapterAdapter extends ChapterAdapter {
    private String CourseName;
    /**
     * Progress by row position; entries are never removed, so a row keeps the last value reported
     * for it.
     */
    private SparseIntArray cps = new SparseIntArray();

    public Mp4ChapterAdapter(Context context, List<ChapterBean.CourseChapterListEntity> data, int layoutId, String CourseName) {
        super(context, data, layoutId, 0);
        this.CourseName = CourseName;
    }

    //播放中的课程进度
    public void setCP(int position, int progress) {
        cps.put(position, progress);
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, ChapterBean.CourseChapterListEntity entity, int position) {
        super.convert(holder, entity, position);
        // Live progress is drawn only for chapters whose L_Result is not 1 and that have a stored
        // value; other rows keep what the base binding set.
        if (entity.getL_Result() != 1 && cps.indexOfKey(position) >= 0) {
            ((CircleView) holder.getView(R.id.cv_lprogress)).setProgress(cps.get(position));
        }
        // A non-empty path counts as downloaded, and the lookup runs again on every bind.
        boolean downloaded = !TextUtils.isEmpty(SDCardUtils.getMp4Path(mContext, CourseName, entity.getL_Name()));
        holder.getView(R.id.tv_mp4chapter_downloaded).setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }
}
