/*
 * Serializable bean whose fields are set either through the seven-argument constructor or one
 * setter at a time; no method checks or converts values. The constructor fills only muid, mucname,
 * sppicurl, sptype, floor, spprice and sparea. It leaves spcode, the spyt pair and every field in
 * the second group null and status at 0, so code built on it must set those afterwards.
 */
package com.ixtalin.merchants.entity;

import java.io.Serializable;

public class ShopEntity implements Serializable {
    private String muid;//商场(集团)Key
    private String spcode;//商铺Key
    private String mucname;//商场名称
    /**
     * sparea is held as text, not as a number, so sorting or summing areas needs parsing by the
     * caller.
     */
    private String sparea;//面积
    /**
     * status is a primitive int, so an unset status reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int status;
    private String sppicurl;//商场图片路径
    private String sptype;//位置类型
    private String floor;//楼层
    /**
     * spprice is a boxed Double and may be null; unboxing it for arithmetic or into a double
     * throws NullPointerException when it is unset.
     */
    private Double spprice;//期望租金
    private String spyt;//意向业态code
    private String spyt_name;//意向业态name

    //商家处要字段
    private String pmdturl;//宣传页URL
    private String pmdtaddr;//宣传页地址
    private String joincondition;//申请条件
    private String releasetime;//发布时间
    private String mulocation;//楼盘地址
    private String mumark;//楼盘描述
    private String spremark;//备注


    /**
     * Parameter order differs from field order, and mucname, sppicurl, sptype and floor are
     * adjacent Strings, so swapping two of them still compiles and silently stores values in the
     * wrong fields.
     */
    public ShopEntity(String muid, String mucname, String sppicurl, String sptype, String floor, Double spprice, String sparea) {
        this.muid = muid;
        this.mucname = mucname;
        this.sppicurl = sppicurl;
        this.sptype = sptype;
        this.floor = floor;
        this.spprice = spprice;
        this.sparea = sparea;
    }

    /**
     * The no-argument form leaves every reference field null and status at 0, ready for
     * setter-based filling.
     */
    public ShopEntity() {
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

    public String getSpcode() {
        return spcode;
    }

    public void setSpcode(String spcode) {
        this.spcode = spcode;
    }

    public String getSppicurl() {
        return sppicurl;
    }

    public void setSppicurl(String sppicurl) {
        this.sppicurl = sppicurl;
    }

    public String getSpyt() {
        return spyt;
    }

    public void setSpyt(String spyt) {
        this.spyt = spyt;
    }

    public String getSpyt_name() {
        return spyt_name;
    }

    public void setSpyt_name(String spyt_name) {
        this.spyt_name = spyt_name;
    }

    public String getSparea() {
        return sparea;
    }

    public void setSparea(String sparea) {
        this.sparea = sparea;
    }

    public Double getSpprice() {
        return spprice;
    }

    public void setSpprice(Double spprice) {
        this.spprice = spprice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getSptype() {
        return sptype;
    }

    public void setSptype(String sptype) {
        this.sptype = sptype;
    }

    public String getPmdturl() {
        return pmdturl;
    }

    public void setPmdturl(String pmdturl) {
        this.pmdturl = pmdturl;
    }

    public String getPmdtaddr() {
        return pmdtaddr;
    }

    public void setPmdtaddr(String pmdtaddr) {
        this.pmdtaddr = pmdtaddr;
    }

    public String getJoincondition() {
        return joincondition;
    }

    public void setJoincondition(String joincondition) {
        this.joincondition = joincondition;
    }

    public String getReleasetime() {
        return releasetime;
    }

    public void setReleasetime(String releasetime) {
        this.releasetime = releasetime;
    }

    public String getMulocation() {
        return mulocation;
    }

    public void setMulocation(String mulocation) {
        this.mulocation = mulocation;
    }

    public String getMumark() {
        return mumark;
    }

    public void setMumark(String mumark) {
        this.mumark = mumark;
    }

    public String getSpremark() {
        return spremark;
    }

    public void setSpremark(String spremark) {
        this.spremark = spremark;
    }
}
