/*
 * Content categories, each a one-letter code from "A" to "F" with a display name, plus lookups in
 * both directions that return null for no match.
 */
package com.ixtalin.merchants.constant;

public enum InfoType {

    BANNER("A","轮播图"),
    ADVERT("B","广告"),
    NOTICE("C","公告"),
    NEWS("D","招商资讯"),
    CASE("E","装修案例"),
    WELCOME("F","欢迎页");

    public String type;
    public String name;

    InfoType(String type,String name){
        this.type=type;
        this.name=name;
    }

    /**
     * 根据名称获取type
     *
     * @param name
     * @return
     */
    public static String getTypeByName(String name) {
        for (InfoType temp : InfoType.values()) {
            if (temp.name.equals(name)) {
                return temp.type;
            }
        }
        return null;
    }

    /**
     * 根据type获取名称
     *
     * @param type
     * @return
     */
    public static String getNameByType(String type) {
        for (InfoType temp : InfoType.values()) {
            // The match is case-sensitive, so "d" returns null while "D" gives "招商资讯".
            if (temp.type.equals(type)) {
                return temp.name;
            }
        }
        return null;
    }
}
