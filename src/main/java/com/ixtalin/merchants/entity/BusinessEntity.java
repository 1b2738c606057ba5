/*
 * Holds one bound merchant's details as twelve string fields, each read and written through its
 * own getter and setter with no checks, so any field stays null until it is set. It has only the
 * implicit no-argument constructor, so whatever builds it fills it field by field through the
 * setters.
 */
package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * Merchant bound to a member (an entry of UserEntity.sbList).
 */
public class BusinessEntity implements Serializable {
    private String sbcode;
    /**
     * BusinessSpinnerAdapter shows this name, and only this field, for the merchant in its
     * spinner.
     */
    private String sbname;
    private String company;
    private String companyaddr;
    private String companyquality;
    private String companyformat;
    private String operatescope;
    /**
     * Contact name and phone are free text; nothing here checks their format.
     */
    private String contactsname;
    private String contactstel;
    /**
     * The bank fields are strings, so an account number keeps any leading zeros and any length,
     * which a numeric type would lose.
     */
    private String bankname;
    private String bankaccountname;
    private String bankaccount;

    public String getSbcode() {
        return sbcode;
    }

    public void setSbcode(String sbcode) {
        this.sbcode = sbcode;
    }

    public String getSbname() {
        return sbname;
    }

    public void setSbname(String sbname) {
        this.sbname = sbname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyaddr() {
        return companyaddr;
    }

    public void setCompanyaddr(String companyaddr) {
        this.companyaddr = companyaddr;
    }

    public String getCompanyquality() {
        return companyquality;
    }

    public void setCompanyquality(String companyquality) {
        this.companyquality = companyquality;
    }

    public String getCompanyformat() {
        return companyformat;
    }

    public void setCompanyformat(String companyformat) {
        this.companyformat = companyformat;
    }

    public String getOperatescope() {
        return operatescope;
    }

    public void setOperatescope(String operatescope) {
        this.operatescope = operatescope;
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

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankaccountname() {
        return bankaccountname;
    }

    public void setBankaccountname(String bankaccountname) {
        this.bankaccountname = bankaccountname;
    }

    public String getBankaccount() {
        return bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }
}
