/*
 * Area filter options whose area value is a "min,max" string, with the empty string for 不限.
 */
package com.ixtalin.merchants.constant;

public enum SpareaEnum {
    ALL("", "不限"),
    LIMIT1("10,30", "10-30"),
    LIMIT2("31,60", "31-60"),
    /**
     * 2147483647 is Integer.MAX_VALUE, which leaves this top bucket effectively unbounded.
     */
    LIMIT3("100,2147483647", "100以上");
    ;

    public String area;
    public String name;

    SpareaEnum(String area, String name){
        this.area=area;
        this.name=name;
    }

    /**
     * 根据名称获取area
     * @param name
     * @return
     */
    public static String getAreaByName(String name){
        for (SpareaEnum temp : SpareaEnum.values()){
            if(temp.name.equals(name)){
                return temp.area;
            }
        }
        return null;
    }
}
