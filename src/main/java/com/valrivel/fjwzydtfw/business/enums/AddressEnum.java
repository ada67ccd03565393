/*
 * Lists the two gateway endpoints the app can target; each constant holds a code string, its base
 * URL in the name field, and a Chinese label.
 */
package com.valrivel.fjwzydtfw.business.enums;

/**
 * @discripe: 枚举：接口地址
 */
public enum AddressEnum {
    /**正式地址 */    AddressOfficial("0","https://campus.example/gateway","正式地址"),
    AddressTest("1","http://192.168.90.33/gateway","测试地址")

    ;

    public String code;
    public String name;
    public String description;

    AddressEnum(String code , String name , String describe) {
        this.code = code;
        this.name = name;
        this.description = describe;
    }
}
