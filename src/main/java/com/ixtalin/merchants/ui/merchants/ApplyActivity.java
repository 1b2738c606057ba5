/*
 * Shows the shop passed in under "shopEntity" and collects an intent application for it, with a
 * contact, a phone number, an uploaded credentials file and a description. The attachment button
 * opens an action sheet. Its camera or gallery choice comes back through onActivityResult as a
 * file path, and uploadImage posts that file. The upload reply's first file name is then written
 * into the credentials field. Submit checks the form and posts it to API.YZS305. Every network
 * reply becomes a message code (1, 2, -1 or HANDLE_500) that the handler turns into UI changes.
 */
package com.ixtalin.merchants.ui.merchants;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.ixtalin.merchants.entity.ShopEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.http.OnFileCallback;
import com.ixtalin.merchants.ui.mine.MyIntentActivity;
import com.ixtalin.merchants.ui.toolview.ClearEditText;
import com.ixtalin.merchants.util.ClassPathUtil;
import com.ixtalin.merchants.util.FileUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.ixtalin.merchants.util.SystemUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//意向提交
public class ApplyActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    /**
     * Serves both as a delay in milliseconds and as a message code. Code 1000 matches no branch in
     * the handler, so the delayed message only triggers the HUD dismissal at the top of
     * handleMessage, which closes the upload success HUD after one second.
     */
    private Integer dismiss = 1000;

    private ShopEntity shopEntity;
    private TextView tvSpname; //位置名称
    private TextView tvSpyt; //用途
    private TextView tvSparea; //面积
    private TextView tvSpprice;  //价格
    private TextView tvFloor; //楼层

    private ClearEditText edtLinkman; //联系人
    private ClearEditText edtLinkTel; //联系电话
    private ClearEditText edtCredentials; //资质列表
    private ClearEditText edtRemark; //意向描述

    private Button btnFile; //上传
    private Button btnSub; //提交
    private Button btnCancel; //取消


    /**
     * Filled by onActivityResult from either a camera bitmap or a gallery uri, then read by
     * uploadImage.
     */
    private String imagePath;//图片绝对路径
    private Uri uri; //选择图片的uri
    /**
     * Holds the parsed upload reply; the handler reads its first entry when message 1 arrives.
     */
    private List<FileResultEntity> fileList;//返回文件列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        navigationBar = new NavigationBar(this)
                .setLeftImage(R.drawable.left_image)
                .setTitle("意向提交");

        // Must be present in the intent, because initBaseInfo dereferences it without a null
        // check.
        shopEntity = (ShopEntity) getIntent().getSerializableExtra("shopEntity");

        //初始化信息
        initBaseInfo();
        initFormInfo();
    }

    //商铺信息初始化
    private void initBaseInfo() {
        tvSpname = (TextView) findViewById(R.id.tv_spname);
        tvSpyt = (TextView) findViewById(R.id.tv_spyt);
        tvSparea = (TextView) findViewById(R.id.tv_sparea);
        tvSpprice = (TextView) findViewById(R.id.tv_spprice);
        tvFloor = (TextView) findViewById(R.id.tv_floor);

        tvSpname.setText(shopEntity.getMucname());
        // A blank purpose name shows the placeholder "暂无" instead of an empty label.
        tvSpyt.setText(StringUtil.isBlank(shopEntity.getSpyt_name()) ? "暂无" : shopEntity.getSpyt_name());
        // The unit is appended to the raw value, so an area of 120 shows as "120m²" and a price of
        // 5000 as "5000元".
        tvSparea.setText(shopEntity.getSparea() + "m²");
        tvSpprice.setText(shopEntity.getSpprice() + "元");
        tvFloor.setText(shopEntity.getFloor());
    }

    //表单信息初始化
    private void initFormInfo() {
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
    public void onClick(View v) {
        hideKeyBoard();

        // Views are matched by id; a click from any other view does nothing beyond hiding the
        // keyboard.
        if (v.getId() == btnFile.getId()) { //上传文件
            new AlertView("上传附件", null,
                    "取消", null,
                    new String[]{"拍照", "从相册中选择"},
                    this, AlertView.Style.ActionSheet, this).show();

        } else if (v.getId() == btnSub.getId()) { //提交
            subApplyInfo();
        } else if (v.getId() == btnCancel.getId()) { //取消
            finish();
        }
    }

    //清空上传文件参数
    private void clear() {
        if (fileList != null) {
            fileList.clear();
        }
        imagePath = null;
        uri = null;
    }

    @Override
    public void onItemClick(Object o, int position) { //选择附件来源
        // Resets the previous attachment's path, uri and file list before a new pick. Positions
        // other than 0 and 1 therefore still drop the old state while starting no picker.
        clear();
        Constant.verifyStoragePermissions(this);

        if (position == 0) {//拍照
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
        } else if (position == 1) { //从相册中选择
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
    }

    //重写activity的返回事件，获取图片的根据uri获取图片的绝对路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing further. The request code is not checked; the
        // branch is chosen by what the result intent carries.
        if (resultCode == Activity.RESULT_OK) {
            // A camera result carries its picture as a Bitmap in the "data" extra.
            // FileUtil.createFile writes it out, and its return value becomes imagePath.
            if (data != null && data.hasExtra("data")) { //拍照上传
                Bitmap bitmap = data.getParcelableExtra("data");
                imagePath = FileUtil.createFile(bitmap);
                uploadImage();
            } else if (data != null && data.getData() != null) { //相册上传
                uri = data.getData();
                imagePath = SystemUtil.getRealFilePath(this, uri);
                uploadImage();
            }
        }
    }

    //上传附件请求参数
    private void uploadImage() {
        try {
            HttpService.filePost(this, API.FILE_UPLOAD, imagePath, new OnFileCallback() {
                @Override
                public void onResult(String dataJson, String errorMsg, Boolean isTimeout) {
                    // A null errorMsg marks success; dataJson is then parsed as a JSON array of
                    // FileResultEntity.
                    if (errorMsg == null) {
                        fileList = JSONArray.parseArray(dataJson, FileResultEntity.class);
                        handler.sendEmptyMessage(1);
                    } else {
                        // "服务器出错500" is matched exactly so server failures get the alert instead of
                        // the generic error HUD.
                        if (errorMsg.equals(Constant.SERVIER500)) {
                            handler.sendEmptyMessage(Constant.HANDLE_500);
                        } else {
                            // Other errors travel in a what = -1 message with the text under
                            // "handlerError", which the handler's -1 branch reads back.
                            handler.sendMessage(
                                    new MessageUtil(-1)
                                            .addString("handlerError", errorMsg)
                            );
                        }
                    }
                }
            });
        } catch (IOException e) {
            // filePost hands an upload that fails to start to the callback, so this is not reached.
            e.printStackTrace();
        }

    }

    //提交意向请求
    private void subApplyInfo() {
        // Checks run in this order and only the first failing one shows a toast; nothing is sent
        // until every field passes. The phone number must be non-blank before checkMobile
        // validates its format.
        if (StringUtil.isBlank(edtLinkman.getText().toString())) {
            showToast("请填写联系人");
        } else if (StringUtil.isBlank(edtLinkTel.getText().toString())) {
            showToast("请填写联系方式");
        } else if (!ClassPathUtil.checkMobile(edtLinkTel.getText().toString())) {
            showToast("手机号码格式不正确!");
        } else if (StringUtil.isBlank(edtCredentials.getText().toString())) {
            showToast("请上传资质文件");
        } else if (StringUtil.isBlank(edtRemark.getText().toString())) {
            showToast("请填写意向描述");
        } else {
            // The anonymous HashMap subclass fills itself in its initializer, reading the form
            // fields and shop values at the moment of submission.
            HttpService.post(ApplyActivity.this, API.YZS305, new HashMap<String, Object>() {{
                put("memberid", Constant.UserEntity.getMemberid());
                put("spcode", shopEntity.getSpcode());
                put("muid_name", shopEntity.getMucname());
                put("muid", shopEntity.getMuid());
                put("remark", edtRemark.getText().toString());
                put("contactsname", edtLinkman.getText().toString()); //联系人
                put("contactstel", edtLinkTel.getText().toString()); //联系方式
                put("credentials",edtCredentials.getText().toString()); //资质列表
            }}, new OnCallback() {
                @Override
                public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                    if (errorMsg == null) {
                        // Success is signalled as message 2, which shows the success HUD and then
                        // leaves for MyIntentActivity.
                        handler.sendEmptyMessage(2);
                    } else {
                        if (errorMsg.equals(Constant.SERVIER500)) {
                            handler.sendEmptyMessage(Constant.HANDLE_500);
                        } else {
                            handler.sendMessage(
                                    new MessageUtil(-1)
                                            .addString("handlerError", errorMsg)
                            );
                        }
                    }
                }
            });
        }
    }


    /**
     * Created with the no-argument constructor while the activity is constructed, so handleMessage
     * runs on the main thread whatever thread the HTTP callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including the delayed code-1000 one, first closes the inherited
            // svProgressHUD if it is showing.
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }

            if (msg.what == 1) { //上传附件的返回文件name
                // The text change and success HUD are posted to the credentials view, so they run
                // after this message has been handled; then code 1000 is scheduled to close the
                // HUD one second later.
                findViewById(R.id.edt_credentials).post(new Runnable() {
                    @Override
                    public void run() {
                        edtCredentials.setText(fileList.get(0).getFileName());
                        svProgressHUD.showSuccessWithStatus("文件上传成功",SVProgressHUD.SVProgressHUDMaskType.Black);
                        handler.sendEmptyMessageDelayed(dismiss, dismiss);
                    }
                });
            } else if (msg.what == 2) { //提交成功
                svProgressHUD.showSuccessWithStatus("提交成功",SVProgressHUD.SVProgressHUDMaskType.Black);
                // After one second the timer opens MyIntentActivity, finishes this screen and
                // cancels itself, so its single run is also its last.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        intent2Activity(MyIntentActivity.class);
                        finish();
                        timer.cancel();
                    }
                }, 1000);
            } else if (msg.what == -1) { //错误提示
                // Errors are shown in a new SVProgressHUD instance with the BlackCancel mask
                // rather than in the inherited one.
                new SVProgressHUD(ApplyActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) { //服务器出错
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };

}
