/*
 * Collects a brand's join application: contact name, phone, a qualification file and a
 * description. Tapping the file button offers camera or gallery; the picked image comes back in
 * onActivityResult and is uploaded. The returned file name is then written into the credentials
 * field, which subApplyInfo requires before posting YZS403. Both network callbacks only send codes
 * to the handler field, which updates views, shows success or error HUDs and, after a successful
 * submit, opens MyIntentActivity. Each new pick resets the upload state first, so the list, path
 * and URI describe only the latest image.
 */
package com.ixtalin.merchants.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.FileResultEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.http.OnFileCallback;
import com.ixtalin.merchants.ui.toolview.ClearEditText;
import com.ixtalin.merchants.util.ClassPathUtil;
import com.ixtalin.merchants.util.FileUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.ixtalin.merchants.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BrandSettledActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private ClearEditText edtLinkman, edtLinkTel, edtCredentials, edtRemark;
    private Button btnFile, btnSub, btnCancel;

    /**
     * Filled from the upload response and emptied by clear() before each pick, so index 0 is
     * always a file from the latest upload.
     */
    private List<FileResultEntity> fileList = new ArrayList<>();
    /**
     * Used both as a message code and as a delay in milliseconds: code 1000 matches no branch in
     * the handler, so it only closes the progress HUD, while delays of 1000 space the HUD changes
     * a second apart.
     */
    private Integer dismiss = 1000;
    private Context context = this;
    //拍照设备图片保存路径
    private String imagePath;
    //相册选择图片保存路径
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_settled);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image).setTitle("品牌入驻");

        edtLinkman = (ClearEditText) findViewById(R.id.edt_linkman);
        edtLinkTel = (ClearEditText) findViewById(R.id.edt_linktel);
        edtCredentials = (ClearEditText) findViewById(R.id.edt_credentials);
        edtRemark = (ClearEditText) findViewById(R.id.edt_remark);

        btnFile = (Button) findViewById(R.id.btn_file);
        btnFile.setOnClickListener(this);
        btnSub = (Button) findViewById(R.id.btn_sub);
        btnSub.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first so it does not cover the action sheet; taps on the sheet's
        // items arrive in onItemClick below.
        if (view.getId() == btnFile.getId()) {
            hideKeyBoard();
            new AlertView("上传附件", null, "取消", null, new String[]{"拍照", "从相册中选择"}, this, AlertView.Style.ActionSheet, this).show();

        } else if (view.getId() == btnSub.getId()) {
            subApplyInfo();
        } else if (view.getId() == btnCancel.getId()) {
            finish();
        }
    }

    /**
     * Resets the previous upload's state so uploadImage cannot mix an old camera path with a new
     * gallery URI.
     */
    private void clear() {
        if (fileList.size() > 0) fileList.clear();
        if (imagePath != null) imagePath = null;
        if (uri != null) uri = null;
    }

    @Override
    public void onItemClick(Object o, int position) {
        // State is cleared before the position is checked, so even a position other than 0
        // (camera, request 1) or 1 (gallery, request 2) still discards the last upload.
        clear();
        Constant.verifyStoragePermissions(this);
        if (position == 0) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(openCameraIntent, 1);
        } else if (position == 1) {
            //调用系统的相册
            Intent intent = new Intent();
            // 开启Pictures画面Type设定为image
            intent.setType("image/*");
            //使用Intent.ACTION_GET_CONTENT这个Action
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are not compared; the source is told apart by the data: a camera result
        // carries a Bitmap under the "data" extra, which is saved to a file, and a gallery result
        // carries a content URI.
        if (resultCode == RESULT_OK) {
            //返回为拍照时保存图片路径
            if (data != null && data.hasExtra("data")) {
                Bitmap bm = data.getParcelableExtra("data");
                imagePath = FileUtil.createFile(bm);
                //上传图片
                uploadImage();
            }

            //返回为图片时保存图片路径
            if (data != null && data.getData() != null) {
                uri = data.getData();
                //上传图片
                uploadImage();
            }
        }
    }

    private void uploadImage() {
        try {
            // A non-empty imagePath means a camera shot; otherwise the gallery URI is resolved to
            // a file path, which is why clear() must empty both before a new pick.
            HttpService.filePost(context, API.FILE_UPLOAD, StringUtil.isEmpty(imagePath)
                            ? SystemUtil.getRealFilePath(BrandSettledActivity.this, uri) : imagePath,
                    new OnFileCallback() {
                        @Override
                        public void onResult(String dataJson, String errorMsg, Boolean isTimeout) {
                            // Code 1000 closes the upload HUD at once, and the outcome follows
                            // 1000 ms later; on success the parsed entries are appended and code 1
                            // arrives a second after the HUD closed.
                            handler.sendEmptyMessage(dismiss);
                            if (errorMsg == null) {
                                // The response is a JSON array, and each element becomes one
                                // FileResultEntity.
                                fileList.addAll(JSONArray.parseArray(dataJson, FileResultEntity.class));
                                handler.sendEmptyMessageDelayed(1, dismiss);
                            } else {
                                if (errorMsg.equals("服务器出错500")) {
                                    handler.sendEmptyMessageDelayed(Constant.HANDLE_500, dismiss);
                                } else {
                                    handler.sendMessageDelayed(new MessageUtil(-1)
                                            .addString("handlerError", errorMsg), dismiss);
                                }
                            }
                        }
                    });
        } catch (IOException e) {
            // filePost hands an upload that fails to start to the callback, so this is not reached.
            e.printStackTrace();
        }
    }

    private void subApplyInfo() {
        // Checks run top to bottom and stop at the first failure; the phone must be non-blank and
        // also pass checkMobile, and the credentials field is normally filled by a successful
        // upload.
        if (StringUtil.isBlank(edtLinkman.getText().toString())) {
            showToast("请填写联系人");
        } else if (StringUtil.isBlank(edtLinkTel.getText().toString())) {
            showToast("请填写联系方式");
        } else if (!ClassPathUtil.checkMobile(edtLinkTel.getText().toString())) {
            showToast("手机号码格式不正确!");
        } else if (StringUtil.isBlank(edtCredentials.getText().toString())) {
            showToast("请上传资质文件");
        } else if (StringUtil.isBlank(edtRemark.getText().toString())) {
            showToast("请填写入驻描述");
        } else {
            HttpService.post(this, API.YZS403, new HashMap<String, Object>() {
                {
                    put("memberid", Constant.UserEntity.getMemberid());
                    put("remark", edtRemark.getText().toString());
                    put("contactsname", edtLinkman.getText().toString());
                    put("contactstel", edtLinkTel.getText().toString());
                    put("credentials", edtCredentials.getText().toString());
                    // Province comes from saved preferences with a fixed fallback; city is always
                    // the same fixed value.
                    put("province", sp.getString("provincecode", "福建省"));
                    put("city", "福州市");
                }
            }, new OnCallback() {
                @Override
                public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                    // Any response without errorMsg counts as success here; the status field is
                    // not read.
                    if (errorMsg == null) {
                        handler.sendEmptyMessage(2);
                    } else {
                        if (errorMsg.equals("服务器出错500")) {
                            handler.sendEmptyMessage(Constant.HANDLE_500);
                        } else {
                            handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                        }
                    }
                }
            });
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
            // Code 1 is posted to the credentials view, which writes the first uploaded file name,
            // shows a success HUD and schedules code 1000 to hide it after 1000 ms.
            if (msg.what == 1) {
                findViewById(R.id.edt_credentials).post(new Runnable() {
                    @Override
                    public void run() {
                        edtCredentials.setText(fileList.get(0).getFileName());
                        svProgressHUD.showSuccessWithStatus("文件上传成功", SVProgressHUD.SVProgressHUDMaskType.Black);
                        handler.sendEmptyMessageDelayed(dismiss, dismiss);
                    }
                });
            } else if (msg.what == 2) {
                svProgressHUD.showSuccessWithStatus("提交成功", SVProgressHUD.SVProgressHUDMaskType.Black);
                // After 1000 ms the timer opens MyIntentActivity with position "1", finishes this
                // screen and cancels itself, ending the timer's thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        intent2Activity(MyIntentActivity.class, new HashMap<String, Object>() {
                            {
                                put("position", "1");
                            }
                        });
                        finish();
                        timer.cancel();
                    }
                }, 1000);
            } else if (msg.what == -1) {
                // Code -1 shows the raw error text in a HUD that the user can cancel.
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"),
                        SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };
}
