/*
 * Binds emoji grid cells. A cell whose icon is the delete-button drawable gets the delete
 * background, and every other cell shows its text built by QMEmojiLogic.buildEmotionSpannable with
 * the argument 60.
 */
package com.qm.marry.module.chat.emoji;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qm.marry.R;

import java.util.List;

public class EmojiAdapter extends BaseQuickAdapter<Note, BaseViewHolder> {


    public EmojiAdapter(@Nullable List<Note> data, int columNumber, int rowNumber) {
        super(R.layout.item_emoji, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Note item) {
        // The delete cell is recognised by its icon resource id, not by its text.
        if (item.getIconRes() == R.drawable.delete_emoticon_btn) {
            helper.setBackgroundResource(R.id.et_emoji, R.mipmap.rc_icon_emoji_delete);
        } else {
            helper.setText(R.id.et_emoji, QMEmojiLogic.buildEmotionSpannable(item.getText(),60));
        }
    }
}
