/*
 * Lists the device makers the app recognises, each with a numeric code string, an upper-case name
 * and a Chinese label.
 */
package com.valrivel.fjwzydtfw.business.enums;

/**
 * @discripe: 枚举：设备厂商类型
 */
public  enum ManufacturerTypeEnum {
    /**华为 */    HUAWEI("1","HUAWEI","华为"),
    /**小米 */    XIAOMI("2","XIAOMI","小米"),
    /**vivo */    VIVO("3","VIVO","vivo"),
    /**OPPO */    OPPO("4","OPPO","OPPO"),
    /**荣耀 */    HONOR("5","HONOR","荣耀"),
    /**魅族 */    MEIZU("6","MEIZU","魅族"),

    ;

    /**
     * This is the value the device-binding tasks send as sbcs; makers not listed here are sent as
     * "-1" instead.
     */
    public String code;
    public String name;
    public String description;

    ManufacturerTypeEnum(String code , String name , String describe) {
        this.code = code;
        this.name = name;
        this.description = describe;
    }
}
