/*
 * Drives an expandable list of provinces and their areas from four lists indexed alike. groups
 * holds the province names, and children, loginTypes and unionIDs hold, for each province, every
 * area's name, login type and union id at matching positions. Tapping an area row calls openLogin,
 * which stores the area through ShareUtil.setUnion and starts LoginAct with the same two values.
 * The hot area grid calls openLogin too, so both entry points store and pass an area the same way.
 */
package com.jalnetia.xheducation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.activity.LoginAct;
import com.jalnetia.xheducation.bean.UserShareBean;
import com.jalnetia.xheducation.utils.ShareUtil;

import java.util.List;

/**
 * Provinces and their areas; the four lists are index-aligned. A tap on an area keeps it and
 * opens the login for it.
 */
public class UnionAdapter extends BaseExpandableListAdapter {
    private List<String> groups;
    private List<List<String>> children;
    /**
     * Must match children in shape, as must unionIDs: the tapped area's values are read at the
     * same group and child positions.
     */
    private List<List<Integer>> loginTypes;
    private List<List<Integer>> unionIDs;

    public UnionAdapter(List<String> groups, List<List<String>> children, List<List<Integer>> loginTypes, List<List<Integer>> unionIDs) {
        this.groups = groups;
        this.children = children;
        this.loginTypes = loginTypes;
        this.unionIDs = unionIDs;
    }

    //保存所选地区并进入登录
    static void openLogin(Context context, int loginType, int unionID) {
        // Only the area fields are set on this bean, and it is stored through setUnion, apart from
        // the full user that LoginAct saves through setCurrentUser.
        UserShareBean union = new UserShareBean();
        union.setUnionID(unionID);
        union.setLoginType(loginType);
        ShareUtil.setUnion(union);
        Intent intent = new Intent(context, LoginAct.class);
        // The extras repeat the stored values, since LoginAct reads them from its intent.
        intent.putExtra("LoginType", loginType);
        intent.putExtra("UnionID", unionID);
        context.startActivity(intent);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, so hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_union_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_union_group)).setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_union_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_union_child)).setText(children.get(groupPosition).get(childPosition));
        // The listener is replaced on every bind, so a recycled row opens the area it now shows,
        // not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin(v.getContext(), loginTypes.get(groupPosition).get(childPosition), unionIDs.get(groupPosition).get(childPosition));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
