/*
 * Carries a province's code and name as a serializable bean; ProvinceAdapter and
 * ProvinceSpinnerAdapter both display only provincename.
 */
package com.ixtalin.merchants.entity;

import java.io.Serializable;

public class ProvinceEntity implements Serializable {
    private String provincecode;
    private String provincename;

    public String getProvincecode() {
        return provincecode;
    }

    public void setProvincecode(String provincecode) {
        this.provincecode = provincecode;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }
}
