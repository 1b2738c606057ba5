package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * A member's favourite. type is the FavoriteType number as text ("2" shop, "3" brand,
 * "4" case) and typeid the code of the shop, brand or case; pic is a file service name.
 */
public class FavoriteEntity implements Serializable {
    private String id;
    private String type;
    private String typeid;
    private String title;
    private String remark;
    private String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
