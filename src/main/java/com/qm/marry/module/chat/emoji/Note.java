/*
 * Pair of an emoji's text and icon resource id, set once in the constructor and read by
 * EmojiAdapter to bind each cell.
 */
package com.qm.marry.module.chat.emoji;

public class Note {
    private String mText;
    private int mIconRes;

    public Note(String text, int iconRes) {
        mText = text;
        mIconRes = iconRes;
    }

    public String getText() {
        return mText;
    }

    public int getIconRes() {
        return mIconRes;
    }
}
