/*
 * Lists the download tasks still in progress and lets the user tick and delete them. initLV
 * fetches the loading tasks from DLManager into loadingData and binds a DownLoadedAdapter. The
 * title-bar right text toggles edit mode, which rebuilds the adapter and shows or hides a
 * PopupWindow bar with select-all and delete buttons. checkNum, the check flag and the adapter's
 * isCheckeds map are kept in step by row clicks, select-all, delete and EventBus events.
 * Registration on EventBus in regListener is paired with unregistration in onDestroy, and
 * onEventMainThread drops finished tasks and refreshes the list.
 */
package com.jalnetia.xheducation.activity;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.adapter.DownLoadedAdapter;
import com.jalnetia.xheducation.adapter.ViewHolder;
import com.jalnetia.xheducation.base.BaseAct;
import com.jalnetia.xheducation.bean.AnyEventType;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;
import com.jalnetia.xheducation.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * 下载任务管理界面
 */
public class DownloadListAct extends BaseAct implements View.OnClickListener {

    private ListView loadingLV;
    private ImageButton leftIB;
    private ImageButton rightIB;
    private TextView titleTV;
    private TextView rightTV;

    private DownLoadedAdapter adapter;
    private List<DownloadInfo> loadingData;

    /**
     * Handed to the adapter only when initLV builds it, so a change takes effect only after initLV
     * runs again.
     */
    private Boolean isEditMode = false;
    /**
     * True while every row is ticked; the select-all and delete paths write it into each row's
     * tick.
     */
    private boolean check;
    /**
     * Number of ticked rows; it drives whether the delete button is enabled and its 删除[n] label.
     */
    private int checkNum;

    private Button checkallBtn;
    private Button deleteBtn;

    /**
     * Built in findView on this instance's view; onDestroy dismisses it.
     */
    private PopupWindow controler = null;
    private View controlView = null;

    /**
     * Set by getScreenSize from loadData. showController sizes the bar with them, so they must be
     * set before edit mode is first turned on.
     */
    int screenWidth;
    int controllerHight;


    @Override
    protected int loadLayout() {
        return R.layout.activity_downloadlist;
    }

    @Override
    protected void findView() {
        leftIB = findViewById(R.id.ib_titlebar_left);

        rightIB = findViewById(R.id.ib_titlebar_right);
        rightIB.setVisibility(View.GONE);

        titleTV = findViewById(R.id.tv_titlebar_title);
        titleTV.setText("正在下载");

        rightTV = findViewById(R.id.tv_titlebar_right);
        rightTV.setVisibility(View.VISIBLE);

        loadingLV = findViewById(R.id.lv_downloadlist);

        controlView = getLayoutInflater().inflate(R.layout.view_edit, null);
        // Created with no size; showController gives it the screen width and the bar height
        // through update.
        controler = new PopupWindow(controlView);

        checkallBtn = controlView.findViewById(R.id.btn_downloadmanager_checkall);
        deleteBtn = controlView.findViewById(R.id.btn_downloadmanager_confirm);
        deleteBtn.setText("删除");
    }

    @Override
    protected void regListener() {
        leftIB.setOnClickListener(this);
        rightTV.setOnClickListener(this);

        checkallBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        // 点击事件触发
        loadingLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 获取控件
                CheckBox mCheckBox = ((ViewHolder) (view.getTag())).getView(R.id.cb_download);
                // 改变CheckBox的状态
                mCheckBox.toggle();
                // Example: with three rows, ticking the third brings checkNum to 3, so the
                // select-all button switches to 取消全选 and the delete button reads 删除[3].
                if (mCheckBox.isChecked()) {
                    checkNum++;
                } else {
                    checkNum--;
                }
                if (checkNum == 0) {
                    deleteBtn.setEnabled(false);
                    deleteBtn.setText("删除");
                    deleteBtn.setBackgroundResource(R.color.grey);
                    checkallBtn.setText("全选");
                    checkallBtn.setSelected(false);
                    check = false;
                } else {
                    if (checkNum == adapter.getCount()) {
                        checkallBtn.setText("取消全选");
                        checkallBtn.setSelected(true);
                        check = true;
                    }
                    deleteBtn.setEnabled(true);
                    deleteBtn.setBackgroundResource(R.color.green);
                    deleteBtn.setText(String.format("删除[%d]", checkNum));
                }
                // The tick is stored by list position; the delete step and onEventMainThread read
                // it back by the same index.
                adapter.isCheckeds.put(position, mCheckBox.isChecked());
            }
        });

        // Lets onEventMainThread receive AnyEventType posts.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        initLV();
        // Only measures sizes; the bar is not shown until edit mode is switched on.
        getScreenSize();
    }

    /**
     * @name initLV
     * @function 重新获取下载任务数据,刷新适配器
     */
    private void initLV() {
        loadingData = DLManager.getInstance().getLoadingTask();
        adapter = new DownLoadedAdapter(mContext, loadingData, R.layout.item_download_manager_list, isEditMode);
        loadingLV.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_titlebar_left:
                this.onBackPressed();
                break;
            case R.id.tv_titlebar_right:
                // Leaving edit mode resets the count, the select-all state and the delete button,
                // then hides the bar and rebuilds the adapter.
                if (rightTV.isSelected()) {
                    rightTV.setSelected(false);
                    rightTV.setText("编辑");
                    isEditMode = false;
                    checkallBtn.setSelected(false);
                    checkallBtn.setText("全选");
                    deleteBtn.setEnabled(false);
                    deleteBtn.setText("删除");
                    deleteBtn.setBackgroundResource(R.color.grey);
                    checkNum = 0;

                    hideController();
                    initLV();
                } else {
                    rightTV.setSelected(true);
                    rightTV.setText("取消");
                    isEditMode = true;
                    showController();
                    initLV();
                }
                break;
            case R.id.btn_downloadmanager_checkall:
                if (checkallBtn.isSelected()) {
                    checkallBtn.setText("全选");
                    checkallBtn.setSelected(false);
                    checkNum = 0;
                    check = false;
                } else {
                    checkallBtn.setText("取消全选");
                    checkallBtn.setSelected(true);
                    checkNum = adapter.getCount();
                    check = true;
                }
                // Every row gets the same flag, so the count is either all rows or zero.
                for ( int i = 0 ; i <  adapter.getCount() ;i ++){
                    adapter.isCheckeds.put(i,check);
                }
                adapter.notifyDataSetChanged();
                if (checkNum == 0) {
                    deleteBtn.setEnabled(false);
                    deleteBtn.setText("删除");
                    deleteBtn.setBackgroundResource(R.color.grey);
                } else {
                    deleteBtn.setEnabled(true);
                    deleteBtn.setBackgroundResource(R.color.green);
                    deleteBtn.setText(String.format("删除[%d]", checkNum));
                }
                break;
            case R.id.btn_downloadmanager_confirm:
                // The iterator's remove lets tasks be dropped while walking the list without a
                // ConcurrentModificationException. i keeps counting the original positions, which
                // is how the ticks are looked up.
                Iterator<DownloadInfo> it = loadingData.iterator();
                int i = 0;
                while (it.hasNext()) {
                    DownloadInfo info = it.next();
                    if(adapter.isCheckeds.get(i)){
                        // The task is removed from DLManager by its URL as well as from the
                        // displayed list.
                        DLManager.getInstance().deleteTask(info.getUrl());
                        it.remove();
                        adapter.isCheckeds.put(i, false);
                    }
                    i++;
                }
                deleteBtn.setEnabled(false);
                deleteBtn.setText("删除");
                deleteBtn.setBackgroundResource(R.color.grey);
                checkNum = 0;
                checkallBtn.setText("全选");
                checkallBtn.setSelected(false);
                check = false;

                // The bus delivers this to every registered subscriber, this activity included, so
                // its own handler also refreshes the adapter.
                EventBus.getDefault().post(new AnyEventType());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * @name hideController
     * @function 关闭PopupWindow
     */
    private void hideController() {
        if (null != controler && controler.isShowing()) {
            controler.dismiss();
        }
    }

    /**
     * @name getScreenSize
     * @function 获取屏幕尺寸,用于设置控制条大小
     */
    private void getScreenSize() {
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The bar height is 44 dp converted to pixels for this device.
        controllerHight = Tools.dip2px(this, 44);
    }

    /**
     * @name showController
     * @function 弹出PopupWindow
     */
    private void showController() {
        if (null != controler) {
            // Anchoring below the list and shifting up by the bar height places the bar over the
            // bottom strip of the list. update then sets the width and height the constructor left
            // out.
            controler.showAsDropDown(loadingLV, 0, -controllerHight);
            controler.update(screenWidth, controllerHight);
        }
    }

    /**
     * COMPLETE removes only the first row whose URL matches, and the ticks of the rows below it move
     * up with them. The break also stops indexing into the shrunk list. The adapter refreshes for
     * events of every state.
     */
    public void onEventMainThread(AnyEventType event) {
        if (event.getState() == DownloadInfo.COMPLETE) {
            // The size is taken before removal, so num - 1 is the last index the tick map held.
            int num = loadingData.size();
            for (int i = 0; i < num; i++) {
                if (TextUtils.equals(event.getUrl(), loadingData.get(i).getUrl())) {
                    loadingData.remove(i);
                    // After remove(i), the tick at i still belongs to the removed row, so it is
                    // read before the shift below.
                    if (adapter.isCheckeds.get(i)) {
                        checkNum--;
                        deleteBtn.setEnabled(checkNum != 0);
                        deleteBtn.setText(checkNum == 0 ? "删除" : String.format("删除[%d]", checkNum));
                        deleteBtn.setBackgroundResource(checkNum == 0 ? R.color.grey : R.color.green);
                    }
                    // Example: with num 3 and a match at i 0, ticks 1 and 2 move to 0 and 1, then
                    // key 2 is deleted.
                    for (int j = i; j < num - 1; j++) {
                        adapter.isCheckeds.put(j, adapter.isCheckeds.get(j + 1));
                    }
                    adapter.isCheckeds.delete(num - 1);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideController();
        // Pairs with the registration in regListener.
        EventBus.getDefault().unregister(this);
    }
}
