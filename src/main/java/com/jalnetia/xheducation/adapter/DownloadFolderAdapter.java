/*
 * Lists downloaded course folders with their file count. Checked state is kept per position in the
 * public isCheckeds, which callers read and write directly, and the checkbox shows only when the
 * edit mode given at construction is on.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.bean.FolderBean;

import java.util.List;

/**
 * Downloaded course folders with their file count; the row checkbox shows in edit mode.
 */
public class DownloadFolderAdapter extends CommonAdapter<FolderBean> {
    private Boolean isEditMode;
    public SparseArray<Boolean> isCheckeds;

    public DownloadFolderAdapter(Context context, List<FolderBean> data, int layoutId, Boolean isEditMode) {
        super(context, data, layoutId);
        this.isEditMode = isEditMode;
        isCheckeds = new SparseArray<>();
        // One unchecked entry for each folder present at construction, keyed by position.
        for (int i = 0; i < data.size(); i++) {
            isCheckeds.put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder holder, FolderBean folderBean, int position) {
        holder.setText(R.id.tv_item_folder_name, folderBean.getFolderName());
        // For example, a folder with 3 files shows "3个文件".
        holder.setText(R.id.tv_item_folder_num, folderBean.getFileNum() + "个文件");
        holder.setChecked(R.id.cb_item_folder, isCheckeds.get(position));
        holder.getView(R.id.cb_item_folder).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }
}
