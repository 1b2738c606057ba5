package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * Info item of any InfoType (banner, advert, notice, news, case). The id is a String because
 * it travels as a string extra (newsId, caseId). apppic is the picture sized for the app, pic
 * the original one; detail is the HTML body that only the detail reply carries.
 */
public class InfoEntity implements Serializable {
    private String id;
    private String title;
    private String apppic;
    private String pic;
    private String istop;
    private String edittime;
    private String detail;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApppic() {
        return apppic;
    }

    public void setApppic(String apppic) {
        this.apppic = apppic;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIstop() {
        return istop;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }

    public String getEdittime() {
        return edittime;
    }

    public void setEdittime(String edittime) {
        this.edittime = edittime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
