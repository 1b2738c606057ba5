/*
 * Fragment counterpart of BaseActivity. onCreate fills the progress HUD, the keyboard manager and
 * the "config" preferences from the host activity. The helpers start activities, hide the keyboard
 * and show toasts or the server-error alert through the fragment's context. onCreate needs an
 * attached activity, since getActivity supplies the system service and the preferences.
 */
package com.ixtalin.merchants.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.util.ToastUtil;

import java.io.Serializable;
import java.util.Map;

public class BaseFragment extends Fragment {

    /**
     * 等待画面
     */
    protected SVProgressHUD svProgressHUD = null;

    /**
     * 软键盘管理类
     */
    protected InputMethodManager inputMethodManager = null;

    /**
     * 首选项
     */
    protected SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        svProgressHUD = new SVProgressHUD(getContext());
        // getActivity().INPUT_METHOD_SERVICE reads a static Context constant through an instance,
        // so it is the same value as Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        sp = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
    }

    /**
     * 界面转向
     *
     * @param targetActivity
     */
    protected void intent2Activity(Class<? extends Activity> targetActivity) {
        Intent intent = new Intent(getContext(), targetActivity);
        startActivity(intent);
    }

    /**
     * The activity is started from the fragment, so the result with request code 1 comes back to
     * this fragment's onActivityResult. params must be non-null and each value Serializable, and
     * unlike BaseActivity's version there is no flags argument.
     */
    protected void intent2ActivityWithResult(Class<? extends Activity> targetActivity, Map<String, Object> params) {
        Intent intent = new Intent(getContext(), targetActivity);
        for (String key : params.keySet()) {
            intent.putExtra(key, (Serializable) params.get(key));
        }
        startActivityForResult(intent, 1);
    }

    /**
     * The extras follow the same rules as intent2ActivityWithResult, but no result is requested.
     */
    protected void intent2Activity(Class<? extends Activity> targetActivity, Map<String, Object> params) {
        Intent intent = new Intent(getContext(), targetActivity);
        for (String key : params.keySet()) {
            intent.putExtra(key, (Serializable) params.get(key));
        }
        startActivity(intent);
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyBoard() {
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // 关闭软键盘
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(getContext(), msg);
    }

    /**
     * The title is Constant.SERVIER500, and the button only dismisses the dialog.
     */
    protected void showErrorAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(Constant.SERVIER500);
        alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
}
