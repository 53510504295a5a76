/*
 * Drives the chat input bar. with() creates the helper, and the bind methods collect the views,
 * hide the panels, the send button and the hold-to-talk button, and attach listeners that switch
 * between keyboard, text box, voice button, emoji panel and plus panel. The listeners read each
 * other's fields, so all views must be bound before the user can touch them: typing uses
 * mSendButton and mAddButton, and tapping the text box reads mBottomLayout. showPanel and
 * hideBottomLayout keep the two panels exclusive and tie the bottom layout to them. bindEmojiData
 * needs the emoji layout and the edit text bound first.
 */
package com.qm.marry.module.chat.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qm.marry.R;
import com.qm.marry.module.chat.emoji.EmojiAdapter;
import com.qm.marry.module.chat.emoji.EmojiVpAdapter;
import com.qm.marry.module.chat.emoji.Note;
import com.qm.marry.module.chat.emoji.QMEmojiLogic;
import com.qm.marry.module.chat.widget.RecordButton;
import com.qm.marry.module.chat.widget.StateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页底部输入区：输入框/按住说话切换、表情面板与“+”面板切换、软键盘显示隐藏。
 * 面板（表情、“+”）与底部布局一开始都是隐藏的，同一时间最多显示一个面板。
 */
public class ChatUiHelper {

    /**
     * Grid shape of one emoji page. One of the 21 cells is reserved for the delete key.
     */
    private static final int Emoji_Columns = 7;
    private static final int Emoji_Rows = 3;
    /**
     * Fixed page height in dp, converted to pixels in bindEmojiData.
     */
    private static final int Emoji_Page_Height_Dp = 180;

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private LinearLayout mContentLayout;
    private StateButton mSendButton;
    private EditText mEditText;
    private RelativeLayout mBottomLayout;
    private LinearLayout mEmojiLayout;
    private LinearLayout mAddLayout;
    private ImageView mAddButton;
    private ImageView mEmojiButton;
    private RecordButton mAudioButton;
    private ImageView mAudioIv;

    /**
     * Builder entry point. It keeps the activity and its input method service, which are used
     * later for showing and hiding the keyboard.
     */
    public static ChatUiHelper with(Activity activity) {
        ChatUiHelper helper = new ChatUiHelper();
        helper.mActivity = activity;
        helper.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return helper;
    }

    public ChatUiHelper bindContentLayout(LinearLayout contentLayout) {
        mContentLayout = contentLayout;
        return this;
    }

    /**
     * 输入框有文字时显示发送按钮、隐藏“+”按钮，没有文字时相反（见 bindEditText）
     */
    public ChatUiHelper bindToSendButton(StateButton sendButton) {
        mSendButton = sendButton;
        // Starts hidden because the text box starts empty. The text watcher in bindEditText shows
        // it once text appears.
        mSendButton.setVisibility(View.GONE);
        return this;
    }

    public ChatUiHelper bindEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点输入框时收起面板，弹出键盘
                if (event.getAction() == MotionEvent.ACTION_UP && mBottomLayout.getVisibility() == View.VISIBLE) {
                    hideBottomLayout(true);
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including emoji inserts and deletes from the panel, so
                // the send and plus buttons always swap. Both buttons must already be bound.
                boolean isEmpty = s.length() == 0;
                mSendButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                mAddButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        return this;
    }

    public ChatUiHelper bindBottomLayout(RelativeLayout bottomLayout) {
        mBottomLayout = bottomLayout;
        // The bottom layout, emoji layout and plus layout all start gone, and only showPanel makes
        // them visible.
        mBottomLayout.setVisibility(View.GONE);
        return this;
    }

    public ChatUiHelper bindEmojiLayout(LinearLayout emojiLayout) {
        mEmojiLayout = emojiLayout;
        mEmojiLayout.setVisibility(View.GONE);
        return this;
    }

    public ChatUiHelper bindAddLayout(LinearLayout addLayout) {
        mAddLayout = addLayout;
        mAddLayout.setVisibility(View.GONE);
        return this;
    }

    public ChatUiHelper bindToAddButton(ImageView addButton) {
        mAddButton = addButton;
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button of the panel that is already open closes everything and
                // brings the keyboard back. Otherwise it switches to this panel.
                if (mAddLayout.getVisibility() == View.VISIBLE) {
                    hideBottomLayout(true);
                } else {
                    showPanel(mAddLayout, mEmojiLayout);
                }
            }
        });
        return this;
    }

    public ChatUiHelper bindToEmojiButton(ImageView emojiButton) {
        mEmojiButton = emojiButton;
        mEmojiButton.setImageResource(R.mipmap.ic_emoji);
        mEmojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                    hideBottomLayout(true);
                } else {
                    showPanel(mEmojiLayout, mAddLayout);
                }
            }
        });
        return this;
    }

    /**
     * 按住说话按钮，默认隐藏，点语音图标后代替输入框显示
     */
    public ChatUiHelper bindAudioBtn(RecordButton audioButton) {
        mAudioButton = audioButton;
        mAudioButton.setVisibility(View.GONE);
        return this;
    }

    public ChatUiHelper bindAudioIv(ImageView audioIv) {
        mAudioIv = audioIv;
        mAudioIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the voice button's visibility. One branch goes back to text input
                // with the keyboard; the other hides panels and keyboard, then replaces the text
                // box with the hold-to-talk button.
                if (mAudioButton.getVisibility() == View.VISIBLE) {
                    showTextInput();
                    showSoftInput();
                } else {
                    // Passing false keeps the keyboard from reopening while the voice button takes
                    // over.
                    hideBottomLayout(false);
                    hideSoftInput();
                    mEditText.setVisibility(View.GONE);
                    mAudioButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return this;
    }

    /**
     * 表情面板：每页 7 列 3 行，最后一格是删除键，页面用 ViewPager 左右翻
     */
    public ChatUiHelper bindEmojiData() {
        List<Note> emotions = QMEmojiLogic.getEmotionList();
        // Twenty emoji per page plus the delete cell fill the 7 by 3 grid.
        int pageSize = Emoji_Columns * Emoji_Rows - 1;

        List<View> pages = new ArrayList<>();
        // With the 60 emoji from QMEmojiLogic, start takes 0, 20 and 40, giving three full pages.
        // A shorter last page would still end with the delete cell.
        for (int start = 0; start < emotions.size(); start += pageSize) {
            // Copied into a new list because subList is a view of the source list. Appending the
            // delete cell to the bare view would insert it into the full emoji list.
            List<Note> pageData = new ArrayList<>(emotions.subList(start, Math.min(start + pageSize, emotions.size())));
            // Empty text with the delete drawable marks the delete cell. The click handler
            // recognises it by the drawable id.
            pageData.add(new Note("", R.drawable.delete_emoticon_btn));
            pages.add(createEmojiPage(pageData));
        }

        ViewPager viewPager = new ViewPager(mActivity);
        viewPager.setAdapter(new EmojiVpAdapter(pages));
        // Converts dp to px: at density 3.0, 180 dp becomes 540 px. The cast drops any fraction.
        int height = (int) (Emoji_Page_Height_Dp * mActivity.getResources().getDisplayMetrics().density);
        // Each call appends another pager to the emoji layout.
        mEmojiLayout.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    private View createEmojiPage(final List<Note> pageData) {
        RecyclerView recyclerView = new RecyclerView(mActivity);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, Emoji_Columns));
        EmojiAdapter adapter = new EmojiAdapter(pageData, Emoji_Columns, Emoji_Rows);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes this page's own list, which ends with the delete cell.
                Note note = pageData.get(position);
                if (note.getIconRes() == R.drawable.delete_emoticon_btn) {
                    // A full DOWN and UP pair of the delete key makes the EditText remove text as
                    // a hardware backspace would. This also fires the text watcher.
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                } else {
                    // 没有光标时 getSelectionStart 为 -1，插到开头
                    mEditText.getText().insert(Math.max(mEditText.getSelectionStart(), 0), note.getText());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * 收起底部布局和两个面板；showSoftInput 为 true 时接着弹出键盘
     */
    public void hideBottomLayout(boolean showSoftInput) {
        // Hides all three containers, whichever panel was open.
        mBottomLayout.setVisibility(View.GONE);
        mEmojiLayout.setVisibility(View.GONE);
        mAddLayout.setVisibility(View.GONE);
        if (showSoftInput) {
            showSoftInput();
        }
    }

    public void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void showSoftInput() {
        // Focus comes first because the input method only serves the focused view.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    private void showTextInput() {
        mAudioButton.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: hide the keyboard, put the text box back in place of the voice button, close
     * the other panel, then open this panel and its container. The result is that only one panel
     * is visible.
     */
    private void showPanel(LinearLayout panel, LinearLayout otherPanel) {
        hideSoftInput();
        showTextInput();
        otherPanel.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.VISIBLE);
    }
}
