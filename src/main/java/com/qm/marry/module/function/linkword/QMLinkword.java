/*
 * Builds text in which the given keywords become tappable, drawn in the theme color and without
 * underline. Each span reports its word's index in the list to the callback, which may be null.
 */
package com.qm.marry.module.function.linkword;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.qm.marry.R;

import java.util.List;

/**
 * 文本中的可点击关键字（协议链接）
 */
public class QMLinkword {

    public static SpannableStringBuilder linkWord(final Context context, String text, List<String> words, final OnClickLinkWord onClickLinkWord) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < words.size(); i++) {
            // Copied to a final local so the anonymous span captures this iteration's index.
            final int index = i;
            // Only the first occurrence of each word is linked. A word missing from the text is
            // skipped, but later words still report their own list positions.
            int start = text.indexOf(words.get(i));
            if (start < 0) continue;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onClickLinkWord != null) {
                        onClickLinkWord.click(index);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.theme_color));
                    ds.setUnderlineText(false);
                }
            }, start, start + words.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public interface OnClickLinkWord {
        void click(int index);
    }
}
