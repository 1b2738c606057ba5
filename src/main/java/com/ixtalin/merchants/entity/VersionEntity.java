package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * Current app version (YZS0005). version is compared as an integer with versionCode; is_must
 * is "1"/"Y" for a forced update and "0"/"N" otherwise. The underscore names match the
 * server's fields.
 */
public class VersionEntity implements Serializable {
    private String version;
    private String is_must;
    private String version_info;
    private String remark;
    private String download_url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIs_must() {
        return is_must;
    }

    public void setIs_must(String is_must) {
        this.is_must = is_must;
    }

    public String getVersion_info() {
        return version_info;
    }

    public void setVersion_info(String version_info) {
        this.version_info = version_info;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
