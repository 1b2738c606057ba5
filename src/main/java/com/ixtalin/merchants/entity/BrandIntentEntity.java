/*
 * Serializable bean of ten String values, filled through setters and read through getters with no
 * conversion or checks. ppcode, ppname, contactsname and contactstel share names with fields in
 * BrandEntity, but no code here copies values between the two classes, so a caller building one
 * from the other must set each field itself.
 */
package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * As in the other entities, no serialVersionUID is declared, so any field change alters the
 * serialized form.
 */
public class BrandIntentEntity implements Serializable {
    private String memberid;
    private String enterid;
    private String ppcode;
    private String ppname;
    /**
     * status and the two time fields are plain Strings, so any comparison or ordering on them is
     * textual unless a caller parses them; a value that was never set stays null.
     */
    private String status;
    private String enteruptime;
    private String enterchecktime;
    private String enterremark;
    private String contactsname;
    private String contactstel;


    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getEnterid() {
        return enterid;
    }

    public void setEnterid(String enterid) {
        this.enterid = enterid;
    }

    public String getPpcode() {
        return ppcode;
    }

    public void setPpcode(String ppcode) {
        this.ppcode = ppcode;
    }

    public String getPpname() {
        return ppname;
    }

    public void setPpname(String ppname) {
        this.ppname = ppname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEnteruptime() {
        return enteruptime;
    }

    public void setEnteruptime(String enteruptime) {
        this.enteruptime = enteruptime;
    }

    public String getEnterchecktime() {
        return enterchecktime;
    }

    public void setEnterchecktime(String enterchecktime) {
        this.enterchecktime = enterchecktime;
    }

    public String getEnterremark() {
        return enterremark;
    }

    public void setEnterremark(String enterremark) {
        this.enterremark = enterremark;
    }

    public String getContactsname() {
        return contactsname;
    }

    public void setContactsname(String contactsname) {
        this.contactsname = contactsname;
    }

    public String getContactstel() {
        return contactstel;
    }

    public void setContactstel(String contactstel) {
        this.contactstel = contactstel;
    }
}
