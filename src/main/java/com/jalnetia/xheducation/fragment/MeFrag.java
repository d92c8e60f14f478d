/*
 * Runs the personal page: it fetches the user's profile and learning state, shows a round avatar,
 * and offers update checking, exit, year switching, user switching, a phone call and a
 * network-listener toggle. The avatar is replaced through a bottom popup: the camera or gallery
 * result is handed to a crop activity, and the cropped bitmap comes back in onActivityResult. The
 * camera output, the crop output and the image loaded in loadData all use the one file path built
 * by getAvatar. While the popup is shown it dims the activity window, and onDismiss restores it.
 */
package com.jalnetia.xheducation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.finalteam.toolsfinal.ManifestUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetia.xheducation.R;
import com.jalnetia.xheducation.activity.YearCoursesAct;
import com.jalnetia.xheducation.base.BaseFrag;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.PersonInfo;
import com.jalnetia.xheducation.http.HttpUpdate;
import com.jalnetia.xheducation.utils.ImageUtils;
import com.jalnetia.xheducation.utils.MD5Utils;
import com.jalnetia.xheducation.utils.NetUtils;
import com.jalnetia.xheducation.utils.SDCardUtils;
import com.jalnetia.xheducation.utils.ShareUtil;
import com.jalnetia.xheducation.utils.SystemInfo;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MeFrag extends BaseFrag implements View.OnClickListener,
        PopupWindow.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    private View popView;
    private PopupWindow mPopupWindow;
    private ToggleButton netChanger;
    private TextView nameTV, idcardTV, lstateTV, shutTV, switchYearTV, switchUserTV, updateTV, phoneTV;
    private ImageView avatar;
    private Button picBtn, cameraBtn, cancelBtn;

    /**
     * The three request codes differ so that onActivityResult can tell which started activity
     * returned.
     */
    private final int CAMERA_REQUEST_CODE = 1;
    private final int GALLERY_REQUEST_CODE = 2;
    private final int CROP_REQUEST_CODE = 3;

    @Override
    protected int loadLayout() {
        return R.layout.frag_me;
    }

    @Override
    protected void findView(View view) {
        nameTV = view.findViewById(R.id.tv_me_name);
        updateTV = view.findViewById(R.id.tv_me_update);
        // The version name is read from the app manifest and placed after the label with tab
        // spacing.
        updateTV.setText("检查更新\t\t\t\t\t\t" + ManifestUtils.getVersionName(mContext));
        netChanger = view.findViewById(R.id.tb_me_changeinter);
        // Restores the saved switch state; this reaches onCheckedChanged only if regListener has
        // already attached the listener.
        netChanger.setChecked(ShareUtil.getNETChanger());
        phoneTV = view.findViewById(R.id.tv_phone);
        idcardTV = view.findViewById(R.id.tv_me_idcard);
        lstateTV = view.findViewById(R.id.tv_me_learning_state);
        switchYearTV = view.findViewById(R.id.tv_me_switchyear);
        switchUserTV = view.findViewById(R.id.tv_me_switchuser);
        shutTV = view.findViewById(R.id.tv_me_shut);
        avatar = view.findViewById(R.id.iv_me_avatar);

        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_avatar, null, false);
        // The popup is full width and as tall as its content, and being focusable it takes input
        // while shown.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.avatarpopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x0000);
        mPopupWindow.setBackgroundDrawable(dw);
        picBtn = popView.findViewById(R.id.btn_pop_avatar_pic);
        cameraBtn = popView.findViewById(R.id.btn_pop_avatar_camera);
        cancelBtn = popView.findViewById(R.id.btn_pop_avatar_cancel);
    }

    @Override
    protected void regListener() {
        switchYearTV.setOnClickListener(this);
        switchUserTV.setOnClickListener(this);
        avatar.setOnClickListener(this);
        mPopupWindow.setOnDismissListener(this);
        picBtn.setOnClickListener(this);
        phoneTV.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        shutTV.setOnClickListener(this);
        updateTV.setOnClickListener(this);
        netChanger.setOnCheckedChangeListener(this);
    }

    @Override
    protected void loadData() {
        getInfo();
        Bitmap bitmap;
        // This is the same file the camera and the crop write to, so a saved avatar shows on the
        // next load; otherwise the bundled default image is used.
        File avatarFile = getAvatar();
        if (avatarFile.isFile()&&avatarFile.exists()) {
            bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_avatar);
        }
        // Both image sources go through the same rounding, so the avatar looks the same either
        // way.
        avatar.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera wrote its photo to the avatar file passed as EXTRA_OUTPUT, so on success
            // that file's URI goes to the crop step; a cancelled capture only closes the popup.
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    startImageZoom(getAvaterUri(), getAvatar());
                }
                break;
            case GALLERY_REQUEST_CODE:
                // The picked image arrives as a URI in the returned intent; a cancelled pick gives
                // null data and returns before the popup is dismissed.
                if (data != null) {
                    Uri uri = data.getData();
                    startImageZoom(uri, getAvatar());
                } else {
                    return;
                }
                break;
            case CROP_REQUEST_CODE:
                if (data == null) {
                    Log.i("fy", "剪裁data == null");
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras == null) {
                    Log.i("fy", "剪裁extras == null");
                    return;
                }
                // The crop was started with return-data set, so the square bitmap is read from the
                // "data" extra and displayed here.
                Bitmap bm = extras.getParcelable("data");
                avatar.setImageBitmap(ImageUtils.toRoundBitmap(bm));
                break;
        }
        // Reached after camera, gallery and crop results, and for any other request code, so the
        // popup closes once a choice has come back.
        mPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_me_avatar: // 头像
                showPopupWindow();
                break;
            case R.id.tv_me_update: // 更新
                HttpUpdate.getUpdate(getActivity(), 1);
                break;
            case R.id.tv_me_shut: // 退出
                MApplication application = (MApplication) mContext.getApplicationContext();
                application.exit();
                break;
            case R.id.tv_me_switchyear: // 切换年度
                startActivity(new Intent(getContext(), YearCoursesAct.class));
                break;
            case R.id.tv_me_switchuser: // 切换用户
                ShareUtil.destroyUser();
                getActivity().finish();
                break;
            case R.id.tv_phone: // 联系电话
                // ACTION_CALL places the call directly instead of opening the dialer, and Android
                // requires the CALL_PHONE permission for it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01234567890"));
                startActivity(intent);
                break;
            case R.id.btn_pop_avatar_camera: // 拍照
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo is written to the avatar file rather than returned as a thumbnail, so
                // onActivityResult finds it by path.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getAvaterUri());
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                break;
            case R.id.btn_pop_avatar_pic: // 从相册选取
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, GALLERY_REQUEST_CODE);
                break;
            case R.id.btn_pop_avatar_cancel:
                mPopupWindow.dismiss();
                break;
        }
    }

    private void showPopupWindow() {
        if (mPopupWindow != null) {
            // Shown at the bottom of the window; the avatar view only supplies the window to
            // attach to.
            mPopupWindow.showAtLocation(avatar, Gravity.BOTTOM, 0, 0);

            WindowManager.LayoutParams lp = getActivity().getWindow()
                    .getAttributes();
            // Dims the whole activity to 40% opacity while the popup is open.
            lp.alpha = 0.4f;
            getActivity().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onDismiss() {
        // Runs whenever the popup closes, from the cancel button or from onActivityResult, so the
        // dimming set in showPopupWindow is undone.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1f;
        getActivity().getWindow().setAttributes(lp);
    }

    private Uri getAvaterUri() {
        return Uri.fromFile(getAvatar());
    }

    private File getAvatar() {
        // A fixed name, avatar.jpg, in the pictures directory from SDCardUtils, so each new photo
        // or crop overwrites the previous one.
        return new File(SDCardUtils
                .getFileDirectory(mContext, Environment.DIRECTORY_PICTURES)
                .getAbsolutePath()
                + File.separator + "avatar.jpg");
    }

    private void startImageZoom(Uri uri, File outFile) {
        // Asks for a 1:1 crop scaled to 150 by 150, returned as a bitmap in the result and also
        // aimed at outFile as JPEG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", CompressFormat.JPEG.name());
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 获取个人信息数据
     */
    private void getInfo() {
        // With no network the profile request is skipped without a message, and the fields keep
        // their layout text.
        if (NetUtils.CheckNetwork(mContext)) {
            RequestParams params = new RequestParams(
                    "http://api.edu-service.example/CheckUser.asmx/CheckUser_Info");
            params.addParameter("UserID", ShareUtil.getS_Id());
            params.addParameter("YearNum", ShareUtil.getYearNum());
            params.addParameter("UnionID", ShareUtil.getUnionID() + "");
            params.addParameter("Key", MD5Utils.encode("YOUR_API_KEY"));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject responseObject = jsonParser.parse(result).getAsJsonObject();
                    // Msg is read before the code is checked, so the reply must carry it even on
                    // success.
                    String code = responseObject.get("Code").getAsString();
                    String msg = responseObject.get("Msg").getAsString();
                    if (TextUtils.equals(code, "0")) {
                        JsonObject dataObject = responseObject.get("Data").getAsJsonObject();
                        Gson gson = new Gson();
                        PersonInfo personInfo = gson.fromJson(dataObject, PersonInfo.class);
                        String idcardnum = personInfo.getIdCard();
                        int S_LearningState = personInfo.getS_LearningState();
                        String UserName = personInfo.getUserName();
                        nameTV.setText(UserName);
                        // Html.fromHtml renders the ID number bold and colored after its label.
                        idcardTV.setText(Html
                                .fromHtml("身份证号"
                                        + "\t\t"
                                        + "<font color=\"#d2c53d\"><strong>"
                                        + idcardnum + "</strong></font>"));
                        // A learning state of 0 shows as not passed; any other value shows as
                        // completed.
                        if (S_LearningState == 0) {
                            lstateTV.setText(Html
                                    .fromHtml("学习状态"
                                            + "\t\t"
                                            + "<font color=\"#d2c53d\"><strong>未通过</strong></font>"));
                        } else {
                            lstateTV.setText(Html
                                    .fromHtml("学习状态"
                                            + "\t\t"
                                            + "<font color=\"#d2c53d\"><strong>已完成</strong></font>"));
                        }
                    }else {
                        SystemInfo.toast(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or request failures show a dialog, while a non-zero Code only shows
                    // a toast.
                    showLoadFailDialog("个人信息获取失败");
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is stored first so that the next findView restores it; then the application
        // registers or unregisters its network-change listener to match.
        ShareUtil.setNETChanger(isChecked);
        if (isChecked) {
            MApplication.getInstance().registerNETChanger();
            SystemInfo.toast("已打开");
        } else {
            MApplication.getInstance().unregisterNETChanger();
            SystemInfo.toast("已关闭");
        }
    }

}
