/*
 * Lets the user pick an area before login. It fetches the area list from a web service, groups
 * cities by province into an expandable list, shows cities flagged as top in a grid header, and
 * offers autocomplete search over all city names. Picking a search result saves that city's union
 * ID and login type through ShareUtil and opens LoginAct with both as extras. The loading layout
 * covers the list until data arrives; on failure it shows a message and re-sends the request when
 * tapped. Because sendRequest does nothing once groupArray is set, a successful load is kept for
 * the activity's lifetime.
 */
package com.jalnetia.xheducation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.ManifestUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.SearchAdapter;
import com.jalnetia.xheducation.adapter.UnionAdapter;
import com.jalnetia.xheducation.adapter.UnionHotAdapter;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.UnionBean;
import com.jalnetia.xheducation.bean.UserShareBean;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.view.LoadingLayout;
import com.jalnetia.xheducation.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择加盟的地区
 */

public class UnionselectionAct extends BaseAct {
    private ExpandableListView expand_union;
    /**
     * Parallel lists: index i of groupArray is a province, and index i of childArray,
     * logintypeArray and unionIDArray holds that province's cities with their login types and
     * union IDs in matching positions.
     */
    private List<String> groupArray;
    private List<List<String>> childArray;
    private List<List<Integer>> logintypeArray;
    private List<List<Integer>> unionIDArray;
    private LoadingLayout loadingLayout;
    private NoScrollGridView gv_hotcity;

    private TextView version_tv;
    private Intent intent;
    private LinearLayout ll_search;
    private ImageButton ibtn_search;
    /**
     * Maps an area name to its bean for the search click. If two entries share a name, the later
     * one overwrites the earlier.
     */
    private Map<String, UnionBean> cityMap;
    /**
     * Cities whose TopState is 1, shown in the hot-city grid header.
     */
    private List<UnionBean> unionBeans;
    /**
     * Every city name in response order, used as the autocomplete source. Unlike cityMap's keys,
     * it can hold repeated names.
     */
    private List<String> citys;
    private AutoCompleteTextView autotv_search;

    @Override
    protected int loadLayout() {
        return R.layout.activity_unionselection;
    }

    @Override
    protected void findView() {
        expand_union = findViewById(R.id.expand_union);
        expand_union.setGroupIndicator(null);
        version_tv = findViewById(R.id.tv_union_version);
        version_tv.setText("版本号：" + ManifestUtils.getVersionName(mContext));
        loadingLayout = findViewById(R.id.lol_unionlist);

        ll_search = findViewById(R.id.ll_search);
        ibtn_search = findViewById(R.id.ibtn_union_search);
        autotv_search = findViewById(R.id.autotv_searchresult);
        // Posted so it runs after layout, when getWidth returns measured sizes. The dropdown is
        // shifted left by the search button's width and made as wide as the whole search row.
        ll_search.post(new Runnable() { //测量LinearLayout并将宽度赋值给AutoCompleteTextView
            @Override
            public void run() {
                autotv_search.setDropDownHorizontalOffset(-ibtn_search.getWidth());
                autotv_search.setDropDownWidth(ll_search.getWidth());
                autotv_search.clearFocus();
            }
        });
    }

    @Override
    protected void regListener() {
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as loadData; sendRequest still returns at once if a list is
                // already loaded.
                loadingLayout.init();
                sendRequest();
            }
        });
    }

    @Override
    protected void loadData() {
        // The loading view takes taps only once a request has failed.
        loadingLayout.init();
        sendRequest();
    }

    /**
     * Called only after a successful parse, because both the click listener and the adapter read
     * cityMap and citys.
     */
    private void initSearchView() {

        //设置匹配项的点击事件
        autotv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //通过key-->对象查找value，
                Adapter adapter = parent.getAdapter();
                // The adapter item is a city name, which is the key for that city's bean in
                // cityMap.
                String cityName = (String) adapter.getItem(position);
                int loginType = cityMap.get(cityName).getLoginType();
                int unionID = cityMap.get(cityName).getUnionID();
                Log.d("fy", "onItemClick:" + position + cityName + "登录类型：" + loginType + ",UnionID=" + unionID);
                UserShareBean union = new UserShareBean();
                union.setUnionID(unionID);
                union.setLoginType(loginType);
                //保存UnionID
                ShareUtil.setUnion(union);
                // The same union ID and login type are both stored through ShareUtil and passed as
                // extras to LoginAct.
                intent = new Intent(UnionselectionAct.this, LoginAct.class);
                intent.putExtra("LoginType", loginType);
                intent.putExtra("UnionID", unionID);
                startActivity(intent);
            }
        });

        SearchAdapter searchAdapter = new SearchAdapter<>(this, android.R.layout.simple_dropdown_item_1line, citys, -1);
        autotv_search.setAdapter(searchAdapter);
    }

    /**
     * 仅在集合为空时执行：
     * 若无网络，则显示加载失败页面
     * 若有网络，则进行请求，保存结果并显示列表
     */
    private void sendRequest() {
        if (groupArray == null) {  //判定集合是否为空
            if (!NetUtils.CheckNetwork(mContext)) { //是否有网络连接
                loadingLayout.setLoadFail("没有网络,请联网后点击重新加载");
            } else {
                String requestUrl = "http://api.edu-app.example/UnionAreaDisplay.asmx/UnionHZXXList";
                RequestParams requestParams = new RequestParams(requestUrl);
                // Every request sends the same fixed UnionID parameter, whichever city is later
                // picked.
                requestParams.addParameter("UnionID", 12);
                // The get call runs asynchronously; the views change only in the callbacks below.
                x.http().get(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Expected shape: an object with Code and Msg, plus, when Code is "0", a
                        // Data array of provinces. Each province has AProvince and a CitysList of
                        // cities with AreaName, LoginType, UnionID and TopState.
                        JsonObject backJsonObject = new JsonParser().parse(result).getAsJsonObject();
                        String Code = backJsonObject.get("Code").getAsString();
                        String msg = backJsonObject.get("Msg").getAsString();

                        // Any Code other than "0" shows the server's Msg on the loading layout and
                        // leaves groupArray null, so a tap sends the request again.
                        if (TextUtils.equals(Code, "0")) {
                            JsonArray dataList = backJsonObject.get("Data").getAsJsonArray();

                            // The collections are created only after a success code, which is what
                            // stops later sendRequest calls from fetching again.
                            groupArray = new ArrayList<>();
                            childArray = new ArrayList<>();
                            logintypeArray = new ArrayList<List<Integer>>();
                            unionIDArray = new ArrayList<>();

                            unionBeans = new ArrayList<>();
                            citys = new ArrayList<>();

                            cityMap = new HashMap<>();

                            // Example: Data holding province P with city A (TopState 1) and city B
                            // (TopState 0) yields groupArray [P], childArray [[A, B]], citys [A,
                            // B], unionBeans [A's bean], and cityMap keys A and B.
                            for (int i = 0; i < dataList.size(); i++) {
                                JsonObject unionJO = dataList.get(i).getAsJsonObject();
                                JsonArray cityJA = unionJO.get("CitysList").getAsJsonArray();
                                List<String> cityList = new ArrayList<>();
                                List<Integer> logintypeList = new ArrayList<>();
                                List<Integer> unionIDList = new ArrayList<Integer>();


                                for (int j = 0; j < cityJA.size(); j++) {
                                    JsonObject cityJO = cityJA.get(j).getAsJsonObject();
                                    String areaName = cityJO.get("AreaName").getAsString();
                                    int loginType = cityJO.get("LoginType").getAsInt();
                                    int unionID = cityJO.get("UnionID").getAsInt();
                                    int topState = cityJO.get("TopState").getAsInt();

                                    UnionBean unionBean = new UnionBean();
                                    unionBean.setAreaName(areaName);
                                    unionBean.setLoginType(loginType);
                                    unionBean.setUnionID(unionID);
                                    unionBean.setTopState(topState);

                                    cityMap.put(areaName, unionBean);

                                    cityList.add(areaName);
                                    citys.add(areaName);
                                    logintypeList.add(loginType);
                                    unionIDList.add(unionID);
                                    if (topState == 1)
                                        unionBeans.add(unionBean);

                                }
                                // The province name is added after its city loop, in the same step
                                // as the three per-city lists, so index i stays aligned across all
                                // four.
                                groupArray.add(unionJO.get("AProvince").getAsString());
                                childArray.add(cityList);
                                logintypeArray.add(logintypeList);
                                unionIDArray.add(unionIDList);
                            }

                            initSearchView();

                            UnionAdapter adapter = new UnionAdapter(groupArray, childArray, logintypeArray, unionIDArray);

                            UnionHotAdapter unionHotAdapter = new UnionHotAdapter(unionBeans);
                            // Inflated with expand_union as parent only for layout params, without
                            // attaching, so it can then be added as the list's header.
                            gv_hotcity = (NoScrollGridView) LayoutInflater.from(UnionselectionAct.this).
                                    inflate(R.layout.header_hotcity, expand_union, false);
                            gv_hotcity.setAdapter(unionHotAdapter);
                            // Added before setAdapter, because older Android versions require list
                            // headers to be in place before an adapter is set.
                            expand_union.addHeaderView(gv_hotcity);
                            expand_union.setAdapter(adapter);
                            // Opens the first province so its cities show immediately.
                            expand_union.expandGroup(0);
                            // Hiding the loading layout uncovers the list.
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            loadingLayout.setLoadFail(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A request error shows the default failure view, and tapping it sends the
                        // request again.
                        loadingLayout.setLoadFail();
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
    }
}
