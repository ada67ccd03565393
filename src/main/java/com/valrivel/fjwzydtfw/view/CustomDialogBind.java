/*
 * Extends the base dialog builder with readers for the account, password and captcha fields, plus
 * a clickable captcha image. A caller shows the dialog, reads the typed values when a button fires
 * and can refresh the image. Every value is read from its view at the moment of the call and is
 * not cached.
 */
package com.valrivel.fjwzydtfw.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrivel.fjwzydtfw.R;

/**
 * Description: 微信绑定账号对话框：账号、密码、验证码
 */
public class CustomDialogBind {

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            this(context, R.layout.dialog_bind);
        }

        /**
         * Lets subclasses supply another layout, which must still hold the field and image ids
         * that these getters look up.
         */
        protected Builder(Context context, int layoutId) {
            super(context, layoutId);
        }

        public String getAccountEdit() {
            return ((EditText) layout.findViewById(R.id.ed_dialog_account)).getText().toString();
        }

        public String getPwdEdit() {
            return ((EditText) layout.findViewById(R.id.ed_dialog_pwd)).getText().toString();
        }

        public String getCodeEdit() {
            return getEdCode().getText().toString();
        }

        public EditText getEdCode() {
            return layout.findViewById(R.id.ed_dialog_code);
        }

        // 验证码图片及点击刷新
        public void setCodeImageView(Bitmap bitmap, final DialogInterface.OnClickListener listener) {
            // A null bitmap keeps whatever the image view already shows, but the click listener is
            // still installed. Clicks report which as 0, because the image is not one of the
            // dialog buttons.
            ImageView ivCode = layout.findViewById(R.id.iv_dialog_code);
            if (bitmap != null) {
                ivCode.setImageBitmap(bitmap);
            }
            ivCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, 0);
                }
            });
        }

        /**
         * Unlike setCodeImageView, this passes a null bitmap straight through, which clears the
         * image.
         */
        public void setIvCode(Bitmap bitmap) {
            ((ImageView) layout.findViewById(R.id.iv_dialog_code)).setImageBitmap(bitmap);
        }
    }
}
