/*
 * Defines seven constants with codes "1" to "7", names matching their identifiers, and short
 * descriptions, stored in public non-final fields.
 */
package com.valrivel.fjwzydtfw.ui.enums;

public enum EnumIntentKey {
    IntentKeyTabType("1", "IntentKeyTabType", "类型"),
    IntentKeyToken("2", "IntentKeyToken", "Token"),
    IntentKeyVerificationCodeType("3", "IntentKeyVerificationCodeType", "验证码类型"),
    IntentKeyUrl("4", "IntentKeyUrl", "url"),
    IntentKeyIsGoBack("5", "IntentKeyIsGoBack", "webview是否允许返回上一页"),
    IntentKeyUserName("6", "IntentKeyUserName", "UserName"),
    IntentKeyState("7", "IntentKeyState", "验证码对应的state值");

    public String code;
    public String name;
    public String description;

    EnumIntentKey(String code, String name, String description) {
        this.code = code;
        this.name = name;
        this.description = description;
    }

}
