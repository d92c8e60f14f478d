/*
 * Shows the user's learning records in a paged list, with pull-to-refresh at the top and load-more
 * at the bottom. getLearnRecord posts one request for 15 records at mCurrentPage. onRefresh resets
 * that page to 1, and onScroll raises it when an idle or flinging list reaches its end. Replies
 * are parsed with Gson and either build the adapter on the first success or go through
 * executeOnLoadDataSuccess, which clears the rows for page 1 and appends them otherwise. The
 * static mState keeps a refresh and a page load from overlapping, and the footer row shows
 * load-more progress or a message.
 */
package com.jalnetia.xheducation.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.LearnRecordAdapter;
import com.jalnetia.xheducation.base.BaseFrag;
import com.jalnetia.xheducation.bean.LearnRecordBean;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LearningRecordFrag extends BaseFrag implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    /*当下拉状态、下拉完成状态、上拉加载状态的int值*/
    public static int mState =0 ;
    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;

    /**
     * Built on the first successful reply with a non-null list; after that, every reply goes
     * through executeOnLoadDataSuccess instead.
     */
    private LearnRecordAdapter adapter;

    private View footer;
    private TextView footerTV;
    private ProgressBar footerPB;
    private LoadingLayout lol;
    private ListView mListView;
    private List<LearnRecordBean> learnRecordBeans;
    /*当前页码，用来跟后台要当前应该要哪一页的数据*/
    private int mCurrentPage  = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last scroll state from onScrollStateChanged; onScroll reads it to tell a finger drag apart
     * from an idle or flinging list.
     */
    private  int mScrollState;

    @Override
    protected int loadLayout() {
        return R.layout.frag_learningrecord;
    }

    @Override
    protected void findView(View view) {
        mListView = view.findViewById(R.id.lv_learnrecord);
        lol = view.findViewById(R.id.lol_learnrecord);
        mSwipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);

        // The footer is added once and never removed, only collapsed and hidden, so totalItemCount
        // in onScroll counts it as one extra row.
        footer = LayoutInflater.from(mContext).inflate(R.layout.footer_list_load,null);
        footerTV = footer.findViewById(R.id.tv_footertext);
        footerPB = footer.findViewById(R.id.pb_footer);
        mListView.addFooterView(footer);

    }

    @Override
    protected void regListener() {
        lol.setOnClickListener(this);
        mListView.setOnScrollListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.green,R.color.green_orimarydark,R.color.light_green);
    }

    @Override
    protected void loadData() {
        // mState is shared by every instance, so a new list starts from no loading.
        mState = STATE_NONE;
        getLearnRecord();
    }

    /*
获取相关数据*/
    private void getLearnRecord(){
        // Without a network no request is sent, but the error path still runs, so a pending
        // load-more page is rolled back and the loading layout shows the retry text.
        if (!NetUtils.CheckNetwork(mContext)) {
            executeOnLoadDataError("加载失败");
            lol.setLoadFail("没有网络,请联网后点击重新加载");
        } else {
            RequestParams params = new RequestParams("http://api.edu-service.example/InsertExameResult.asmx/GetCourseLessionResult");

            params.addParameter("UserID", ShareUtil.getS_Id());
            params.addParameter("YearNum", ShareUtil.getYearNum());
            params.addParameter("UnionID", ShareUtil.getUnionID());
            // onRefresh and onScroll set mCurrentPage before calling here, so this is already the
            // page being asked for.
            params.addParameter("PageIndex", mCurrentPage+"");
            params.addParameter("PageSize", "15");
            params.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JsonParser parser = new JsonParser();
                    JsonObject resultJson = parser.parse(result).getAsJsonObject();
                    // Only a Code of "0" counts as success; any other code, such as a page past
                    // the end, goes to the error path and shows the server's Msg.
                    if (TextUtils.equals(resultJson.get("Code").getAsString(), "0")) {
                        Gson gson = new Gson();
                        learnRecordBeans = gson.fromJson(resultJson.get("Data").getAsJsonArray(), new TypeToken<List<LearnRecordBean>>() {
                        }.getType());

                        // When the adapter already exists, or the parsed list is null, the else
                        // branch runs; executeOnLoadDataSuccess does nothing while no adapter
                        // exists.
                        if (adapter == null&&learnRecordBeans!=null) {
                            adapter = new LearnRecordAdapter(mContext, learnRecordBeans, R.layout.item_learnrecordlist);
                            mListView.setAdapter(adapter);

                        } else {
                            executeOnLoadDataSuccess(learnRecordBeans);
                        }
                        lol.setVisibility(View.GONE);

                    } else {
                        executeOnLoadDataError("没有更多数据");
                        lol.setLoadFail(resultJson.get("Msg").getAsString());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request is handled like a non-zero code: the page is rolled back
                    // and the loading layout can be clicked to reload.
                    executeOnLoadDataError("加载失败");
                    lol.setLoadFail();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lol_learnrecord: // 重新加载
                // Retries with mCurrentPage, which the error path has already rolled back.
                getLearnRecord();
                break;
        }
    }

    /*
    当下拉刷新时触发的事件*/
    @Override
    public void onRefresh() {
        // A refresh in flight is not restarted; mState leaves STATE_REFRESH only in
        // executeOnLoadDataSuccess or the page-1 branch of executeOnLoadDataError.
        if (mState != STATE_REFRESH) {

            mListView.setSelection(0);
            setSwipeRefreshLoadingState();
            // Page 1 makes executeOnLoadDataSuccess replace the rows instead of appending to them.
            mCurrentPage = 1;
            getLearnRecord();
        }
    }

    /**
     * 设置顶部正在加载的状态
     */
    protected void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复刷新
            mState = STATE_REFRESH;
            // Disabling the layout blocks a second pull while this one loads;
            // setSwipeRefreshLoadedState enables it again.
            mSwipeRefreshLayout.setEnabled(false);
        }
    }
    /**
     * 设置顶部加载完毕的状态
     */
    protected void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }
    /**
     *为下拉刷新和加载更多做的操作
     * @param data
     */
    protected void executeOnLoadDataSuccess(List<LearnRecordBean> data) {

        if (adapter != null) {

            // Page 1 comes from a refresh or a reload, so the old rows are dropped before the new
            // ones are added.
            if (mCurrentPage == 1) {
                adapter.clear();
            }

            mState = STATE_NONE;
            adapter.addItem(data);

            // Shifting the footer up by its own height and hiding it collapses the row until the
            // next load-more shows it again.
            footer.setPadding(0, -footer.getHeight(), 0, 0);
            footer.setVisibility(View.GONE);

            setSwipeRefreshLoadedState();
        }

    }

    /**
     * 数据加载失败时的UI操作
     * As on success, the refresh spinner stops. A failed refresh or first page frees mState for
     * the next try. A failed next page keeps
     * STATE_LOADMORE, which marks the end of the list until a pull-to-refresh, so that the list's
     * own layout passes do not ask for that page again and again.
     */
    protected void executeOnLoadDataError(String text) {
        setSwipeRefreshLoadedState();
        if (mCurrentPage != 1) {
            // Example: pages 1 and 2 are shown, onScroll raised the page to 3 and that request
            // failed, so it drops back to 2 and the next load-more asks for 3 again.
            mCurrentPage--;

            footerPB.setVisibility(View.GONE);
            footerTV.setText(text);

            // 延迟隐藏
            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footer.setPadding(0, -footer.getHeight(), 0, 0);
                    footer.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            mState = STATE_NONE;
        }
    }

    /**
     * 为gridview或listview设置滚动监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    /**
     * 这个方法需要判断gridview或listview是否到底，可以根据此方法中的参数来判断。
     * 如果gridview或listview到达底部，如果想加载更多，把当前页码加加
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // 判断listview是到底部
        boolean scrollEnd = firstVisibleItem + visibleItemCount == totalItemCount;

        // 正在刷新或正在加载更多时不执行加载
        if (scrollEnd && adapter != null && adapter.getCount() != 0 && mState != STATE_LOADMORE
                && mState != STATE_REFRESH) {

            // An idle or flinging list starts the next page at once; during a finger drag only the
            // release hint is shown, and loading waits for a later callback that finds the list
            // idle or flinging.
            if (mScrollState == SCROLL_STATE_IDLE || mScrollState == SCROLL_STATE_FLING) {
                mCurrentPage++;

                mState = STATE_LOADMORE;
                footerPB.setVisibility(View.VISIBLE);
                footerTV.setText("加载中");
                footer.setPadding(0, 0, 0, 0);
                footer.setVisibility(View.VISIBLE);
                getLearnRecord();
            } else {
                footerPB.setVisibility(View.GONE);
                footerTV.setText("松开加载更多");
                footer.setPadding(0, 0, 0, 0);
                footer.setVisibility(View.VISIBLE);
            }

        }
    }


}
