/*
 * Favorite categories that pair a code, a display name and a number, with linear lookups between
 * them that return null when nothing matches.
 */
package com.ixtalin.merchants.constant;

public enum FavoriteType {
    ALL("", "全部",0),
    SHOP("A", "铺位",2),
    BRAND("B", "品牌",3),
    PAINT("C", "装修",4);

    public String type;
    public String name;
    public int number;

    FavoriteType(String type, String name, int number) {
        this.type = type;
        this.name = name;
        this.number = number;
    }

    /**
     * 根据名称获取type
     *
     * @param name
     * @return
     */
    public static String getTypeByName(String name) {
        for (FavoriteType temp : FavoriteType.values()) {
            // A null name never matches, because equals is called on the constant's name, so
            // getTypeByName(null) returns null.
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
        for (FavoriteType temp : FavoriteType.values()) {
            if (temp.type.equals(type)) {
                return temp.name;
            }
        }
        return null;
    }

    /**
     * 根据number获取名称
     *
     * @param number
     * @return
     */
    public static String getNameByType(int number) {
        // This overload matches on number: 3 gives "品牌", while 1 matches no constant and returns
        // null.
        for (FavoriteType temp : FavoriteType.values()) {
            if (temp.number == number) {
                return temp.name;
            }
        }
        return null;
    }

}
