/*
 * Draws an answer sheet: one row per topic type, each holding a grid of numbered cells whose
 * checked state comes from the matching inner list of scantronData. Tapping a cell moves the
 * shared ViewPager to that question. Pages are counted across all types in order, so a cell's page
 * is its index within its type plus the sizes of all earlier types. Click handling covers the
 * first three types only.
 */
package com.jalnetia.xheducation.adapter;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.view.NoScrollGridView;
import com.jalnetia.xheducation.view.OptionNameView;

import java.util.List;

/**
 * scantronData and TopicTypes are parallel: entry i of scantronData holds the answered flags for
 * topic type i.
 */
public class CantronAdapter extends BaseAdapter {
    //判断是否填写的List集合
    private List<List<Boolean>> scantronData;
    //题型集合
    private List<String> TopicTypes;
    private ViewPager mViewPager;

    /**
     * scantronData needs at least as many entries as TopicTypes, because each row position is also
     * used to index scantronData.
     */
    public CantronAdapter(List<List<Boolean>> scantronData, List<String> TopicTypes, ViewPager viewPager) {
        this.scantronData = scantronData;
        this.TopicTypes = TopicTypes;
        this.mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        return TopicTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return TopicTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int parentposition, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scantron_listitem,null);
            }
            // A recycled row is filled again for this topic type.
            //题型TextView
            TextView tv_scantron_topictype = convertView.findViewById(R.id.tv_scantron_topictype);
            tv_scantron_topictype.setText(TopicTypes.get(parentposition));
            //答题卡gridview
            NoScrollGridView mGridView = convertView.findViewById(R.id.gv_scantron);
            // A fresh inner adapter is set on every call, so a recycled row rebuilds its grid for
            // the current parentposition.
            mGridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return scantronData.get(parentposition).size();
                }

                @Override
                public Object getItem(int childposition) {
                    return scantronData.get(parentposition).get(childposition);
                }

                @Override
                public long getItemId(int childposition) {
                    return childposition;
                }

                @Override
                public View getView(final int childposition, View convertView, ViewGroup parent) {
                    if(convertView == null){
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scantron_grid,null);
                    }
                    OptionNameView tv_scantron_grid = convertView.findViewById(R.id.tv_scantron_grid);
                    // Cells are numbered from 1 within each topic type, so every type starts again
                    // at 1.
                    tv_scantron_grid.setText(""+(childposition+1));
                    // The checked state is read from the list on each bind, so changes show after
                    // the grid is redrawn.
                    tv_scantron_grid.setChecked(scantronData.get(parentposition).get(childposition));
                    tv_scantron_grid.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // Example: with 10 questions in the first type and 5 in the second,
                            // the third cell of the second type (childposition 2) goes to page 2 +
                            // 10 = 12. The third type adds both sizes.
                            if(parentposition==0){
                                mViewPager.setCurrentItem(childposition);
                            }else if(parentposition==1){
                                mViewPager.setCurrentItem(childposition+scantronData.get(0).size());
                            }else if(parentposition==2){
                                mViewPager.setCurrentItem(childposition+scantronData.get(0).size()+scantronData.get(1).size());
                            }
                        }
                    });
                    return convertView;
                }
            });
        return convertView;
    }
}
