/*
 * Defines three constants with codes "1" to "3", names matching their identifiers, and Chinese
 * descriptions, stored in final public fields set once by the constructor.
 */
package com.valrivel.fjwzydtfw.ui.enums;

public enum EnumNotificationType {

    OwnProcess("1", "OwnProcess", "自有流程待办(内部链接)"),
    ThirdPartyProcess("2", "ThirdPartyProcess", "第三方流程待办(外部链接)"),
    AwsProcess("3", "AwsProcess", "炎黄待办(炎黄链接)");

    public final String code;
    public final String name;
    public final String description;

    EnumNotificationType(String code, String name, String description) {
        this.code = code;
        this.name = name;
        this.description = description;
    }

}
