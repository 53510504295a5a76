/*
 * Drives the messages tab end to end with Robolectric activities against the test servers from
 * ChatTestBase. In the first test one member sends texts from a chat screen, and the other logs in
 * and finds them in the tab badge and the conversation list. That member then opens the chat,
 * receives a live text there, and sees the unread counts cleared on return. The second test adds
 * an official notice to the served config and follows it from the official entry to a web screen
 * that carries its link. Sends, deliveries and list refreshes finish off the main loop, so steps
 * are separated by idle or waitFor.
 */
package com.qm.marry.module.chat.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.module.chat.ChatTestBase;
import com.qm.marry.module.chat.activity.ChatActivity;
import com.qm.marry.module.chat.chatlist.offical.QMOfficialActivity;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Messages tab: conversations with unread counts and the tab badge, the way into a chat, official notices. */
public class ChatlistFragmentTest extends ChatTestBase {

    @Test
    public void textsFromAShowInBsChatListBadgeAndChat() {
        Api.User a = member("13800000001", 1), b = member("13800000002", 2);
        a.level = 2;
        login(a);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("sessionId", b.id).putExtra("title", "B")).setup().get();
        idle(300);
        // The clock moves 1100 ms after each click before the field is refilled, and waitFor then
        // checks that the IM server holds both texts before B logs in.
        for (String text : new String[]{"你好", "在吗"}) {
            ((EditText) chat.findViewById(R.id.et_content)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            idle(1100);
        }
        waitFor("A's texts", () -> servers.im.messages.size() == 2);
        chat.finish();

        login(b);                                                 // B was offline: the texts come as one batch
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(1000);
        View bar = main.findViewById(R.id.navigationBar);
        // The badge must read "2", one for each of A's texts that B has not read.
        waitFor("the badge", () -> find(bar, "2") != null);
        click(bar, "消息");
        idle(300);
        View list = main.findViewById(R.id.chatlist_list);
        assertNotNull(find(tall(list), a.p.getString("nickname")));
        assertNotNull(find(tall(list), "在吗"));
        assertNotNull(find(tall(list), "2"));

        // Clicking the row whose last text is "在吗" must start a chat with A, with A's id as
        // sessionId and A's nickname as title; B's chat screen is then built from that same
        // intent.
        click(tall(list), "在吗");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(a.id, intent.getStringExtra("sessionId"));
        assertEquals(a.p.getString("nickname"), intent.getStringExtra("title"));
        // The main activity is paused while the chat is open and resumed afterwards, so on return
        // the list must show the live text.
        controller.pause();
        ChatActivity bChat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        View rows = bChat.findViewById(R.id.rv_chat_list);
        idle(300);
        assertNotNull(find(tall(rows), "你好"));
        deliver(a, b, 1, "还在吗", null);                          // while B reads the chat
        waitFor("the live text", () -> find(tall(rows), "还在吗") != null);
        bChat.finish();
        controller.resume();
        idle(300);
        assertNotNull(find(tall(list), "还在吗"));
        // The live text arrived while B had the chat open, so neither the row nor the navigation
        // badge may count it as unread.
        assertNull(find(tall(list), "1"));
        assertNull(find(bar, "1"));
    }

    @Test
    public void officialNoticesComeFromTheConfigAndOpenTheirLinks() {
        String link = "http://agreement.docs.example/marry/Res/event/";
        // The notice is appended to the "notice" array of the config the api server hands out,
        // before login, so the app gets it along with the config.
        servers.api.config.getJSONArray("notice").add(new JSONObject().fluentPut("officialType", 1).fluentPut("text", "同城活动报名中")
                .fluentPut("link", link).fluentPut("loading", 0).fluentPut("time", System.currentTimeMillis()));
        login(member("13800000001", 1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        click(main.findViewById(R.id.navigationBar), "消息");
        main.findViewById(R.id.chatlist_official).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QMOfficialActivity.class.getName(), intent.getComponent().getClassName());
        QMOfficialActivity notices = Robolectric.buildActivity(QMOfficialActivity.class, intent).setup().get();
        idle(300);
        View list = notices.findViewById(R.id.list_offical);
        // Besides the added notice the list shows a welcome text; clicking the added notice must
        // start the web screen with the notice's link as its url extra.
        assertNotNull(find(tall(list), "欢迎加入！请完善资料并实名认证，遇见真诚的TA。"));
        click(tall(list), "同城活动报名中");
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(QMCustomWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
    }
}
