package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * A member's shop intent (an entry of YZS306's orderlist), the shop counterpart of
 * BrandIntentEntity: the shop's spcode, the mall's name, the review status and the time the
 * intent was sent.
 */
public class ShopIntentEntity implements Serializable {
    private String spcode;
    private String muid_name;
    private String status;
    private String orderuptime;

    public String getSpcode() {
        return spcode;
    }

    public void setSpcode(String spcode) {
        this.spcode = spcode;
    }

    public String getMuid_name() {
        return muid_name;
    }

    public void setMuid_name(String muid_name) {
        this.muid_name = muid_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderuptime() {
        return orderuptime;
    }

    public void setOrderuptime(String orderuptime) {
        this.orderuptime = orderuptime;
    }
}
