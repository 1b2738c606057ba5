package com.ixtalin.merchants.constant;

/**
 * Price filter options that store a "min,max" string for each display name, looked up by name,
 * with null when none matches.
 */
public enum SppriceEnum {
    ALL("", "不限"),
    LIMIT1("0,2000", "0-2000"),
    LIMIT2("2001,5000", "2001-5000"),
    LIMIT3("5001,8000", "5001-8000"),
    /**
     * The upper bound 2147483647 equals Integer.MAX_VALUE, so this option has no practical
     * ceiling.
     */
    LIMIT4("8000,2147483647", "8000以上");
    public String price;
    public String name;

    SppriceEnum(String price, String name){
        this.price=price;
        this.name=name;
    }

    /**
     * 根据名称获取price
     * @param name
     * @return
     */
    public static String getPriceByName(String name){
        for (SppriceEnum temp : SppriceEnum.values()){
            if(temp.name.equals(name)){
                return temp.price;
            }
        }
        return null;
    }

}
