/*
 * Caches a row's child views. getViewHolder either inflates a new row, attaching the holder as its
 * tag, or takes the holder back from a recycled row's tag. getView looks each id up once and keeps
 * it in a sparse array, and the setters cast the cached view to the widget type they need.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Row holder kept as the row view's tag; caches the row's child views by id.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // getViewHolder recovers the holder from this tag, so recycled rows must be ones created
        // here.
        mConvertView.setTag(this);
    }

    public static ViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setText_CheckBox(int viewId, String text) {
        CheckBox cb = getView(viewId);
        cb.setText(text);
    }

    public void setChecked(int viewId, boolean checked) {
        CheckBox cb = getView(viewId);
        cb.setChecked(checked);
    }

    public void setProgress(int viewId, int progress) {
        ProgressBar pb = getView(viewId);
        pb.setProgress(progress);
    }

    public void setIBImage(int viewId, int resId) {
        ImageButton ib = getView(viewId);
        ib.setImageResource(resId);
    }
}
