package com.qiyukf.unicorn.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.unicorn.UnicornCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts a message's text in its bubble, with its links tappable.
 */
public final class MessageTextHelper {

    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    private MessageTextHelper() {
    }

    /** A tapped link goes to the host app's message click listener, or else to the browser. */
    public static void setText(TextView textView, String text, int maxWidth, String sessionId) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = LINK.matcher(spannable);
        while (matcher.find()) {
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UnicornCore.getInstance().onUrlClick(widget.getContext(), url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMaxWidth(maxWidth);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
