/*
 * onCreateView wires up the official notice entry, the list and an inline adapter whose rows read
 * from the message and from the _unreadCounts map. reloadData fills that map for each session from
 * QMMessageCache, hands the sessions to the adapter, toggles the empty view and updates the tab
 * badge. The map must be filled before setList because binding reads it. This fragment only reads
 * counts; unread flags are cleared when a conversation is read through
 * QMMessageCache.getMessageList.
 */
package com.qm.marry.module.chat.chatlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.R;
import com.qm.marry.Root.QMNavigation;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.chat.bean.Message;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.chat.chatlist.offical.QMOfficialActivity;
import com.qm.marry.module.destiny.logic.QMDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * “消息”标签页：官方通知入口，下面是会话列表（每个对方一行：最后一条消息、时间、未读数），点一行进入聊天。
 * 数据来自本地 QMMessageCache，每次显示（onResume、切到本标签）时重新读取。
 */
public class ChatlistFragment extends Fragment {

    private RecyclerView _recyclerView;
    private View _emptyView;
    private BaseQuickAdapter<Message, BaseViewHolder> _adapter;
    /**
     * Maps each session id to its unread count; it is rebuilt on every reload and read while rows
     * bind.
     */
    private Map<String, Integer> _unreadCounts = new HashMap<>();

    public ChatlistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatlist, container, false);

        view.findViewById(R.id.chatlist_official).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), QMOfficialActivity.class));
            }
        });

        _emptyView = view.findViewById(R.id.chatlist_empty);
        _recyclerView = view.findViewById(R.id.chatlist_list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row binding reads _unreadCounts, so its badges are only correct after reloadData has
        // filled the map.
        _adapter = new BaseQuickAdapter<Message, BaseViewHolder>(R.layout.fragment_chatlist_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, Message message) {
                SimpleDraweeView header = holder.getView(R.id.chatlist_item_header);
                // Needs a target user on every cached session message, because it is read here
                // without a check.
                header.setImageURI(message.getTargetUser().getHeadimgurl());
                holder.setText(R.id.chatlist_item_name, getTitle(message));
                holder.setText(R.id.chatlist_item_content, message.getText());
                // msgTime is already in milliseconds, which is what the Date constructor expects.
                holder.setText(R.id.chatlist_item_time, QMDate.getTimeStringAutoShort(new Date(message.getMsgTime()), true));
                Integer count = _unreadCounts.get(message.getTargetId());
                // A missing entry shows empty text; a count of 0 is set as "0" but then hidden by
                // the next line.
                holder.setText(R.id.chatlist_item_unread, count == null ? "" : String.valueOf(count));
                // Example: a count of 3 shows "3" and stays visible; a count of 0, or no entry,
                // hides the badge.
                holder.setGone(R.id.chatlist_item_unread, count == null || count <= 0);
            }
        };
        _adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Reads from the adapter's current data, so the position maps to the session shown
                // when the tap happened.
                goChat(_adapter.getData().get(position));
            }
        });
        _recyclerView.setAdapter(_adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从聊天页返回时，已读状态和最后一条消息都可能变了
        reloadData();
    }

    /**
     * 重新读取会话列表，并刷新底部“消息”标签（下标 2）的未读角标
     */
    public void reloadData() {
        // 视图还没建好时（标签尚未显示过）不用刷新，onResume 会读
        if (_adapter == null) return;

        String me = QMShared.currentUserId();
        List<Message> sessions = QMMessageCache.getSessionList(me);
        // Cleared first so sessions that have disappeared do not keep old counts.
        _unreadCounts.clear();
        for (Message message : sessions) {
            // Each session costs one more full read of the cache file on top of the session list
            // read.
            _unreadCounts.put(message.getTargetId(), QMMessageCache.getUnreadCount(message.getTargetId(), me));
        }
        // setList rebinds the rows, and they then read the freshly filled _unreadCounts.
        _adapter.setList(sessions);
        _emptyView.setVisibility(sessions.size() > 0 ? View.GONE : View.VISIBLE);

        EasyNavigationBar navigationBar = QMNavigation.getNavigationBar();
        // The navigation bar may not exist yet, so the badge update is skipped when it is null.
        if (navigationBar != null) {
            // The badge shows the unread total across all conversations.
            navigationBar.setMsgPointCount(2, QMMessageCache.getLatestUnreadCount(me));
        }
    }

    /**
     * 对方昵称，没有昵称时用对方 id
     */
    private String getTitle(Message message) {
        String nickName = message.getTargetUser().getNickname();
        // Example: with an empty nickname and target id "u1", the row title is "u1".
        return TextUtils.isEmpty(nickName) ? message.getTargetId() : nickName;
    }

    private void goChat(Message message) {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        // The target id goes to ChatActivity as sessionId, the same key QMMessageCache uses to
        // filter a conversation.
        bundle.putString("sessionId", message.getTargetId());
        // Passes the same title the row showed.
        bundle.putString("title", getTitle(message));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
