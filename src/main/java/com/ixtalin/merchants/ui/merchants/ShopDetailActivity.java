/*
 * Shows one leasing listing, found by the "spcode" extra, and lets a logged-in member save it as a
 * favorite, remove it, or go on to an application screen. onCreate binds the views and starts two
 * independent requests, one for the listing and one for the favorite state; every network callback
 * only posts a message code to the handler, which then changes the views. The handler keeps the
 * shared state in line with the buttons: shopEntity fills the page, while favoriteId and
 * favoriteStatus decide which of the favorite requests a click sends. onResume asks for the
 * favorite state again, so it is refreshed after returning from the login screen.
 */
package com.ixtalin.merchants.ui.merchants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.ixtalin.merchants.entity.ShopEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.holder.NetworkImageGetter;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class ShopDetailActivity extends BaseActivity {

    private Context context = this;
    private ImageView ivPic;
    private TextView tvName;
    private TextView tvNumber;
    private TextView tvTime;
    private Button btnFavorite;
    private Button btnIntent;
    private TextView tvSpyt;
    private TextView tvSpcode;
    private TextView tvSparea;
    private TextView tvSpfloor;
    private TextView tvPrice;
    private RadioGroup radioGroup;
    private ImageView ivPlan;
    private TextView tvJoin;
    private TextView tvInfo;

    /**
     * Stays null until a non-empty listing reply arrives, and a null value at message 1 means the
     * listing is no longer available.
     */
    private ShopEntity shopEntity;

    private String spcode;

    /**
     * Read from the launching intent with a default of 0; only the value 2 picks the alternative
     * "no longer available" text.
     */
    private int msgType;

    /**
     * Server id of this member's favorite record, filled by the status query or by a successful
     * save, and sent back when a favorite is removed.
     */
    private String favoriteId;

    /**
     * "0" means not saved; the click handler and message 3 treat any other value as saved, and the
     * status query may store whatever string the server returns.
     */
    private String favoriteStatus = "0";

    /**
     * Receives the result codes posted by the request callbacks: 1 listing loaded, 2 saved, 3
     * favorite state fetched, 4 removed, -1 error text under "handlerError", and
     * Constant.HANDLE_500 for a server error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply but a favorite-status one closes the progress dialog, so the shop's
            // loading shows until its details arrive.
            if (msg.what != 3 && svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
            if (msg.what == 1) {
                // An empty listing reply leaves shopEntity null, so instead of filling the page
                // the activity shows an alert whose text depends on msgType.
                if (shopEntity != null) {
                    initTitleInfo();
                    initBaseInfo();
                    initOtherInfo();
                } else {
                    String msg_content = msgType == 2 ? "您来晚了，该铺位已被入驻" : "该信息已下架";
                    showInfoAlert(msg_content);
                }
            } else if (msg.what == 2) {
                favoriteStatus = "1";
                btnFavorite.setText("取消收藏");
                new SVProgressHUD(context).showSuccessWithStatus("收藏成功", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == 3) {
                if (favoriteStatus.equals("0")) {
                    btnFavorite.setText("我要收藏");
                } else {
                    btnFavorite.setText("取消收藏");
                }
            } else if (msg.what == 4) {
                favoriteStatus = "0";
                btnFavorite.setText("我要收藏");
                new SVProgressHUD(context).showSuccessWithStatus("已取消收藏", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == -1) {
                new SVProgressHUD(context).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        navigationBar = new NavigationBar(this)
                .setLeftImage(R.drawable.left_image)
                .setTitle("最新招商");
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvTime = (TextView) findViewById(R.id.tv_time);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        btnIntent = (Button) findViewById(R.id.btn_intent);
        tvSpyt = (TextView) findViewById(R.id.tv_spyt);
        tvSpcode = (TextView) findViewById(R.id.tv_spcode);
        tvSparea = (TextView) findViewById(R.id.tv_sparea);
        tvSpfloor = (TextView) findViewById(R.id.tv_floor);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        ivPlan = (ImageView) findViewById(R.id.iv_plan);
        tvJoin = (TextView) findViewById(R.id.tv_join);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        spcode = getIntent().getStringExtra("spcode");
        // isFavorite runs here and again in onResume, which follows onCreate, so on first start
        // the favorite state is requested twice.
        msgType = getIntent().getIntExtra("msgType", 0);
        isFavorite();
        // The progress dialog shown here stays up until the listing reply or an error closes it.
        getShopInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFavorite();
    }

    /**
     * Runs only after the listing has loaded, so the button listeners set here are attached only
     * then, and the favorite calls they make can rely on shopEntity being non-null.
     */
    private void initTitleInfo() {
        Picasso.with(context).load(ViewUtil.generatePicUrl(context, shopEntity.getSppicurl(), 0.75)).into(ivPic);
        tvName.setText(shopEntity.getMucname());
        tvNumber.setText("[" + shopEntity.getMuid() + "]");
        tvTime.setText(shopEntity.getReleasetime());
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest sees a login prompt instead of any favorite request, because the
                // requests need the member id.
                if (Constant.UserEntity == null) {
                    new AlertView("提示", "您还未登录,是否前往登录?", "不用", new String[]{"好的"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position 0 is the first, and only, entry of the button array passed
                            // to AlertView, so choosing it opens the login screen; the cancel
                            // button only closes the prompt.
                            if (position == 0) {
                                intent2Activity(LoginActivity.class);
                            }
                        }
                    }).show();
                } else if (favoriteStatus.equals("0")) {
                    doFavorite();
                } else {
                    doCancelFavotite();
                }
            }
        });
        btnIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UserEntity == null) {
                    new AlertView("提示", "您还未登录,是否前往登录?", "不用", new String[]{"好的"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                intent2Activity(LoginActivity.class);
                            }
                        }
                    }).show();
                } else {
                    // The whole listing object travels to ApplyActivity as a Serializable extra
                    // under "shopEntity", so that screen needs no second request.
                    Intent intent = new Intent();
                    intent.setClass(context, ApplyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shopEntity", shopEntity);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    private void initBaseInfo() {
        // A blank business type is shown as a placeholder text instead of an empty field.
        tvSpyt.setText(StringUtil.isBlank(shopEntity.getSpyt_name()) ? "暂无" : shopEntity.getSpyt_name());
        tvSpcode.setText(shopEntity.getSpcode());
        // The unit is appended to the raw value, so an area of "120" shows as "120m²" and a price
        // of "5000" shows as "5000" followed by the monthly price unit.
        tvSparea.setText(shopEntity.getSparea() + "m²");
        tvSpfloor.setText(shopEntity.getFloor());
        tvPrice.setText(shopEntity.getSpprice() + "元/月");
    }

    private void initOtherInfo() {
        // The floor plan image is loaded with the same URL helper and ratio as the header picture.
        Picasso.with(context).load(ViewUtil.generatePicUrl(context, shopEntity.getPmdturl(), 0.75)).into(ivPlan);
        // This text is fixed and the same for every listing; it lists the qualification files an
        // applicant should pack into one upload.
        tvJoin.setText("　　提交相关资质文件内容，并统一打包压缩成一个文件并上传，如果无以下资质文件的请在描述中备注。资质文件如下：《营业执照》、《法人身份证》、《税务登记证》、《组织机构代码证》、《商品质量检测报告书》、《商标注册证》、《授权委托书》、《产品生产许可证》、《品牌代理证书》、《卫生许可证》");
        // The store description is parsed as HTML, and NetworkImageGetter is given tvInfo and the
        // raw remark for loading any images it contains; a blank remark shows a plain placeholder
        // text instead.
        tvInfo.setText(Html.fromHtml(StringUtil.isBlank(shopEntity.getMumark()) ? "暂无门店信息"
                : shopEntity.getMumark(), new NetworkImageGetter(context, tvInfo, shopEntity.getMumark()), null));
        // Exactly one of the three content views is left visible for the checked tab, and any id
        // other than the plan or join buttons selects the store description.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.radio_btn_plan == checkedId) {
                    ivPlan.setVisibility(View.VISIBLE);
                    tvJoin.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.GONE);
                } else if (R.id.radio_btn_join == checkedId) {
                    ivPlan.setVisibility(View.GONE);
                    tvJoin.setVisibility(View.VISIBLE);
                    tvInfo.setVisibility(View.GONE);
                } else {
                    ivPlan.setVisibility(View.GONE);
                    tvJoin.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 招商信息详情接口
     */
    public void getShopInfo() {
        svProgressHUD.show();
        // API.YZS303 with the listing code; a reply serialized as "{}" is taken as no listing and
        // leaves shopEntity null.
        HttpService.post(context, API.YZS303, new HashMap<String, Object>() {
            {
                put("spcode", spcode);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    if (!jsonObject.toJSONString().equals("{}")) {
                        shopEntity = JSONObject.parseObject(jsonObject.toJSONString(), ShopEntity.class);
                    }
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    /**
     * 是否被收藏
     */
    private void isFavorite() {
        // Without a logged-in member no request is made, so favoriteStatus keeps its current value
        // and the button keeps the label from the layout.
        if (Constant.UserEntity != null) {
            // API.YZS0007 looks up this member's favorite of type SHOP for this listing code and
            // returns the record id and its status.
            HttpService.post(context, API.YZS0007, new HashMap<String, Object>() {
                {
                    put("memberid", Constant.UserEntity.getMemberid());
                    put("type", FavoriteType.SHOP.type);
                    put("typeid", spcode);
                }
            }, new OnCallback() {
                @Override
                public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                    if (errorMsg == null) {
                        favoriteId = jsonObject.getString("id");
                        favoriteStatus = jsonObject.getString("status");
                        handler.sendEmptyMessage(3);
                    } else if (errorMsg.equals("服务器出错500")) {
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                    }
                }
            });
        }
    }

    /**
     * 收藏
     */
    private void doFavorite() {
        // API.YZS0008 stores the favorite together with the listing title, and sends an empty
        // string for a missing remark or picture so that no null goes into the request map.
        HttpService.post(context, API.YZS0008, new HashMap<String, Object>() {
            {
                put("memberid", Constant.UserEntity.getMemberid());
                put("type", FavoriteType.SHOP.type);
                put("typeid", spcode);
                put("title", shopEntity.getMucname());
                put("remark", shopEntity.getSpremark() == null ? "" : shopEntity.getSpremark());
                put("pic", shopEntity.getSppicurl() == null ? "" : shopEntity.getSppicurl());
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // The new record id is kept so that a later removal on this screen can send it
                    // without querying the state again.
                    favoriteId = jsonObject.getString("id");
                    handler.sendEmptyMessage(2);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void doCancelFavotite() {
        // API.YZS0009 removes the favorite by member id and the stored favoriteId.
        HttpService.post(this, API.YZS0009, new HashMap<String, Object>() {
            {
                put("memberid", Constant.UserEntity.getMemberid());
                put("id", favoriteId);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // On success message 4 resets favoriteStatus to "0", so the next click saves
                    // the listing again.
                    handler.sendEmptyMessage(4);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

}
