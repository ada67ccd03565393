/*
 * Pairs a captcha image's base64 text with the state value sent along with the typed code. Both
 * fields start as null.
 */
package com.valrivel.fjwzydtfw.entity;

/**
 * Description: 验证码信息：图片（base64）及其对应的 state
 */
public class VerificationCodeInfoEntity {
    private String imgBase64;
    private String state;

    public String getImgBase64() {
        return imgBase64;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
