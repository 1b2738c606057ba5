/*
 * User levels that map the codes "0", "1" and "2" to display names, with lookups both ways that
 * return null when nothing matches.
 */
package com.ixtalin.merchants.constant;

public enum UserType {

    COMMON("0", "普通"),
    POTENTIAL("1", "潜在"),
    OFFICIAL("2", "正式");

    public String type;
    public String name;

    UserType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * 根据名称获取type
     *
     * @param name
     * @return
     */
    public static String getTypeByName(String name) {
        for (UserType temp : UserType.values()) {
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
        for (UserType temp : UserType.values()) {
            // Codes are compared as exact strings: "1" gives "潜在", but " 1" or "01" returns null.
            if (temp.type.equals(type)) {
                return temp.name;
            }
        }
        return null;
    }

}
