/*
 * Shows hot areas in a grid, one name per cell. A tap passes the cell's login type and union id to
 * UnionAdapter.openLogin, so it stores the area and opens the login just as picking it in the full
 * list does.
 */
package com.jalnetia.xheducation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.bean.UnionBean;

import java.util.List;

/**
 * Grid of hot areas; a tap keeps the area and opens the login for it.
 */
public class UnionHotAdapter extends BaseAdapter {
    private List<UnionBean> unionBeans;

    public UnionHotAdapter(List<UnionBean> unionBeans) {
        this.unionBeans = unionBeans;
    }

    @Override
    public int getCount() {
        return unionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return unionBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_union_hot, parent, false);
        }
        // Final so the click listener captures this cell's area; the listener is replaced on each
        // bind, so a recycled cell follows its new area.
        final UnionBean unionBean = unionBeans.get(position);
        ((TextView) convertView.findViewById(R.id.tv_union_hot)).setText(unionBean.getAreaName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnionAdapter.openLogin(v.getContext(), unionBean.getLoginType(), unionBean.getUnionID());
            }
        });
        return convertView;
    }
}
