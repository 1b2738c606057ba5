/*
 * Shows a paged list of shops with a filter sheet for province, city, store, type, area and price,
 * and loads each page from the server. The filter lists load in a chain. The cached provinces lead
 * to a city request, and a city result leads to a store request. Separately, the type request
 * leads to the first shop page. Every network callback reports back by sending a numbered message
 * to one handler, which refreshes the matching adapter and starts the next step on the main
 * thread. A local broadcast or the reset button resets the form through clear.
 */
package com.ixtalin.merchants.ui.merchants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.SpareaEnum;
import com.ixtalin.merchants.constant.SppriceEnum;
import com.ixtalin.merchants.entity.CityEntity;
import com.ixtalin.merchants.entity.ProvinceEntity;
import com.ixtalin.merchants.entity.ShopEntity;
import com.ixtalin.merchants.entity.StoresEntity;
import com.ixtalin.merchants.entity.YtDicEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.CitySpinnerAdapter;
import com.ixtalin.merchants.ui.adapter.ProvinceSpinnerAdapter;
import com.ixtalin.merchants.ui.adapter.ShopAdapter;
import com.ixtalin.merchants.ui.adapter.StoreSpinnerAdapter;
import com.ixtalin.merchants.ui.adapter.YtDicSpinnerAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Row clicks arrive through onItemClick because the fragment registers itself as the list's item
 * listener in initListView.
 */
public class ShopFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private ShopAdapter shopAdapter;
    /**
     * Backing list of the shop adapter; pages are appended here and it is emptied whenever a
     * search restarts at page 1.
     */
    private List<ShopEntity> list = new ArrayList<ShopEntity>();
    /**
     * Holds the most recent parsed page; it is replaced on each result and emptied by message 1
     * after its rows are copied into list.
     */
    private List<ShopEntity> tempList = new ArrayList<ShopEntity>();
    /**
     * Spinner backing lists: cities, stores and types each get a leading "不限" row ahead of the
     * server rows, and provinces come straight from the cached JSON.
     */
    public List<ProvinceEntity> provinceList = new ArrayList<ProvinceEntity>();
    public List<CityEntity> cityList = new ArrayList<CityEntity>();
    private List<StoresEntity> storeList = new ArrayList<StoresEntity>();
    private List<YtDicEntity> ytList = new ArrayList<YtDicEntity>();
    /**
     * Province code used for city and store requests, and for shops when the province spinner has
     * no usable row.
     */
    private String provincecode = "";
    private String citycode = "";
    public AlertView mAlertViewExt;
    private View searchView;
    private RadioGroup areaGroup;
    private RadioGroup priceGroup;
    private EditText areaBegin;
    private EditText areaEnd;
    private CheckBox areaOther;
    private EditText priceBegin;
    private EditText priceEnd;
    private CheckBox priceOther;
    private Button btnConfirm;
    private Button btnReset;
    public Spinner provinceSpinner;
    public Spinner citySpinner;
    private Spinner storeSpinner;
    private Spinner spytSpinner;

    private ProvinceSpinnerAdapter provinceAdapter;
    private CitySpinnerAdapter cityAdapter;
    private StoreSpinnerAdapter storeAdapter;
    private YtDicSpinnerAdapter ytAdapter;

    /**
     * Set by clear; while true, every city result (message 3) also reloads shops from page 1, and
     * it stays true until clear(false) is called.
     */
    private boolean flag = false;

    /**
     * One-based page number sent with each shop request; pull-up increments it and a failed
     * request steps it back.
     */
    private int pagenum = 1;
    /** Registered with each view and unregistered in onDestroyView. */
    private BroadcastReceiver receiver;
    /**
     * Message codes: 1 is a shop page, 2 provinces ready, 3 cities ready, 4 stores ready, 5 types
     * ready, -1 an error text, and Constant.HANDLE_500 a server failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            // Any reply ends a pending progress display, whichever request it came from.
            if (svProgressHUD != null && svProgressHUD.isShowing())
                svProgressHUD.dismiss();
            if (msg.what == 1) {
                tempList.clear();
                shopAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // Province rows are in place, so cities for the current provincecode are fetched
                // next.
                provinceAdapter.notifyDataSetChanged();
                getCity();
            } else if (msg.what == 3) {
                // Back to the leading "不限" row so a stale city index from the previous province is
                // not kept.
                citySpinner.setSelection(0);
                cityAdapter.notifyDataSetChanged();
                if (flag) {
                    list.clear();
                    pagenum = 1;
                    getShops();
                }
                // Stores depend on province and city, so they are reloaded after each city list.
                getStore();
            } else if (msg.what == 4) {
                storeSpinner.setSelection(0);
                storeAdapter.notifyDataSetChanged();
            } else if (msg.what == 5) {
                ytAdapter.notifyDataSetChanged();
                // The first shop request waits for the type list so the type spinner has rows to
                // read. A new view starts again from page 1.
                list.clear();
                pagenum = 1;
                getShops();
            } else if (msg.what == -1) {
                // The text is the one the callbacks stored under "handlerError" with MessageUtil.
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
                // Ends the pull-to-refresh itself, since it returns before the line below.
                listView.onRefreshComplete();
                return;
            }
            // Ends any pull-to-refresh in progress for every message except the server-failure
            // case, which ends it itself.
            listView.onRefreshComplete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        shopAdapter = new ShopAdapter(getContext(), list);
        listView.setAdapter(shopAdapter);
        initListView();
        RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rbParams.setMargins(0, 0, 4, 0);
        searchView = LayoutInflater.from(getContext()).inflate(R.layout.subview_shop_search, null);
        areaGroup = (RadioGroup) searchView.findViewById(R.id.radio_group_area);
        priceGroup = (RadioGroup) searchView.findViewById(R.id.radio_group_price);
        // Area buttons get ids 100+i and price buttons 200+i, so searchView.findViewById can find
        // them and the two groups do not collide while each enum has at most 100 values.
        for (int i = 0; i < SpareaEnum.values().length; i++) {
            SpareaEnum temp = SpareaEnum.values()[i];
            RadioButton rdbtn = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.subview_radio_btn, null);
            rdbtn.setText(temp.name);
            rdbtn.setId(100 + i);
            areaGroup.addView(rdbtn, rbParams);
        }

        for (int i = 0; i < SppriceEnum.values().length; i++) {
            SppriceEnum temp = SppriceEnum.values()[i];
            RadioButton rdbtn = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.subview_radio_btn, null);
            rdbtn.setPadding(4, 16, 4, 16);
            rdbtn.setText(temp.name);
            rdbtn.setId(200 + i);
            priceGroup.addView(rdbtn, rbParams);
        }

        areaBegin = (EditText) searchView.findViewById(R.id.edt_area_begin);
        areaEnd = (EditText) searchView.findViewById(R.id.edt_area_end);
        areaOther = (CheckBox) searchView.findViewById(R.id.area_other);

        priceBegin = (EditText) searchView.findViewById(R.id.edt_price_begin);
        priceEnd = (EditText) searchView.findViewById(R.id.edt_price_end);
        priceOther = (CheckBox) searchView.findViewById(R.id.price_other);

        btnConfirm = (Button) searchView.findViewById(R.id.btn_confirm);
        btnReset = (Button) searchView.findViewById(R.id.btn_reset);
        // Applies the filter: closes the sheet, restarts the shop list at page 1 and asks the
        // parent's map page to search as well. The parent fragment must be a MerchantsFragment, or
        // the cast throws.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertViewExt.dismiss();
                list.clear();
                pagenum = 1;
                getShops();
                MerchantsFragment merchantsFragment = (MerchantsFragment) getParentFragment();
                merchantsFragment.merchantAdapter.mapFragment.searchInCity();
            }
        });
        // Choosing a preset area unticks the custom-range box; together with the box's own
        // listener this keeps one area source active at a time.
        areaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    RadioButton rb = (RadioButton) searchView.findViewById(checkedId);
                    if (rb.isChecked()) {
                        areaOther.setChecked(false);
                    }
                }
            }
        });
        priceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    RadioButton rb = (RadioButton) searchView.findViewById(checkedId);
                    if (rb.isChecked()) {
                        priceOther.setChecked(false);
                    }
                }
            }
        });
        // Ticking the custom range clears every preset, so getShops reads the two text fields
        // instead.
        areaOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    areaGroup.clearCheck();
                }
            }
        });
        priceOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    priceGroup.clearCheck();
                }
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(false);
            }
        });

        provinceSpinner = (Spinner) searchView.findViewById(R.id.spinner_province);
        citySpinner = (Spinner) searchView.findViewById(R.id.spinner_city);
        storeSpinner = (Spinner) searchView.findViewById(R.id.spinner_store);
        spytSpinner = (Spinner) searchView.findViewById(R.id.spinner_spyt);

        provinceAdapter = new ProvinceSpinnerAdapter(getContext(), provinceList);
        cityAdapter = new CitySpinnerAdapter(getContext(), cityList);
        storeAdapter = new StoreSpinnerAdapter(getContext(), storeList);
        ytAdapter = new YtDicSpinnerAdapter(getContext(), ytList);

        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);
        storeSpinner.setAdapter(storeAdapter);
        spytSpinner.setAdapter(ytAdapter);

        // Cities are reloaded only when the code really changes. initProvincecode sets
        // provincecode before selecting the row, so its own selection and the spinner's first
        // callback do not trigger a second request.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!provinceList.get(position).getProvincecode().equals(provincecode)) {
                    provincecode = provinceList.get(position).getProvincecode();
                    getCity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The filter form lives in a cancelable action-sheet dialog built once per view.
        mAlertViewExt = new AlertView(null, null, null, null, null, getContext(), AlertView.Style.ActionSheet, null).setCancelable(true);
        mAlertViewExt.addExtView(searchView);
        // Provinces come from the local cache and types from the network. The type reply (message
        // 5) triggers the first shop page.
        getProvince();
        getSpyt();
        ((RadioButton) areaGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) priceGroup.getChildAt(0)).setChecked(true);
        // A "android.intent.action.SHOP_BROADCAST" broadcast resets the form and, with flag true,
        // reloads shops once the new cities arrive.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SHOP_BROADCAST");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clear(true);
            }
        };
        broadcastManager.registerReceiver(receiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so each view holds one receiver at a time.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private void getProvince() {
        // With no cached "provinceJson", neither provinces nor cities nor stores are loaded, and
        // shop requests fall back to provincecode and citycode.
        if (!StringUtil.isBlank(sp.getString("provinceJson", ""))) {
            provinceList.clear();
            provinceList.addAll(JSON.parseArray(sp.getString("provinceJson", ""), ProvinceEntity.class));
            initProvincecode();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Defaults to the first province (keeps the code when there is none), is overridden by the
     * saved code, and selects the matching spinner row if one exists.
     */
    private void initProvincecode() {
        provincecode = provinceList.isEmpty() ? provincecode : provinceList.get(0).getProvincecode();
        provincecode = sp.getString("provincecode", provincecode);
        // For rows with codes 11 and 32 and a saved 32, the loop selects row 1 and stops; a code
        // found in no row leaves the spinner where it was.
        for (int i = 0; i < provinceList.size(); i++) {
            if (provinceList.get(i).getProvincecode().equals(provincecode)) {
                provinceSpinner.setSelection(i);
                break;
            }
        }
    }

    private void getCity() {
        // Posts provincecode and rebuilds cityList from the "collist" array of the reply.
        HttpService.post(getContext(), API.YZS0004, new HashMap<String, Object>() {
            {
                put("provincecode", provincecode);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    cityList.clear();
                    cityList.add(new CityEntity("", "不限"));
                    cityList.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("collist"), CityEntity.class));
                    // The first row is always the added "不限" row, so citycode is reset to its
                    // empty code and city filtering starts unrestricted.
                    citycode = cityList.get(0).getAreacode();
                    handler.sendEmptyMessage(3);
                } else if (errorMsg.equals(Constant.SERVIER500)) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    private void getStore() {
        // After a successful city load the list always has at least the leading row, so this gate
        // only skips the request before any city result.
        if (cityList.size() > 0) {
            // Asks for every store of the province and city in one page by sending
            // Integer.MAX_VALUE as the page size.
            HttpService.post(getContext(), API.YZS601, new HashMap<String, Object>() {
                {
                    put("muid", "-1");
                    put("mucname", "");
                    put("province", provincecode);
                    put("city", citycode);
                    put("area", "");
                    put("pagenum", "1");
                    put("pagesize", String.valueOf(Integer.MAX_VALUE));
                }
            }, new OnCallback() {
                @Override
                public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                    if (errorMsg == null) {
                        storeList.clear();
                        // The "不限" row with muid "-1" is added only when stores exist; an empty
                        // store list makes getShops send "-1" too.
                        if (!StringUtil.isBlank(jsonObject.getString("mulist"))) {
                            storeList.add(new StoresEntity("-1", "不限"));
                            storeList.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("mulist"), StoresEntity.class));
                        }
                        handler.sendEmptyMessage(4);
                    } else if (errorMsg.equals(Constant.SERVIER500)) {
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                    }
                }
            });
        }
    }

    private void getSpyt() {
        // Type dictionary request without parameters; its leading row carries an empty code, which
        // getShops sends as spyt when row 0 is selected.
        HttpService.post(getContext(), API.YZS901, null, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    ytList.clear();
                    ytList.add(new YtDicEntity("", "不限"));
                    ytList.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("ytlist"), YtDicEntity.class));
                    handler.sendEmptyMessage(5);
                } else if (errorMsg.equals(Constant.SERVIER500)) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    private void initListView() {
        TextView textView = new TextView(getContext());
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        listView.setEmptyView(textView);
        listView.setOnItemClickListener(this);
        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old rows are cleared and the adapter told before the request, so they vanish
                // at once rather than when the reply arrives.
                pagenum = 1;
                list.clear();
                shopAdapter.notifyDataSetChanged();
                getShops();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No upper bound is checked here; an empty page appends nothing and still ends the
                // refresh through message 1.
                pagenum++;
                getShops();
            }
        });
    }

    private void getShops() {
        String sparea;
        String spprice;
        if (!areaOther.isChecked()) {
            // No button checked (the custom box ticked, then unticked) asks for no limit, as "不限".
            sparea = areaGroup.getCheckedRadioButtonId() == -1 ? SpareaEnum.ALL.area : SpareaEnum.getAreaByName(((RadioButton) searchView.findViewById(areaGroup.getCheckedRadioButtonId())).getText().toString());
        } else {
            // The custom range is sent as "begin,end". Fields 50 and 100 give "50,100", and empty
            // fields give ",".
            sparea = areaBegin.getText().toString() + "," + areaEnd.getText().toString();
        }
        if (!priceOther.isChecked()) {
            spprice = priceGroup.getCheckedRadioButtonId() == -1 ? SppriceEnum.ALL.price : SppriceEnum.getPriceByName(((RadioButton) searchView.findViewById(priceGroup.getCheckedRadioButtonId())).getText().toString());
        } else {
            spprice = priceBegin.getText().toString() + "," + priceEnd.getText().toString();
        }
        // Java requires locals captured by the anonymous map below to be effectively final, and
        // sparea and spprice are assigned in branches, so they are copied first.
        String finalSparea = sparea;
        String finalSpprice = spprice;
        HttpService.post(getContext(), API.YZS302, new HashMap<String, Object>() {
            {
                // Each spinner field uses its selected row when the list has rows and a selection
                // exists; otherwise it falls back to "-1", "" or the stored province and city
                // codes.
                put("muid", storeList.size() == 0 || storeSpinner.getSelectedItemPosition() == -1 ? "-1" : storeList.get(storeSpinner.getSelectedItemPosition()).getMuid());
                put("spyt", ytList.size() == 0 || spytSpinner.getSelectedItemPosition() == -1 ? "" : ytList.get(spytSpinner.getSelectedItemPosition()).getYtcode());
                put("sptype", "0");
                put("sparea", finalSparea);
                put("spprice", finalSpprice);
                put("floor", "");
                put("province", provinceList.size() == 0 || provinceSpinner.getSelectedItemPosition() == -1 ? provincecode : provinceList.get(provinceSpinner.getSelectedItemPosition()).getProvincecode());
                put("city", cityList.size() == 0 || citySpinner.getSelectedItemPosition() == -1 ? citycode : cityList.get(citySpinner.getSelectedItemPosition()).getAreacode());
                put("area", "");
                put("pagenum", String.valueOf(pagenum));
                put("pagesize", String.valueOf(Constant.pagesize));
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // A blank "splist" appends nothing but still sends message 1, so the refresh
                    // indicator ends.
                    if (!StringUtil.isBlank(jsonObject.getString("splist"))) {
                        tempList = JSONUtil.parseArray(jsonObject.getJSONArray("splist"), ShopEntity.class);
                        list.addAll(tempList);
                    }
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals(Constant.SERVIER500)) {
                    // The failed page is asked again by the next pull-up.
                    if (pagenum > 1) pagenum--;
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    if (pagenum > 1) pagenum--;
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent2Activity(ShopDetailActivity.class, new HashMap<String, Object>() {
            {
                // Row positions run one past list indexes. Position 1 opens the shop at list index
                // 0.
                put("spcode", list.get(position - 1).getSpcode());
            }
        });
    }

    /**
     * Restores the default filter. A true flag makes the coming city result reload shops, and a
     * false one only resets the form.
     */
    public void clear(boolean flag) {
        this.flag = flag;
        // Reapplies the saved or first province code and selects its row before cities are
        // requested for it.
        initProvincecode();
        // The city reply reaches the handler as a queued message, so the controls below are reset
        // before any shop reload reads them.
        getCity();
        ((RadioButton) areaGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) priceGroup.getChildAt(0)).setChecked(true);
        // Checking the first presets above already unticks these boxes through their listeners;
        // this makes the unchecked state explicit.
        areaOther.setChecked(false);
        priceOther.setChecked(false);
        // The custom range fields are emptied so a later tick of a custom box starts from blank
        // values.
        areaBegin.setText("");
        areaEnd.setText("");
        priceBegin.setText("");
        priceEnd.setText("");
    }
}
