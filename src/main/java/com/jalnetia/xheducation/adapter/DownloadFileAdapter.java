/*
 * Lists downloaded file names in the folder row layout with its count view hidden. Checked state
 * is kept per position in isCheckeds, and the checkbox shows only when the edit mode fixed at
 * construction is on.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.jalnetia.xheducation.R;

import java.util.List;

/**
 * Downloaded files of one course folder; the row checkbox shows in edit mode.
 */
public class DownloadFileAdapter extends CommonAdapter<String> {
    private Boolean isEditMode;
    public SparseArray<Boolean> isCheckeds;

    public DownloadFileAdapter(Context context, List<String> data, int layoutId, Boolean isEditMode) {
        super(context, data, layoutId);
        this.isEditMode = isEditMode;
        isCheckeds = new SparseArray<>();
        // Every row present at construction starts unchecked, keyed by its position.
        for (int i = 0; i < data.size(); i++) {
            isCheckeds.put(i, false);
        }
    }

    @Override
    public void convert(ViewHolder holder, String fileName, int position) {
        holder.setText(R.id.tv_item_folder_name, fileName);
        holder.getView(R.id.tv_item_folder_num).setVisibility(View.GONE);
        holder.setChecked(R.id.cb_item_folder, isCheckeds.get(position));
        holder.getView(R.id.cb_item_folder).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }
}
