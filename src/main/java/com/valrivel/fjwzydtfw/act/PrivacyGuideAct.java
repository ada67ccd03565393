/*
 * Shows the terms-of-service and privacy-policy consent dialog over an otherwise plain layout.
 * Agreeing stores the consent flag in MyApplication, opens LoginAct and closes this activity,
 * while refusing closes the activity without storing anything.
 */
package com.valrivel.fjwzydtfw.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.WindowManager;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.application.MyApplication;
import com.valrivel.fjwzydtfw.view.CustomDialogPrivacyGuide;

public class PrivacyGuideAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_guide);

        showDialog();
    }

    // 隐私权限指导界面-对话框弹窗
    private void showDialog() {
        // Html.fromHtml turns the anchor tags into link spans around the two agreement titles in
        // both the message and the closing line.
        Spanned message = Html.fromHtml("感谢您信任并使用星河大学数字校园当您使用本APP前，请您务必仔细阅读、充分理解<a href='https://campus.example/portal/%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html'>《用户服务协议》</a>和<a href='https://campus.example/portal/%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html'>《隐私权政策》</a>各条款，包括但不限于:为您提供服务并保障您的相关信息，以及为您提供的访问、修改、删除和您相关信息的方式。");
        Spanned msgSpan = Html.fromHtml("如您同意<a href='https://campus.example/portal/%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html'>《用户服务协议》</a>和<a href='https://campus.example/portal/%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE.html'>《隐私权政策》</a>请点击“同意”开始使用我们的产品和服务。");

        CustomDialogPrivacyGuide.Builder builder = new CustomDialogPrivacyGuide.Builder(this);
        builder.setMessage(message);
        builder.setMsgSpan(msgSpan);
        builder.setTitle("用户服务协议及隐私权政策");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 存储已同意状态
                MyApplication.getInstance().setAgreeStatus(true);

                dialog.dismiss();
                // 跳转到登录页面
                Intent intent = new Intent(PrivacyGuideAct.this, LoginAct.class);
                startActivity(intent);
                // finish removes this screen, so Back from the login screen does not return to the
                // consent dialog.
                finish();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing closes the activity with no consent recorded, so the flag stays as it
                // was.
                finish();
            }
        });

        // 创建对话框
        Dialog dialog = builder.create();
        Context context = MyApplication.getInstance().getApplicationContext();
        if (PrivacyGuideAct.this == context) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Outside touches do not dismiss the dialog, which leaves the two buttons or Back as the
        // ways to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
