/*
 * Shows the splash screen, runs the update check through UpdateTool with its progress bar, and
 * opens MainActivity one second after either update dialog callback fires. The third listener only
 * dismisses the progress HUD. The page opens only through those two callbacks.
 */
package com.ixtalin.merchants.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.ui.toolview.UpdateTool;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

    private ProgressBar progressBar; // 加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        versionCheck();
    }

    /*****************
     * 版本更新检测
     *****************/
    private void versionCheck() {
        // The two dialog listeners both lead home, so either answer to the update prompt continues
        // into the app.
        new UpdateTool(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent2Home();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intent2Home();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                svProgressHUD.dismiss();
            }
        }, progressBar).checkVersion();
    }

    /*****************
     * 跳转首页
     *****************/
    private void intent2Home() {
        // The Timer runs the task once on its own background thread after 1000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                intent2Activity(MainActivity.class);
                finish();
                // Cancelling after the single run ends the timer's thread.
                timer.cancel();
            }
        }, 1000);
    }
}
