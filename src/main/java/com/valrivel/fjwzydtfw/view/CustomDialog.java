/*
 * Builds dialogs from an inflated layout that must contain fixed view ids for the title, the
 * message and two buttons. The Builder creates the dialog and inflates the layout in its
 * constructor, and its setters write into that layout. create() attaches the layout as the
 * dialog's content and returns the same dialog instance on every call. Subclass builders pass
 * another layout id to the protected constructor and reuse these setters, so their layouts need
 * whichever ids the setters they call look up.
 */
package com.valrivel.fjwzydtfw.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrivel.fjwzydtfw.R;

/**
 * Description: 自定义对话框：标题、内容、确认与取消按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    public static class Builder {
        protected Context context;
        protected View layout;
        /**
         * The dialog is created in the constructor, so button listeners can receive this instance
         * even before create() is called.
         */
        public CustomDialog dialog;

        public Builder(Context context) {
            this(context, R.layout.dialog_custom);
        }

        /**
         * The layout is inflated with a null parent, so the root's layout attributes from the XML
         * are not turned into layout params at this point.
         */
        protected Builder(Context context, int layoutId) {
            this.context = context;
            this.dialog = new CustomDialog(context);
            this.layout = LayoutInflater.from(context).inflate(layoutId, null);
        }

        public void setTitle(String title) {
            ((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
        }

        public void setMessage(CharSequence message) {
            ((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            setButton(R.id.btn_dialog_positive, text, listener, DialogInterface.BUTTON_POSITIVE);
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            setButton(R.id.btn_dialog_negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
        }

        /**
         * A click is forwarded as the standard DialogInterface callback, with the builder's dialog
         * and either BUTTON_POSITIVE or BUTTON_NEGATIVE. The button does not dismiss the dialog by
         * itself, so the listener has to do that when needed.
         */
        private void setButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = layout.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }

        public CustomDialog create() {
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
