/*
 * Base activity for the screens that extend it, giving them shared setup and helpers. onCreate
 * hides the action bar, locks portrait and fills the keyboard manager, progress HUD and "config"
 * preferences. onStart turns the left icon of a subclass-built navigationBar into a back button,
 * and onResume publishes this activity through Constant's static fields. The other methods start
 * activities with Serializable extras, hide the keyboard on stray touches and show toasts or
 * alerts.
 */
package com.ixtalin.merchants.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.ui.mine.SettingActivity;
import com.ixtalin.merchants.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
	public Context context = this;
	/**
	 * 导航栏
	 */
	public NavigationBar navigationBar = null;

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
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once. Its
		// svProgressHUD, inputMethodManager and sp stay null, because setup lives only in the else
		// branch.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			//隐藏系统默认的actionBar
			ActionBar actionBar = getSupportActionBar();
			if(getSupportActionBar()!= null){
			getSupportActionBar().hide();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			svProgressHUD=new SVProgressHUD(this);
			// This is the same private "config" file that BaseFragment opens, so both share the
			// same preference keys.
			sp=getSharedPreferences("config", MODE_PRIVATE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A subclass must assign navigationBar in its own onCreate, after calling super, for this
		// listener to attach. When the header has no left icon, nothing is wired.
		if (navigationBar != null && navigationBar.getLeftImageView() != null) {
			navigationBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title picks where to go: "找回密码" opens LoginActivity, "修改密码" opens
					// SettingActivity, and any other title just closes this screen.
					if ("找回密码".equals(navigationBar.getTitleTextView().getText())) {
						intent2Activity(LoginActivity.class);
					}
					else if ("修改密码".equals(navigationBar.getTitleTextView().getText())) {
						intent2Activity(SettingActivity.class);
					}
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The last resumed activity becomes the static Context and Activity. onPause and onDestroy
		// leave both set.
		Constant.Context = this;
		Constant.Activity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 界面转向
	 * @param targetActivity
	 */
	protected void intent2Activity(Class<? extends Activity> targetActivity){
		Intent intent=new Intent(this, targetActivity);
		startActivity(intent);
	}
	/**
	 * Each value must implement Serializable or the cast throws ClassCastException. A null map
	 * adds no extras, a non-null flag replaces the intent's flags, and the request code is always
	 * 1.
	 */
	protected void intent2ActivityWithResult(Class<? extends Activity> targetActivity, Map<String, Object> params, Integer flag){
		Intent intent=new Intent(this, targetActivity);
		if(params!=null){
			for(String key:params.keySet()){
				intent.putExtra(key, (Serializable) params.get(key));
			}
		}
		if(flag!=null){
			intent.setFlags(flag);
		}
		startActivityForResult(intent,1);
	}
	/**
	 * params must be non-null here, since the loop reads keySet without a check.
	 */
	protected void intent2Activity(Class<? extends Activity> targetActivity, Map<String,Object> params){
		Intent intent=new Intent(this,targetActivity);
		for (String key:params.keySet()){
			intent.putExtra(key, (Serializable) params.get(key));
		}
		startActivity(intent);
	}

	/**
	 * 点击屏幕其他地方收起软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = false;
		// When a view has focus, the touch is consumed to close the keyboard and the method
		// returns what hideSoftInputFromWindow reports. Otherwise the default handling decides.
		if (getCurrentFocus() != null) {
			hideKeyBoard();
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			b = mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		} else {
			b = super.onTouchEvent(event);
		}
		return b;
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideKeyBoard() {
		//隐藏软键盘
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 关闭软键盘
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	protected void showToast(String msg){
		ToastUtil.showToast(this,msg);
	}

	/**
	 * The "确定" button only dismisses the dialog and leaves the screen open.
	 */
	protected void showErrorAlert(){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle(Constant.SERVIER500);
		alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Unlike showErrorAlert, pressing "确定" here also finishes the activity.
	 */
	protected void showInfoAlert(String msg){
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle(msg);
		alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}

}
