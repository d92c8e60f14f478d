/*
 * Backs an expandable list with course type names as groups and their courses as children. A
 * child's title is BASE64-decoded and rendered as HTML. Inline images come from the app's pictures
 * directory; when one is missing, a half-size loading image is shown and the file is downloaded
 * into that directory. Only one download runs at a time, and a finished download invalidates the
 * list so the titles are drawn again with the saved file. The score line shows LScore in bold red
 * over Score.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.CourseListBean;
import com.jalnetia.xheducation.utils.EncryptUtil;
import com.jalnetia.xheducation.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CourseAdapter extends BaseExpandableListAdapter {
    private List<String> groupArray;
    /**
     * Parallel to groupArray: entry i holds the courses of group i.
     */
    private List<List<CourseListBean.CourseTypeListEntity.CourseListEntity>> childArray;
    /**
     * Overwritten by every getGroupView call, so it only refers to the most recently built group
     * icon.
     */
    private ImageView expandIconIV;
    /**
     * Absolute path of the pictures directory, fixed at construction; it is both the base for
     * image files and the root for the containment check.
     */
    private String icPath;
    /**
     * Non-null while a download is running; downLoadIc starts a new one only when it is null.
     */
    private Callback.Cancelable cancelable;

    public CourseAdapter(Context context, List<String> groupArray, List<List<CourseListBean.CourseTypeListEntity.CourseListEntity>> childArray) {
        this.groupArray = groupArray;
        this.childArray = childArray;
        icPath = SDCardUtils.getFileDirectory(context, Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childArray.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupName = groupArray.get(groupPosition);
        // A new group view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_expandparent, parent, false);
        expandIconIV = view.findViewById(R.id.iv_course_expandicon);
        TextView tv_course_expandparent = view.findViewById(R.id.tv_course_expandparent);
        tv_course_expandparent.setText(groupName);
        if (isExpanded) {
            expandIconIV.setImageResource(R.mipmap.icon_minus);
        } else {
            expandIconIV.setImageResource(R.mipmap.icon_plus);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CourseListBean.CourseTypeListEntity.CourseListEntity courseListEntity = childArray.get(groupPosition).get(childPosition);
        final String C_Name = courseListEntity.getC_Name();
        String LScore = courseListEntity.getLScore();
        String Score = courseListEntity.getScore();
        ViewHolder holder = ViewHolder.getViewHolder(parent.getContext(), convertView, parent, R.layout.item_course_expandchild, childPosition);
        final TextView courseTypeTV = holder.getView(R.id.tv_course_expandchild);
        Html.ImageGetter imageGetter = new Html.ImageGetter() {

            public Drawable getDrawable(String source) {
                Drawable drawable;
                // The img source is used both as a file name under icPath and, in downLoadIc, as
                // the URL to fetch.
                String path = icPath + File.separator + source;
                File ic = new File(path);
                // A source that resolves outside icPath is neither loaded nor downloaded and only
                // gets the placeholder.
                boolean inIcPath = isInsideIcPath(ic);
                if (inIcPath && ic.exists()) {
                    drawable = Drawable.createFromPath(path);
                    // Saved images are drawn at four times their intrinsic size; the placeholder
                    // below is drawn at half size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4, drawable.getIntrinsicHeight() *4);
                } else {
                    drawable = MApplication.getInstance().getResources().getDrawable(R.mipmap.loading);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
                    if (inIcPath) {
                        // If a download is already running, this image is not queued; it is tried
                        // again the next time the child view is drawn.
                        downLoadIc(source, path, courseTypeTV, C_Name);
                    }
                }


                return drawable;
            }
        };
        // C_Name holds BASE64 text that is decoded before HTML parsing; the image getter resolves
        // each img tag inside it.
        courseTypeTV.setText(Html.fromHtml(EncryptUtil.decryptBASE64(C_Name), imageGetter, null));
        TextView scoreTV = holder.getView(R.id.tv_course_score);
        // Example: LScore "3" and Score "10" show a bold red 3 followed by "/10".
        scoreTV.setText(Html.fromHtml("<font color=\"#FF0000\"><strong>" + LScore + "</strong></font>/" + Score));
        return holder.getConvertView();
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Requiring the base plus a separator
     * rejects the base itself and sibling folders: with base /x/Pictures, the file
     * /x/Pictures2/a.png fails the check. An IOException also counts as outside.
     */
    private boolean isInsideIcPath(File file) {
        try {
            String base = new File(icPath).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downLoadIc(String url, String path, final TextView textview, final String C_Name) {
        // A download starts only while cancelable is null; it is cleared when that download ends,
        // so the next missing image is fetched on a later render.
        if (cancelable == null) {
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(path);
            cancelable = x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // Invalidating the whole list makes getChildView run again, and this time it
                    // finds the saved file.
                    notifyDataSetInvalidated();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error and cancel alike, so the gate always
                    // reopens.
                    cancelable = null;
                }
            });
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
