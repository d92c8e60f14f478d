/*
 * Lists downloadable chapters as checkboxes labelled with the chapter name. Each row's checked
 * state is read by position from the public isCheckeds on every bind, and all entries start false.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.dm.DownloadInfo;

import java.util.List;

public class DownloadChapterAdapter extends CommonAdapter<DownloadInfo> {
    /**
     * Entries exist only for the positions present at construction; callers change them and redraw
     * to update the checks.
     */
    public SparseArray<Boolean> isCheckeds;
    public DownloadChapterAdapter(Context context, List<DownloadInfo> data, int layoutId) {
        super(context, data, layoutId);
        isCheckeds = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {// 遍历list的长度，将Adapter中的map值全部设为false
            isCheckeds.put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder holder, DownloadInfo info, int position) {
        holder.setText_CheckBox(R.id.cb_download_chapter, info.getL_Name());
        holder.setChecked(R.id.cb_download_chapter, isCheckeds.get(position));
    }
}
