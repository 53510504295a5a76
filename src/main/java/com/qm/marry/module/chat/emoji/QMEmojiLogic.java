/*
 * Holds the fixed emoji set for the chat emoji panel and builds styled text from it.
 * getEmotionList turns each emoji string into a panel item in array order. buildEmotionSpannable
 * scans a message for every emoji in the same array and enlarges each match.
 */
package com.qm.marry.module.chat.emoji;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情：面板里的表情就是 Unicode 表情字符本身（没有表情图片），显示时把文字中的表情放大到给定像素大小。
 */
public class QMEmojiLogic {

    /**
     * Sixty entries. The panel shows them in this order, and the span builder searches for exactly
     * these strings.
     */
    private static final String[] Emotions = {
            "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋",
            "😎", "😍", "😘", "😗", "😙", "😚", "🙂", "🤗", "🤔", "😐",
            "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫",
            "😴", "😌", "😛", "😜", "😝", "😒", "😓", "😔", "😕", "😲",
            "😞", "😟", "😤", "😢", "😭", "😨", "😩", "😬", "😰", "😱",
            "😳", "😵", "😡", "😠", "😷", "👍", "👏", "🙏", "🌹", "❤"
    };

    /**
     * 表情面板的数据，按显示顺序
     */
    public static List<Note> getEmotionList() {
        List<Note> list = new ArrayList<>();
        for (String emotion : Emotions) {
            // Icon resource 0 marks a plain-text emoji cell. The delete cell added in ChatUiHelper
            // is the item that carries a real drawable.
            list.add(new Note(emotion, 0));
        }
        return list;
    }

    public static Spannable buildEmotionSpannable(String text, int size) {
        SpannableString spannable = new SpannableString(text);
        for (String emotion : Emotions) {
            int index = text.indexOf(emotion);
            while (index >= 0) {
                // AbsoluteSizeSpan(int) takes pixels. The search resumes after each match, so
                // "a😀😀" gets spans over 1..3 and 3..5; empty text gets no spans.
                spannable.setSpan(new AbsoluteSizeSpan(size), index, index + emotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(emotion, index + emotion.length());
            }
        }
        return spannable;
    }
}
