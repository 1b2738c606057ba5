/*
 * Checks the server for a newer app build, shows an update dialog and downloads and opens the new
 * APK. checkVersion posts a request whose callback stores the parsed VersionEntity in a field and
 * posts message 3 to the handler, so doCheckVersion runs on the handler's thread. There it
 * compares the server version with the installed versionCode and shows the forced or optional
 * dialog, or calls the no-new-version listener. Accepting starts DownloadFileAsync, which reports
 * progress to the optional ProgressBar and posts message 1 on any failure. Two static flags shared
 * by all instances drive the press-back-twice-to-exit behaviour on both dialogs.
 */
package com.ixtalin.merchants.ui.toolview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.VersionEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateTool {
    /**
     * Static, so state is shared across every UpdateTool instance. isExit is set for 2000 ms after
     * the first back press. isDoubleClick is set for 500 ms so that repeat key events for one
     * press are ignored.
     */
    private static Boolean isExit = false;
    private static Boolean isDoubleClick = false;
    private Context context;
    /**
     * noNewVersionListener fires when no update is needed. hasNewNotUpdateListener backs the
     * optional dialog's postpone button and the download-failure dialog.
     */
    private OnClickListener noNewVersionListener,hasNewNotUpdateListener;
    private View.OnClickListener timeOutListener;
    private VersionEntity versionEntity;
    private ProgressBar progressBar;
    /**
     * The Handler field is created during construction, so it is bound to the looper of the thread
     * that builds this object; build it on the UI thread. progressBar may be null.
     */
    public UpdateTool(Context context, OnClickListener noNewVersionListener, OnClickListener hasNewNotUpdateListener, View.OnClickListener timeOut,ProgressBar progressBar) {
        this.context = context;
        this.noNewVersionListener = noNewVersionListener;
        this.hasNewNotUpdateListener = hasNewNotUpdateListener;
        timeOutListener = timeOut;
        this.progressBar = progressBar;
    }

    /**
     * Reads the installed versionName; if the package lookup fails it returns the fixed
     * placeholder text instead.
     */
    public String getLocalVersion() {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "未知版本号";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = String.valueOf(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Sends API.YZS0005 with no parameters. A null message means success. Work is handed to the
     * handler rather than done in the callback, so the dialogs are built on the handler's thread.
     */
    public void checkVersion() {
        HttpService.post(context,API.YZS0005, null, new OnCallback() {
            @Override
            public void onResult(JSONObject result, String message, Boolean isTimeOut) {
                if (message == null) {
                    versionEntity = JSONUtil.parseObject(result.toJSONString(), VersionEntity.class);
                    handler.sendEmptyMessage(3);
                } else {
                    // Only this exact server-error text maps to Constant.HANDLE_500, which shows
                    // an alert and a HUD. Every other error text goes to what = -1, which shows
                    // only the HUD.
                    if (message.equals("服务器出错500")) {
                        handler.sendMessage(new MessageUtil(Constant.HANDLE_500).addString("handlerError", message));
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", message));
                    }
                }
            }

        });
    }

    /**
     * Uses the numeric versionCode, not the versionName that getLocalVersion reads.
     */
    private void doCheckVersion(VersionEntity versionEntity) {
        Integer versionCode = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both sides must parse as ints. For example, server "12" against local 11 gives 12 > 11,
        // so a dialog is shown; "11" or less falls to the no-new-version branch.
        if (!StringUtil.isEmpty(versionEntity.getVersion()) && !StringUtil.isEmpty(versionCode.toString()) &&
                Integer.parseInt(versionEntity.getVersion()) > Integer.parseInt(versionCode.toString())) {
            // "1"/"Y" gives the dialog with no postpone button and "0"/"N" the one with it. Any
            // other value shows no dialog and does not call either listener.
            if (versionEntity.getIs_must().equals("1") || versionEntity.getIs_must().equals("Y")) {
                showMustAlert(versionEntity);
            }
            if (versionEntity.getIs_must().equals("0") || versionEntity.getIs_must().equals("N")) {
                showNoMustAlert(versionEntity);
            }
        } else {
            // Listener is invoked directly with a null dialog and which = 0.
            noNewVersionListener.onClick(null, 0);
        }
    }
    /**
     * Non-cancelable, so it closes only through its buttons: download now, or the neutral button
     * handed to hasNewNotUpdateListener.
     */
    private void showNoMustAlert(final VersionEntity versionEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("检测到新版本" + versionEntity.getVersion_info());
        if (!StringUtil.isEmpty(versionEntity.getRemark())) {
            builder.setMessage(versionEntity.getRemark());
        }
        builder.setNegativeButton("确定更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadFileAsync download = new DownloadFileAsync();
                download.execute(versionEntity.getDownload_url(), versionEntity.getVersion_info());
            }
        });
        // Returning false leaves the key event unconsumed. Because the dialog is non-cancelable,
        // back still does not dismiss it and only drives the exit logic.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    System.out.println("点击");
                    // The 500 ms flag lets only the first of the events a single press produces,
                    // such as down and up, reach exitBy2Click.
                    if (!isDoubleClick) {//第一次按下
                        System.out.println("一次点击");
                        isDoubleClick = true;
                        Timer tDouble = new Timer();
                        tDouble.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isDoubleClick = false;
                            }
                        }, 500);
                        exitBy2Click();
                    }
                }
                return false;
            }
        });
        // The caller's listener receives the dialog and button directly; this class adds nothing
        // to the postpone path.
        builder.setNeutralButton("下次更新", hasNewNotUpdateListener);
        builder.show();
    }

    /**
     * Same as showNoMustAlert minus the neutral button, so the user can only download or exit with
     * back.
     */
    private void showMustAlert(final VersionEntity versionEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("检测到新版本" + versionEntity.getVersion_info());
        if (!StringUtil.isEmpty(versionEntity.getRemark())) {
            builder.setMessage(versionEntity.getRemark());
        }
        builder.setNegativeButton("确定更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadFileAsync download = new DownloadFileAsync();
                download.execute(versionEntity.getDownload_url(), versionEntity.getVersion_info());
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    System.out.println("点击");
                    if (!isDoubleClick) {//第一次按下
                        System.out.println("一次点击");
                        isDoubleClick = true;
                        Timer tDouble = new Timer();
                        tDouble.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isDoubleClick = false;
                            }
                        }, 500);
                        exitBy2Click();
                    }
                }
                return false;
            }
        });
        builder.show();
    }

    /**
     * The negative button is given an empty listener, so it only dismisses the alert.
     */
    protected void showErrorAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("服务器出错500");
        alertDialog.setNegativeButton("确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * Message codes: 1 means the download failed, -1 a general error, HANDLE_500 a server 500, and
     * 3 that the version data has arrived. Any other code falls to the toast branch. Error texts
     * travel in the Bundle under "handlerError", set through MessageUtil.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Posted from doInBackground's catch. Dismissing this alert routes the user to the
            // same path as postponing the update.
            if (msg.what == 1) {
                AlertDialog.Builder errorAlert = new AlertDialog.Builder(context);
                errorAlert.setMessage("下载失败，请稍后重试");
                errorAlert.setNeutralButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hasNewNotUpdateListener.onClick(null, 0);
                    }
                });
                errorAlert.show();
            } else if (msg.what == -1) {
                SVProgressHUD svProgressHUD = new SVProgressHUD(context);
                svProgressHUD.showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                SVProgressHUD svProgressHUD = new SVProgressHUD(context);
                svProgressHUD.showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == 3) {
                doCheckVersion(versionEntity);
            } else {
                Toast.makeText(context, "下载中", 1);
            }
        }
    };

    /**
     * First call arms isExit and shows a toast. A second call within 2000 ms ends the process.
     * After that, a Timer thread clears the flag and the next press starts over.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // Terminates the whole VM process at once, not just the current activity.
            System.exit(0);
        }
    }

    /**
     * Params are {download url, version label}; the label becomes the file name. Progress is
     * published as percentage strings.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Read when the task object is created, i.e. on the thread that taps the update button.
         */
        File rootDir = Environment.getExternalStorageDirectory();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL u = new URL(aurl[0]);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                // getContentLength is -1 when the server sends no length, which is why progress is
                // published only when it is positive.
                int lenghtOfFile = c.getContentLength();
                File downloadDir = new File(rootDir + "/download/");
                // Target path is <external storage>/download/<label>.apk.
                File file = new File(downloadDir, aurl[1] + ".apk");
                // The canonical parent must equal the download directory, so a label like "../x"
                // that resolves elsewhere throws IOException and becomes message 1.
                File parentDir = file.getCanonicalFile().getParentFile();
                if (parentDir == null || !parentDir.equals(downloadDir.getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + aurl[1]);
                }
                // An older file with the same label is removed so the new bytes are not mixed with
                // old ones.
                if (file.exists()) {
                    file.delete();
                }
                downloadDir.mkdirs();
                file.createNewFile();

                // Try-with-resources closes both streams before the installer is started, so the
                // APK is fully flushed.
                try (FileOutputStream f = new FileOutputStream(file); InputStream in = c.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;
                    while ((len1 = in.read(buffer)) > 0) {
                        total += len1;
                        if (lenghtOfFile > 0) {
                            // For example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                            // total is a long so total * 100 cannot overflow int for large files.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        f.write(buffer, 0, len1);
                    }
                }
                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer. It is started from the background thread with the stored context.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
            return null;
        }

        /**
         * Runs on the UI thread. With no ProgressBar, progress is dropped; the bar is made visible
         * on the first update.
         */
        protected void onProgressUpdate(String... progress) {
            if(progressBar !=null) {
                System.out.println(progress[0]);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Integer.parseInt(progress[0]));
            }
        }

        /**
         * Nothing happens on completion; success is signalled only by the installer opening.
         */
        @Override
        protected void onPostExecute(String unused) {
        }
    }
}
