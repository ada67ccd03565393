/*
 * Builds and shows a two-button CustomDialog: confirm sends the caller's Intent as a broadcast,
 * and cancel only dismisses. The two public methods differ only in whether confirm also dismisses.
 * The dialog is returned so a caller can close it later, and touching outside it does not close
 * it.
 */
package com.valrivel.fjwzydtfw.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valrivel.fjwzydtfw.view.CustomDialog;

/**
 * Description: 确认对话框：确认时发送给定的广播，取消时关闭
 */
public class MyDialog {

    // 确认后关闭
    public static CustomDialog showDialog(Context context, String title, String message, Intent intent) {
        return show(context, title, message, intent, true);
    }

    // 确认后不关闭，由调用方（如权限申请结果）关闭
    public static CustomDialog showDialogDoNotDismiss(Context context, String title, String message, Intent intent) {
        return show(context, title, message, intent, false);
    }

    private static CustomDialog show(final Context context, String title, String message, final Intent intent, final boolean dismissOnConfirm) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The broadcast is sent before any dismissal, so it goes out whether or not the
                // dialog closes on confirm.
                context.sendBroadcast(intent);
                if (dismissOnConfirm) {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
