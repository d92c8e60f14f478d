/*
 * Lists the courses downloaded into the movies and music directories, one row per course folder,
 * and opens a course to list its files. LISTTYPE picks which of the four list modes backs the
 * single ListView, and every switch goes through initLV. The title-bar button toggles edit mode
 * and shows a popup with select-all and delete. Deleting removes tasks through DLManager by URL,
 * then rescans the disk. EventBus events, registered in loadData and unregistered in onDestroy,
 * keep the count of running downloads current.
 */
package com.jalnetia.xheducation.fragment;

import android.content.Intent;
import android.os.Environment;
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

import cn.finalteam.toolsfinal.FileUtils;

import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.activity.AudioAct;
import com.jalnetia.xheducation.activity.DownloadListAct;
import com.jalnetia.xheducation.activity.VideoAct;
import com.jalnetia.xheducation.adapter.DownloadFileAdapter;
import com.jalnetia.xheducation.adapter.DownloadFolderAdapter;
import com.jalnetia.xheducation.adapter.ViewHolder;
import com.jalnetia.xheducation.base.BaseFrag;
import com.jalnetia.xheducation.bean.AnyEventType;
import com.jalnetia.xheducation.bean.FolderBean;
import com.jalnetia.xheducation.dm.DLManager;
import com.jalnetia.xheducation.dm.DownloadInfo;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.utils.Tools;
import com.jalnetia.xheducation.view.LoadingLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//下载界面：已下载的课程文件夹列表及文件列表
public class DownLoadFrag extends BaseFrag implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * List modes held in LISTTYPE. MP4FOLDERLIST and MP4 are both 0 and MP3FOLDERLIST and MP3 are
     * both 1.
     */
    private final int MP4FOLDERLIST = 0;
    private final int MP3FOLDERLIST = 1;
    private final int MP4LIST = 2;
    private final int MP3LIST = 3;
    private final int MP4 = 0;
    private final int MP3 = 1;
    private final int MP4FILE = 2;
    private final int MP3FILE = 3;

    private File mp4downloadFolder;//mp4文件目录
    private File mp3downloadFolder;//mp3文件目录
    private List<FolderBean> mp4folderBeans;//mp4课程文件夹子目录及包含视频
    private List<FolderBean> mp3folderBeans;//mp3课程文件夹子目录及包含音频
    /**
     * Only its size is read, in initAct and onEventMainThread, to show or hide the running-task
     * count.
     */
    private List<DownloadInfo> loadingData;//DLManager下载任务链表

    /**
     * Filled when a folder row is opened outside edit mode; deleteFileTask searches it, so
     * file-list deletions only reach tasks of the course opened last.
     */
    private List<DownloadInfo> courseTask;//选中课程的已完成下载任务列表
    private List<String> fileNames;//选中的课程文件夹视频或者音频的名称列表

    private LoadingLayout loadingLayout;
    private TextView mp3TV, mp4TV, loadingTV, deleteTV;
    private View mp3V, mp4V;
    private ListView folderLV;
    private ImageButton rightIB, leftIB;
    private DownloadFolderAdapter folderAdapter;
    private DownloadFileAdapter fileAdapter;
    private TextView titleTV;

    /**
     * Set together with courseTask when a folder row is opened, and sent as the "CourseName" extra
     * to the player screens.
     */
    private String courseName;
    /**
     * Holds one of the four list modes. Back, select-all, delete and row clicks read it to pick
     * the adapter and the data list that match the rows on screen.
     */
    private int LISTTYPE;
    private int checkNum;



    /**
     * Given to each adapter when it is built, so a change only shows after the next initLV.
     */
    private Boolean isEditMode = false;
    /**
     * Built in findView on this fragment's controlView; onDestroy dismisses it.
     */
    private PopupWindow controler = null;
    private View controlView = null;
    private Button deleteBtn;
    private Button checkallBtn;
    /**
     * screenWidth and controllerHight are measured once in getScreenSize and give the popup its
     * size in showController.
     */
    int screenWidth;
    int controllerHight;

    @Override
    protected int loadLayout() {
        return R.layout.frag_download;
    }

    @Override
    protected void findView(View view) {
        // Sets up the title bar for the folder view: the edit text is shown, the right icon is
        // removed and the back icon is hidden until a file list opens.
        loadingLayout = view.findViewById(R.id.lol_frag_download);
        mp3TV = view.findViewById(R.id.tv_frag_download_mp3);
        mp4TV = view.findViewById(R.id.tv_frag_download_mp4);
        mp3V = view.findViewById(R.id.v_frag_download_mp3);
        mp4V = view.findViewById(R.id.v_frag_download_mp4);
        folderLV = view.findViewById(R.id.lv_frag_download);
        loadingTV = view.findViewById(R.id.tv_frag_download_num);
        deleteTV = view.findViewById(R.id.tv_titlebar_right);
        deleteTV.setText("编辑");
        deleteTV.setVisibility(View.VISIBLE);

        rightIB = view.findViewById(R.id.ib_titlebar_right);
        rightIB.setVisibility(View.GONE);
        leftIB = view.findViewById(R.id.ib_titlebar_left);
        leftIB.setVisibility(View.INVISIBLE);
        titleTV = view.findViewById(R.id.tv_titlebar_title);
        titleTV.setText("已下载课件");

        controlView = getActivity().getLayoutInflater().inflate(R.layout.view_edit, null);
        // The popup is built from view_edit without a size and is not shown; showController places
        // it and sets its width and height.
        controler = new PopupWindow(controlView);

        checkallBtn = controlView.findViewById(R.id.btn_downloadmanager_checkall);
        deleteBtn = controlView.findViewById(R.id.btn_downloadmanager_confirm);
        deleteBtn.setText("删除");
    }

    @Override
    protected void regListener() {
        mp3TV.setOnClickListener(this);
        mp4TV.setOnClickListener(this);
        loadingTV.setOnClickListener(this);
        deleteTV.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        folderLV.setOnItemClickListener(this);
        leftIB.setOnClickListener(this);
        checkallBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Registration starts onEventMainThread deliveries; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mp3folderBeans = new ArrayList<>();
        mp4folderBeans = new ArrayList<>();
        LISTTYPE = MP4FOLDERLIST;
        mp4downloadFolder = SDCardUtils.getFileDirectory(getActivity(), Environment.DIRECTORY_MOVIES);
        mp3downloadFolder = SDCardUtils.getFileDirectory(getActivity(), Environment.DIRECTORY_MUSIC);
        // Measured here so controllerHight is ready before the first edit-mode click calls
        // showController.
        getScreenSize();
        initAct();
    }

    private void initAct() {
        // Same running-task count as onEventMainThread, done here as well so the first screen and
        // each retry show it without waiting for an event.
        loadingData = DLManager.getInstance().getLoadingTask();
        if (loadingData.size() == 0)
            loadingTV.setVisibility(View.GONE);
        else {
            loadingTV.setVisibility(View.VISIBLE);
            loadingTV.setText(String.format("%d个下载任务", loadingData.size()));
        }
        // Both roots are scanned so the empty check below sees both lists; initLV then scans the
        // MP4 root again.
        getFolder(mp4downloadFolder);
        getFolder(mp3downloadFolder);
        // The list is shown when any one source has content, e.g. 0 MP4 folders, 2 MP3 folders and
        // 0 running tasks still hides the empty layout.
        if ((mp4folderBeans != null && mp4folderBeans.size() != 0) || (mp3folderBeans != null && mp3folderBeans.size() != 0) || loadingData.size() != 0) {
            loadingLayout.setVisibility(View.GONE);
            deleteTV.setVisibility(View.VISIBLE);
        } else {
            // With nothing to show, the edit button is hidden; a click on loadingLayout resets it
            // and runs initAct again.
            loadingLayout.setLoadFail("暂无下载内容");
            deleteTV.setVisibility(View.INVISIBLE);
        }
        // Opens the MP4 folder list whichever tab was chosen before; the tab colours are not
        // changed here.
        initLV(MP4FOLDERLIST);
    }

    /**
     * Each call builds a fresh adapter with the current isEditMode. Switching edit mode therefore
     * needs another initLV call to show or hide the row checkboxes. Folder modes rescan the disk;
     * file modes reuse the fileNames list chosen in onItemClick. The new adapter has no ticks, so
     * the count, select-all and delete button start again from none.
     */
    private void initLV(int type) {
        // Every rebuild starts with nothing ticked, so the count and both popup buttons go back to
        // their unticked state.
        checkNum = 0;
        checkallBtn.setSelected(false);
        checkallBtn.setText("全选");
        deleteBtn.setEnabled(false);
        deleteBtn.setText("删除");
        switch (type) {
            case MP4FOLDERLIST:
                leftIB.setVisibility(View.INVISIBLE);
                LISTTYPE = MP4FOLDERLIST;
                getFolder(mp4downloadFolder);
                // The adapter's row positions map straight onto mp4folderBeans, which the delete
                // and row-click code rely on.
                folderAdapter = new DownloadFolderAdapter(mContext, mp4folderBeans, R.layout.item_download_folder,isEditMode);
                folderLV.setAdapter(folderAdapter);
                break;
            case MP3FOLDERLIST:
                leftIB.setVisibility(View.INVISIBLE);
                LISTTYPE = MP3FOLDERLIST;
                getFolder(mp3downloadFolder);
                folderAdapter = new DownloadFolderAdapter(mContext, mp3folderBeans, R.layout.item_download_folder,isEditMode);
                folderLV.setAdapter(folderAdapter);
                break;
            case MP4LIST:
                leftIB.setVisibility(View.VISIBLE);
                LISTTYPE = MP4LIST;
                // fileNames comes from the folder opened in onItemClick; back is only visible in
                // the two file modes.
                fileAdapter = new DownloadFileAdapter(mContext, fileNames, R.layout.item_download_folder,isEditMode);
                folderLV.setAdapter(fileAdapter);
                break;
            case MP3LIST:
                leftIB.setVisibility(View.VISIBLE);
                LISTTYPE = MP3LIST;
                fileAdapter = new DownloadFileAdapter(mContext, fileNames, R.layout.item_download_folder,isEditMode);
                folderLV.setAdapter(fileAdapter);
                break;
        }
    }

    /**
     * 获取某个路径中的子文件夹
     */
    private void getFolder(File mFile) {
        // Builds a fresh list on each call and replaces mp3folderBeans or mp4folderBeans with it,
        // so rows always follow the current disk contents.
        List<FolderBean> folderBeans = new ArrayList<>();
        if (mFile.exists()) {
            if (mFile.isDirectory()) {
                // list() gives null when the directory cannot be read.
                String[] folders = mFile.list();
                if (folders == null) {
                    return;
                }
                for (String folder : folders) {
                    FolderBean folderBean = new FolderBean();
                    folderBean.setFolderName(folder);
                    // Each entry is turned into a File under the root; only directories get a file
                    // list and a count.
                    File file = new File(mFile.getPath() + File.separator + folder);
                    if (file.exists() && file.isDirectory()) {
                        String[] fileNames = file.list();
                        List<String> fileNameList = new ArrayList<String>();
                        for (String filename : fileNames) {
                            // Any name containing ".tmp" anywhere is skipped, e.g. both "a.tmp"
                            // and "a.tmp.mp4", so part-written downloads are not listed.
                            if (!(filename.contains(".tmp"))) {
                                fileNameList.add(filename);
                            }
                        }
                        folderBean.setFiles(fileNameList);
                        folderBean.setFileNum("" + fileNameList.size());
                    }
                    // A course folder whose count string is "0" is dropped, e.g. a folder that
                    // holds only "lesson1.mp4.tmp".
                    if (!TextUtils.equals(folderBean.getFileNum(), "0")) {
                        folderBeans.add(folderBean);
                    }
                }

            }
        }

        // The scanned path is compared with both roots to choose which field to replace; any other
        // path is scanned and discarded.
        if (mFile.getPath().equals(mp3downloadFolder.getPath()))
            mp3folderBeans = folderBeans;
        else if (mFile.getPath().equals(mp4downloadFolder.getPath()))
            mp4folderBeans = folderBeans;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_frag_download_mp4:
                // A tab switch keeps the current edit mode; the new adapter is built with it and
                // the tab colours follow.
                initLV(MP4FOLDERLIST);
                colorChange(MP4);
                break;
            case R.id.tv_frag_download_mp3:
                initLV(MP3FOLDERLIST);
                colorChange(MP3);
                break;

            case R.id.tv_frag_download_num:
                // Opens the screen for running downloads.
                startActivity(new Intent(mContext, DownloadListAct.class));
                break;
            case R.id.lol_frag_download:
				// Retry after the empty state: the layout is reset and the whole screen is loaded
				// again.
				loadingLayout.init();
                initAct();
                break;
            case R.id.ib_titlebar_left:
                // Back only acts in a file list and returns to the folder list of the same type,
                // rescanned; in a folder list it does nothing.
                switch (LISTTYPE) {
                    case MP4LIST:
                        initLV(MP4FOLDERLIST);
                        break;

                    case MP3LIST:
                        initLV(MP3FOLDERLIST);
                        break;
                }
                break;
            case R.id.tv_titlebar_right://编辑
                // Selected means edit mode is on. Leaving it rebuilds the list without checkboxes;
                // initLV resets select-all and the delete button.
                if(deleteTV.isSelected()){
                    // 此时PopWindow界面已经显示出来
                    deleteTV.setSelected(false);
                    deleteTV.setText("编辑");
                    isEditMode=false;

                    // The popup is hidden before the list is rebuilt without checkboxes.
                    hideController();
                    initLV(LISTTYPE);
                  //消除popwindow
                }else{
                    deleteTV.setSelected(true);
                    deleteTV.setText("取消");
                    isEditMode=true;
                    // The popup is shown first, then the list is rebuilt with checkboxes in the
                    // same mode.
                    showController();
                    initLV(LISTTYPE);
                    //展现popwindow
                }
                break;
            case R.id.btn_downloadmanager_checkall:
                // check is the state written into every row below, taken from the button's new
                // selection.
                boolean check;
                if(checkallBtn.isSelected()){
                    checkallBtn.setText("全选");
                    checkallBtn.setSelected(false);
                    check=false;
                    checkNum = 0;
                }else{
                    checkallBtn.setText("取消全选");
                    checkallBtn.setSelected(true);
                    check=true;
                    // Every row is counted as ticked, e.g. 5 rows give checkNum 5 and the button
                    // reads "删除[5]".
                    checkNum = folderLV.getAdapter().getCount();
                }

                // Folder modes write into folderAdapter, file modes into fileAdapter, matching
                // whatever initLV last put on the ListView.
                if(LISTTYPE==MP3FOLDERLIST||LISTTYPE==MP4FOLDERLIST){
                    for (int i = 0; i < folderAdapter.getCount(); i++) {
                        folderAdapter.isCheckeds.put(i,check);
                    }
                    folderAdapter.notifyDataSetChanged();
                }else{
                    for (int i = 0; i < fileAdapter.getCount(); i++) {
                        fileAdapter.isCheckeds.put(i, check);
                    }
                    fileAdapter.notifyDataSetChanged();
                }

                // The delete button is enabled only while at least one row is ticked, and its
                // label carries the count.
                if(checkNum==0) {
                    deleteBtn.setEnabled(false);
                    deleteBtn.setText("删除");
                }else {
                    deleteBtn.setEnabled(true);
                    deleteBtn.setText(String.format("删除[%d]",checkNum));
                }
                break;
            case R.id.btn_downloadmanager_confirm:
                // Whether every row was ticked is read before the rows are deleted and the list
                // rebuilt.
                boolean all = checkNum == folderLV.getAdapter().getCount();
                // For each ticked folder row, index i maps into mp3folderBeans, and every
                // completed ".mp3" task filed under that folder name is deleted by URL.
                if (LISTTYPE == MP3FOLDERLIST) {
                    for (int i = 0; i < folderAdapter.getCount(); i++) {
                        if (folderAdapter.isCheckeds.get(i)) {
                            List<DownloadInfo> completeTasks = DLManager.getInstance().getCompleteTasks(mp3folderBeans.get(i).getFolderName(), ".mp3");
                            for (DownloadInfo info : completeTasks) {
                                DLManager.getInstance().deleteTask(info.getUrl());
                            }
                        }
                    }
                    // Rescanning shows what is left on disk after the task deletions.
                    initLV(MP3FOLDERLIST);
                    // If every row was deleted, performClick runs the edit branch above; edit mode
                    // is on here, so it turns off and the popup is hidden.
                    if(all)
                        deleteTV.performClick();
                } else if (LISTTYPE == MP4FOLDERLIST) {
                    for (int i = 0; i < folderAdapter.getCount(); i++) {
                        if (folderAdapter.isCheckeds.get(i)) {
                            List<DownloadInfo> completeTasks = DLManager.getInstance().getCompleteTasks(mp4folderBeans.get(i).getFolderName(), ".mp4");
                            for (DownloadInfo info : completeTasks) {
                                DLManager.getInstance().deleteTask(info.getUrl());
                            }
                        }
                    }
                    initLV(MP4FOLDERLIST);
                    if(all)
                        deleteTV.performClick();
                } else {
                    // In a file list, each ticked row deletes the matching task and drops the name
                    // from fileNames, so the rebuilt list shows the rest.
                    if (LISTTYPE == MP3LIST) {
                        // 倒序删除，避免移除后下标错位
                        for (int i = fileAdapter.getCount() - 1; i >= 0; i--) {
                            if (fileAdapter.isCheckeds.get(i)) {
                                // The task is deleted while the name is still in the list, because
                                // deleteFileTask looks tasks up by that name.
                                deleteFileTask(fileNames.get(i));
                                fileNames.remove(i);
                            }
                        }
                        // Rebuilt from the trimmed fileNames without a disk scan.
                        initLV(MP3LIST);
                        // When all files were deleted the course is empty, e.g. 3 of 3 ticked:
                        // edit mode is turned off, which rebuilds MP3LIST, and then the rescanned
                        // MP3 folder list opens.
                        if(all) {
                            deleteTV.performClick();
                            initLV(MP3FOLDERLIST);
                        }

                    } else {
                        // 倒序删除，避免移除后下标错位
                        for (int i = fileAdapter.getCount() - 1; i >= 0; i--) {
                            if (fileAdapter.isCheckeds.get(i)) {
                                deleteFileTask(fileNames.get(i));
                                fileNames.remove(i);
                            }
                        }
                        // Same steps for video files; deleting all of them ends in the rescanned
                        // MP4 folder list.
                        initLV(MP4LIST);
                        if(all) {
                            deleteTV.performClick();
                            initLV(MP4FOLDERLIST);
                        }
                    }
                }
                // Every branch above rebuilds the list through initLV, which clears the selection
                // count, so the next selection starts from zero.
                break;
        }
    }

    /**
     * Deletes the course's task whose file has this name; the rows of a file list follow the disk,
     * not the order of courseTask.
     */
    private void deleteFileTask(String fileName) {
        // Only the file-name part of each task's target path is compared, so every task of the
        // course whose file has this name is deleted.
        for (DownloadInfo info : courseTask) {
            if (new File(info.getTargetPath()).getName().equals(fileName)) {
                DLManager.getInstance().deleteTask(info.getUrl());
            }
        }
    }

    /**
     * mp3和mp4界面的字体和view颜色变换
     *
     * @param current 当前所在界面
     */
    private void colorChange(int current) {
        // Any value other than MP4 is treated as MP3.
        if (current == MP4) {
            mp4TV.setTextColor(getResources().getColor(R.color.green));
            mp4V.setBackgroundResource(R.color.green);
            mp3TV.setTextColor(getResources().getColor(R.color.block));
            mp3V.setBackgroundResource(R.color.grey);

        } else {
            mp3TV.setTextColor(getResources().getColor(R.color.green));
            mp3V.setBackgroundResource(R.color.green);
            mp4TV.setTextColor(getResources().getColor(R.color.block));
            mp4V.setBackgroundResource(R.color.grey);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside edit mode a click opens a folder or plays a file; in edit mode it only ticks or
        // unticks the row.
        if(!isEditMode){

            switch (LISTTYPE) {
                case MP4LIST:
                    // 打开视频activity
                    Intent intent_mp4 = new Intent(getActivity(), VideoAct.class);
                    intent_mp4.putExtra("CourseName", courseName);
                    // The lesson is named by the file name passed through
                    // FileUtils.getFileBaseName, along with the course name.
                    intent_mp4.putExtra("L_Name", FileUtils.getFileBaseName(fileNames.get(position)));
                    startActivity(intent_mp4);
                    break;
                case MP3LIST:
                    //打开音频activity
                    Intent intent_mp3 = new Intent(getActivity(), AudioAct.class);
                    intent_mp3.putExtra("CourseName", courseName);
                    // The audio player gets the same two extras as the video player.
                    intent_mp3.putExtra("L_Name", FileUtils.getFileBaseName(fileNames.get(position)));
                    startActivity(intent_mp3);
                    break;
                case MP4FOLDERLIST:

                    // Position indexes mp4folderBeans because the folder adapter was built on it.
                    // courseTask and fileNames are set before initLV so the file list and later
                    // deletions use this course.
                    courseName = mp4folderBeans.get(position).getFolderName();
                    courseTask = DLManager.getInstance().getCompleteTasks(courseName, ".mp4");
                    fileNames = mp4folderBeans.get(position).getFiles();
                    initLV(MP4LIST);
                    break;
                case MP3FOLDERLIST:

                    // Same as the MP4 case, with the course's completed ".mp3" tasks.
                    courseName = mp3folderBeans.get(position).getFolderName();
                    courseTask = DLManager.getInstance().getCompleteTasks(courseName, ".mp3");
                    fileNames = mp3folderBeans.get(position).getFiles();
                    initLV(MP3LIST);
                    break;
            }
        }else{
           // The row's checkbox is reached through the ViewHolder in the row view's tag and
           // toggled before its new state is read.
           CheckBox   mCheckBox = ((ViewHolder) view.getTag()).getView(R.id.cb_item_folder);
                mCheckBox.toggle();

                if(mCheckBox.isChecked()){
                    // checkNum tracks the number of selected rows by adding or subtracting one per
                    // toggle. It goes back to 0 when select-all is cleared or a list is rebuilt.
                    checkNum++;
                }else checkNum--;

                // Same enable and label rule as for select-all.
                if(checkNum==0) {
                    deleteBtn.setEnabled(false);
                    deleteBtn.setText("删除");
                }else {
                    deleteBtn.setEnabled(true);
                    deleteBtn.setText(String.format("删除[%d]",checkNum));
                }

                // The tick is stored in the adapter's isCheckeds by row so that select-all and
                // delete read the same state; both folder modes share folderAdapter and both file
                // modes share fileAdapter.
                switch (LISTTYPE) {
                    case MP4FOLDERLIST:
                        folderAdapter.isCheckeds.put(position,mCheckBox.isChecked());
                        break;
                    case MP3FOLDERLIST:
                       folderAdapter.isCheckeds.put(position,mCheckBox.isChecked());
                        break;
                    case MP4LIST:
                        fileAdapter.isCheckeds.put(position,mCheckBox.isChecked());
                        break;
                    case MP3LIST:
                        fileAdapter.isCheckeds.put(position,mCheckBox.isChecked());
                        break;
                }
        }

    }

    //EventBus相关
    public void onEventMainThread(AnyEventType event) {
        // Every AnyEventType event recounts the running tasks; greenrobot EventBus calls
        // onEventMainThread on the main thread, so the views can be changed here.
        loadingData = DLManager.getInstance().getLoadingTask();
        if (loadingData.size() == 0)
            loadingTV.setVisibility(View.GONE);
        else {
            loadingTV.setVisibility(View.VISIBLE);
            loadingTV.setText(String.format("%d个下载任务", loadingData.size()));
        }

    }

    private void hideController() {
        // Only dismisses when the popup exists and is showing, so it can be called in any mode.
        if (controler != null && controler.isShowing()) {
            controler.dismiss();
        }
    }

    private void getScreenSize() {
        // The popup spans the full screen width and is 44 dp high, turned into pixels by
        // Tools.dip2px.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        controllerHight = Tools.dip2px(getActivity(),44);
    }


    private void showController() {
        if (controler != null) {
            // Anchored below folderLV and raised by its own height, so it sits over the bottom
            // strip of the list. The size is set after showing because the popup was built without
            // one.
            controler.showAsDropDown(folderLV, 0, -controllerHight);
            controler.update(screenWidth, controllerHight);
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed if still open, and unregistering stops events from reaching this
        // fragment after it is destroyed.
        super.onDestroy();
        hideController();
        EventBus.getDefault().unregister(this);
    }
}
