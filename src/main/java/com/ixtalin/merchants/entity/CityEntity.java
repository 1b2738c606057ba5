package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * City of a province. The no-argument constructor is for fastjson; ShopFragment builds its
 * catch-all "不限" row with an empty areacode.
 */
public class CityEntity implements Serializable {
    private String areacode;
    private String areaname;

    public CityEntity() {
    }

    public CityEntity(String areacode, String areaname) {
        this.areacode = areacode;
        this.areaname = areaname;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }
}
