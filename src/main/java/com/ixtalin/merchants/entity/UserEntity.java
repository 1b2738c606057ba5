package com.ixtalin.merchants.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Logged-in member. membertype "9" is a mall manager. The member reply of YZS506 carries no
 * email, so the callers copy it over from the previous entity. sbList holds the bound merchants.
 */
public class UserEntity implements Serializable {
    private String memberid;
    private String phone;
    private String email;
    private String membertype;
    private List<BusinessEntity> sbList;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMembertype() {
        return membertype;
    }

    public void setMembertype(String membertype) {
        this.membertype = membertype;
    }

    public List<BusinessEntity> getSbList() {
        return sbList;
    }

    public void setSbList(List<BusinessEntity> sbList) {
        this.sbList = sbList;
    }
}
