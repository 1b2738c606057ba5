package com.ixtalin.merchants.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.UserType;
import com.ixtalin.merchants.entity.UserEntity;

/**
 * 个人信息: the logged-in member's account (phone), email and member type. MineFragment opens it
 * only when Constant.UserEntity is set.
 */
public class PersonInfoActivity extends BaseActivity {

    private TextView tvAccount;
    private TextView tvEmail;
    private TextView tvMemberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        navigationBar = new NavigationBar(this).setLeftImage(R.drawable.left_image)
                .setTitle("个人信息");

        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvMemberType = (TextView) findViewById(R.id.tv_member_type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a member changed elsewhere shows when coming back.
        showUserInfo(Constant.UserEntity);
    }

    private void showUserInfo(UserEntity userEntity) {
        tvAccount.setText(userEntity.getPhone());
        tvEmail.setText(userEntity.getEmail());
        tvMemberType.setText(UserType.getNameByType(userEntity.getMembertype()));
    }
}
