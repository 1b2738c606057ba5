package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * Mall (store) for the shop filter. The no-argument constructor is for fastjson; ShopFragment
 * builds its catch-all "不限" row with muid "-1".
 */
public class StoresEntity implements Serializable {
    private String muid;
    private String mucname;

    public StoresEntity() {
    }

    public StoresEntity(String muid, String mucname) {
        this.muid = muid;
        this.mucname = mucname;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public String getMucname() {
        return mucname;
    }

    public void setMucname(String mucname) {
        this.mucname = mucname;
    }
}
