/*
 * Serializable pair of a ytcode and a ytname, built empty for setter filling or in one step
 * through the two-argument constructor; values are stored as given, nulls included.
 */
package com.ixtalin.merchants.entity;

import java.io.Serializable;

public class YtDicEntity implements Serializable {
    private String ytcode;
    private String ytname;

    public YtDicEntity() {
    }

    public YtDicEntity(String ytcode, String ytname) {
        this.ytcode = ytcode;
        this.ytname = ytname;
    }

    public String getYtcode() {
        return ytcode;
    }

    public void setYtcode(String ytcode) {
        this.ytcode = ytcode;
    }

    public String getYtname() {
        return ytname;
    }

    public void setYtname(String ytname) {
        this.ytname = ytname;
    }
}
