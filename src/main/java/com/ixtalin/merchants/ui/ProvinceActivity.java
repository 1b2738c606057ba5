/*
 * Lets the user pick a province from the list that MainActivity cached in preferences, without any
 * network call. Tapping a row saves the name and code to preferences, returns them with result
 * code 1 and closes. The close icon just finishes, which returns no result.
 */
package com.ixtalin.merchants.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.entity.ProvinceEntity;
import com.ixtalin.merchants.ui.adapter.ProvinceAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 省切换界面
 */
public class ProvinceActivity extends BaseActivity {

    /**
     * The adapter's backing list, filled once from the cache in getProvinces.
     */
    private List<ProvinceEntity> list = new ArrayList<>();
    private PullToRefreshListView listView;
    private ProvinceAdapter provinceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provine);

        // Shows the province currently stored in preferences, which may be empty before any
        // province list has arrived.
        navigationBar = new NavigationBar(this)
                .setLeftText("当前所在省:" + sp.getString("provincename", ""))
                .setRightImage(R.drawable.ic_close);

        navigationBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        provinceAdapter = new ProvinceAdapter(list, this);
        listView.setAdapter(provinceAdapter);
        initListView();
        getProvinces();
    }

    private void initListView() {
        // 初始化列表
        TextView textView = new TextView(this);
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER);
        // Shown in place of the rows when the cache held no provinces.
        listView.setEmptyView(textView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as row 0, so clicked position 1 is
                // list index 0.
                ProvinceEntity provinceEntity = list.get(position - 1);
                // 更新存储的省和省代码
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("provincename", provinceEntity.getProvincename());
                editor.putString("provincecode", provinceEntity.getProvincecode());
                // commit writes synchronously before finishing, so MainActivity and the shop pages
                // read the new province.
                editor.commit();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("provincename", provinceEntity.getProvincename());
                bundle.putSerializable("provincecode", provinceEntity.getProvincecode());
                intent.putExtras(bundle);
                // Result code 1 is the value MainActivity's onActivityResult checks for.
                setResult(1, intent);
                finish();
            }
        });

        // 不需要上拉、下拉
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /*****************
     * 从本地缓存读取省列表
     ******************/
    private void getProvinces() {
        // A missing cache reads as the empty string.
        List<ProvinceEntity> provinces = JSON.parseArray(sp.getString("provinceJson", ""), ProvinceEntity.class);
        // 缓存为空时不添加
        if (provinces != null) {
            list.addAll(provinces);
        }
        provinceAdapter.notifyDataSetChanged();
        // Ends the list's refreshing state after the one-time load.
        listView.onRefreshComplete();
    }
}
