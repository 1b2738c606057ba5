/*
 * Serializable bean that carries nine String values between callers. Each setter stores its
 * argument unchanged and each getter returns it, with no validation, trimming or defaulting, so a
 * field reads null until it is set. Nothing ties the fields together: ppyt and ppyt_name, for
 * example, have to be set separately to stay consistent.
 */
package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes older serialized copies unreadable.
 */
public class BrandEntity implements Serializable {
    private String ppcode;
    private String ppname;
    private String pppicurl;
    private String ppremark;
    private String joincondition;
    private String contactsname;
    private String contactstel;

    private String ppyt;
    private String ppyt_name;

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

    public String getPppicurl() {
        return pppicurl;
    }

    public void setPppicurl(String pppicurl) {
        this.pppicurl = pppicurl;
    }

    public String getPpremark() {
        return ppremark;
    }

    public void setPpremark(String ppremark) {
        this.ppremark = ppremark;
    }

    public String getJoincondition() {
        return joincondition;
    }

    public void setJoincondition(String joincondition) {
        this.joincondition = joincondition;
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

    public String getPpyt() {
        return ppyt;
    }

    public void setPpyt(String ppyt) {
        this.ppyt = ppyt;
    }

    public String getPpyt_name() {
        return ppyt_name;
    }

    public void setPpyt_name(String ppyt_name) {
        this.ppyt_name = ppyt_name;
    }

}
