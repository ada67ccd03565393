/*
 * Shows privacy text in the base dialog with its embedded URL spans rerouted. Tapping a link opens
 * PrivacyDetailAct with the link's URL in the intent, instead of using the default link handling.
 * Both the message and a second text view go through the same rewrite.
 */
package com.valrivel.fjwzydtfw.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.valrivel.fjwzydtfw.R;
import com.valrivel.fjwzydtfw.act.PrivacyDetailAct;
import com.valrivel.fjwzydtfw.ui.enums.EnumIntentKey;

/**
 * Description: 隐私政策对话框，文中的链接在 PrivacyDetailAct 中打开
 */
public class CustomDialogPrivacyGuide {

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context, R.layout.dialog_privacy_guide);
        }

        @Override
        public void setMessage(CharSequence message) {
            setLinkText(R.id.tv_dialog_message, message);
        }

        public void setMsgSpan(CharSequence msgSpan) {
            setLinkText(R.id.tv_dialog_msg_span, msgSpan);
        }

        /**
         * Each URLSpan is removed and replaced, over the same start and end, by a ClickableSpan
         * that captures it, so the URL is still available when the link is clicked. Text without
         * spans is shown unchanged.
         */
        private void setLinkText(int id, CharSequence text) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The spans are collected before the loop starts, so the spans added inside the loop
            // are never visited again.
            for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, PrivacyDetailAct.class);
                        // The URL is stored as an extra under the IntentKeyUrl name, which
                        // PrivacyDetailAct reads.
                        intent.putExtra(EnumIntentKey.IntentKeyUrl.name, span.getURL());
                        context.startActivity(intent);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView textView = layout.findViewById(id);
            textView.setText(builder);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
