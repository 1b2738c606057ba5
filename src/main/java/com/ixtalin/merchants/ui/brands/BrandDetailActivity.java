/*
 * Shows one brand's detail, found by the "ppcode" intent extra, and lets a logged-in user add the
 * brand to their favorites or remove it. Every request goes through HttpService with an OnCallback
 * that only stores data and posts a message code to handler, which alone updates views. The status
 * query, the add and the remove share favoriteStatus ("0" not saved, "1" saved) and favoriteId,
 * which decide what the favorite button sends. onCreate queries the status and then loads the
 * detail, and onResume queries the status again, so on first start the status is asked twice.
 */
package com.ixtalin.merchants.ui.brands;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.FavoriteType;
import com.ixtalin.merchants.entity.BrandEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.holder.NetworkImageGetter;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class BrandDetailActivity extends BaseActivity {
	/**
	 * Kept so the anonymous handler and listeners can reach the activity as a Context.
	 */
	private Context context=this;
	private String ppcode;
	private ImageView ivPic;
	private TextView tvName;
	/**
	 * Null until the detail arrives, and stays null when the server returns an empty object;
	 * doFavorite reads it.
	 */
	private BrandEntity brandEntity;
	private TextView tvPpyt;
	private TextView tvPpNumber;
	private TextView tvLinkman;
	private TextView tvLinkTel;
	private TextView tvPpremark;
	private TextView tvJoin;
	private Button btnFavorite;

	/**
	 * "0" until a status reply says otherwise, so a tap adds by default; each status reply
	 * overwrites it with the server's status field.
	 */
	private String favoriteStatus="0";
	/**
	 * Set from a status reply whose status is "1" or from an add reply; the remove request sends
	 * it back as "id".
	 */
	private String favoriteId;

	/**
	 * Every network callback reports here by message code: 1 detail, 2 added, 3 status queried, 4
	 * removed, -1 error text, HANDLE_500 server failure. The progress HUD is dismissed first for
	 * any code but 3, so a status reply does not end the detail's loading.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 3 && svProgressHUD != null && svProgressHUD.isShowing())
				svProgressHUD.dismiss();

			if (msg.what==1){
				if (brandEntity!=null){
					tvName.setText(brandEntity.getPpname());
					tvPpyt.setText(brandEntity.getPpyt_name());
					tvPpNumber.setText(brandEntity.getPpcode());
					tvLinkman.setText(brandEntity.getContactsname());
					tvLinkTel.setText(brandEntity.getContactstel());
					// A null remark shows "暂无"; otherwise the HTML is rendered with a
					// NetworkImageGetter given the target view and the same source text.
					tvPpremark.setText(brandEntity.getPpremark()==null?"暂无": Html.fromHtml(brandEntity.getPpremark(), new NetworkImageGetter(context, tvPpremark, brandEntity.getPpremark()), null));
					tvJoin.setText(brandEntity.getJoincondition()==null?"暂无":Html.fromHtml(brandEntity.getJoincondition(), new NetworkImageGetter(context, tvJoin, brandEntity.getJoincondition()), null));

					// ViewUtil builds the header picture URL from the picture path and 0.75.
					Picasso.with(context).load(ViewUtil.generatePicUrl(context , brandEntity.getPppicurl(),0.75)).into(ivPic);

				} else
					showInfoAlert("该信息已下架");
			}else if (msg.what==2){
				favoriteStatus="1";
				btnFavorite.setText("取消收藏");
				new SVProgressHUD(context).showSuccessWithStatus("收藏成功",SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			}else if (msg.what==3){
				//收藏品牌查询状态
				if (favoriteStatus.equals("0"))
					btnFavorite.setText("我要收藏");
				else
					btnFavorite.setText("取消收藏");
			}else if (msg.what==4){
				favoriteStatus="0";
				btnFavorite.setText("我要收藏");
				new SVProgressHUD(context).showSuccessWithStatus("已取消收藏",SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			}else if (msg.what==-1){
				// The error text travels in the message data under "handlerError", as each
				// callback's MessageUtil puts it.
				new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"),SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			}else if (msg.what== Constant.HANDLE_500) {
				showErrorAlert();
				svProgressHUD.dismiss();
				// Re-enables the button itself, since it returns before the line below.
				btnFavorite.setEnabled(true);
				return;
			}

			btnFavorite.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_detail);
		navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image).setTitle("品牌加盟");

		// getStringExtra gives null when the extra is absent, and that value is sent as is in
		// every request below.
		ppcode=getIntent().getStringExtra("ppcode");

		ivPic = (ImageView) findViewById(R.id.iv_pic);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPpyt = (TextView) findViewById(R.id.tv_ppyt);
		tvPpNumber = (TextView) findViewById(R.id.tv_ppcode);
		tvLinkman = (TextView) findViewById(R.id.tv_linkman);
		tvLinkTel = (TextView) findViewById(R.id.tv_link_tel);
		tvPpremark = (TextView) findViewById(R.id.tv_ppremark);
		tvJoin = (TextView) findViewById(R.id.tv_join);
		btnFavorite = (Button) findViewById(R.id.btn_favorite);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null UserEntity counts as not logged in; position 0 of the prompt opens
				// LoginActivity and falls through into case 1's break.
				if (Constant.UserEntity==null) {

					final AlertView alertView = new AlertView("提示", "您还未登录,是否前往登录?", "不用", new String[]{"好的"}, null, BrandDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							switch (position) {
								case 0:
									intent2Activity(LoginActivity.class);
								case 1:
									break;
							}
						}
					});
					alertView.show();
				}else {
					// Adding needs the brand, which is missing while it loads or once it is withdrawn.
					if (favoriteStatus.equals("0") && brandEntity==null)
						return;
					// Disabled until the handler answers, so repeated taps cannot send a second
					// add or remove while one is pending; every path through handleMessage turns
					// it back on.
					btnFavorite.setEnabled(false);
					if (favoriteStatus.equals("0"))
						doFavorite();
					else
						doCancelFavotite();
				}
			}
		});
		// The status is asked before the detail; its reply, code 3, leaves the HUD that getDetail
		// shows running.
		isFavorite();
		getDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFavorite();
	}

	private void getDetail() {
		// The handler dismisses this HUD on the detail reply or on any error code.
		svProgressHUD.show();
		HttpService.post(this, API.YZS402, new HashMap<String, Object>() {
			{
				put("ppcode", ppcode);
			}
		}, new OnCallback() {
			@Override
			public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
				if (errorMsg==null){
					// An empty object "{}" leaves brandEntity null, and code 1 then shows the
					// withdrawn alert instead of filling the views.
					if (!jsonObject.toJSONString().equals("{}"))
						brandEntity= JSONUtil.parseObject(jsonObject.toJSONString(),BrandEntity.class);
					handler.sendEmptyMessage(1);
				}else{
					// The exact text "服务器出错500" is how a server failure is told apart from other
					// errors; every callback in this class runs the same test.
					if(errorMsg.equals("服务器出错500")) {
						handler.sendEmptyMessage(Constant.HANDLE_500);
					} else {
						handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
					}
				}
			}
		});
	}

	/*
	 * 查询品牌收藏状态
	 */
	private void isFavorite(){
		// Without a logged-in user no query is sent, and favoriteStatus keeps its last value.
		if (Constant.UserEntity!=null) {
			HttpService.post(this, API.YZS0007, new HashMap<String, Object>() {
				{
					put("memberid", Constant.UserEntity.getMemberid());
					put("type", FavoriteType.BRAND.type);
					put("typeid", ppcode);
				}
			}, new OnCallback() {
				@Override
				public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
					if (errorMsg == null) {
						// Any status other than "1" leaves favoriteId as it was; the handler shows
						// the add label for "0" and the remove label for anything else.
						favoriteStatus=jsonObject.getString("status");
						if (favoriteStatus.equals("1"))
							favoriteId=jsonObject.getString("id");
						handler.sendEmptyMessage(3);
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

	/*
	 * 增加收藏
	 */
	private void doFavorite(){
		// Reads brandEntity, which onClick makes sure the detail request has filled. A null remark
		// or picture is sent as an empty string.
		HttpService.post(this, API.YZS0008, new HashMap<String, Object>() {
			{
				put("memberid", Constant.UserEntity.getMemberid());
				put("type", FavoriteType.BRAND.type);
				put("typeid", ppcode);
				put("title", brandEntity.getPpname());
				put("remark", brandEntity.getPpremark()==null?"":brandEntity.getPpremark());
				put("pic", brandEntity.getPppicurl()==null?"":brandEntity.getPppicurl());
			}
		}, new OnCallback() {
			@Override
			public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
				if (errorMsg == null) {
					// The new id is kept so a later remove can name this favorite.
					favoriteId=jsonObject.getString("id");
					handler.sendEmptyMessage(2);
				} else {
					if(errorMsg.equals("服务器出错500")) {
						handler.sendEmptyMessage(Constant.HANDLE_500);
					} else {
						handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
					}
				}
			}
		});
	}

	/*
	 * 取消品牌收藏
	 */
	private void doCancelFavotite(){
		HttpService.post(this, API.YZS0009, new HashMap<String, Object>() {
			{
				put("memberid", Constant.UserEntity.getMemberid());
				// Only the member and favoriteId are sent; the brand code plays no part in
				// removing.
				put("id", favoriteId);
			}
		}, new OnCallback() {
			@Override
			public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
				if (errorMsg == null) {
					handler.sendEmptyMessage(4);
				} else {
					if(errorMsg.equals("服务器出错500")) {
						handler.sendEmptyMessage(Constant.HANDLE_500);
					} else {
						handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
					}
				}
			}
		});
	}
}
