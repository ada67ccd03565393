/*
 * Holds the type and url taken from a push message's extra object by
 * AnalysisManager.getNotificationInfo. Either may be empty text.
 */
package com.valrivel.fjwzydtfw.entity;

/**
 * Description: 推送消息：待办类型（EnumNotificationType）及链接
 */
public class NotificationInfoEntity {
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
