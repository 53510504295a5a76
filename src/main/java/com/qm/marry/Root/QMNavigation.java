/*
 * Process-wide singleton that builds and keeps the bottom tab bar. ConfigNavigation binds it to an
 * activity's navigationBar view, creates five fragments in a fixed order and configures titles,
 * icons, colors and badge styling in one builder chain. Tab selection compares the new index with
 * the last selected one and reloads the like, chat list or person fragment only when switching
 * into that tab. When the tab images finish loading, the chat tab's badge is set from the unread
 * count. The reload helpers and the badge depend on the fragment order by index.
 */
package com.qm.marry.Root;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.next.easynavigation.view.EasyNavigationBar;
import com.qm.marry.R;
import com.qm.marry.module.application.QMShared;
import com.qm.marry.module.chat.cache.QMMessageCache;
import com.qm.marry.module.chat.chatlist.ChatlistFragment;
import com.qm.marry.module.destiny.activity.DestinyFragment;
import com.qm.marry.module.discovery.activity.DiscoveryFragment;
import com.qm.marry.module.function.socket.QMSocket;
import com.qm.marry.module.like.activity.LikeFragment;
import com.qm.marry.module.person.PersonFragment;

import java.util.ArrayList;
import java.util.List;

public class QMNavigation {

    /**
     * The instance is static and lazily created, so it outlives activities and keeps whichever bar
     * was last configured. volatile lets other threads see the fully built instance under
     * double-checked locking.
     */
    private static volatile QMNavigation navigation = null;
    private EasyNavigationBar _navigationBar;
    private EasyNavigationBar.OnTabLoadListener _tabLoadListener;
    private int _selectedIndex;

    /**
     * This returns null until ConfigNavigation has run at least once.
     */
    public static EasyNavigationBar getNavigationBar() {
        return shareInstance().get_navigationBar();
    }

    private EasyNavigationBar get_navigationBar() {
        return _navigationBar;
    }

    private QMNavigation() {
    }

    /**
     * The outer check avoids locking once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    private static QMNavigation shareInstance() {
        if (navigation == null) {
            synchronized (QMSocket.class) {
                if (navigation == null) {
                    navigation = new QMNavigation();
                }
            }
        }
        return navigation;
    }

    public static void ConfigNavigation(FragmentActivity activity) {
        shareInstance().configNavigation(activity);
    }

    /**
     * Each call replaces the stored bar and builds new fragments, so the singleton always points
     * at the most recently configured activity.
     */
    private void configNavigation(final FragmentActivity activity){
        // The five titles line up by index with the two icon arrays and the fragment list below.
        String[] tabText = {"首页", "喜欢", "消息", "发现", "我的"};
        _navigationBar = activity.findViewById(R.id.navigationBar);
        _selectedIndex = 0;
        // The order added here fixes the tab indices: 1 is like, 2 is chat list, and 4 is person.
        // The reload casts and the badge index rely on this.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new DestinyFragment());
        fragments.add(new LikeFragment());
        fragments.add(new ChatlistFragment());
        fragments.add(new DiscoveryFragment());
        fragments.add(new PersonFragment());

        //tab图片加载监听
        this._tabLoadListener = new EasyNavigationBar.OnTabLoadListener() {
            @Override
            public void onTabLoadCompleteEvent() {
                //底部tab初始化完成后设置消息角标
                configBadgeValue();
            }
        };

        _navigationBar.defaultSetting()//使用默认设置，一定要写
                .titleItems(tabText)
                .normalIconItems(new int[] {R.drawable.yuanfen, R.drawable.zhuanqu, R.drawable.xiaoxi, R.drawable.faxian, R.drawable.wode})
                .selectIconItems(new int[] {R.drawable.yuanfen_gl, R.drawable.zhuanqu_gl, R.drawable.xiaoxi_gl, R.drawable.faxian_gl, R.drawable.wode_gl})
                .fragmentList(fragments)
                .fragmentManager(activity.getSupportFragmentManager())//设置fragment的管理器，一定要写
                .iconSize(20f)
                .tabTextSize(10)
                .tabTextTop(2)
                .normalTextColor(activity.getResources().getColor(R.color.theme_color_normal))
                .selectTextColor(activity.getResources().getColor(R.color.theme_color))
                .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                .navigationBackground(activity.getResources().getColor(R.color.tabbar_bg_color))
                .setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                    @Override
                    public boolean onTabSelectEvent(View view, int selectIndex) {
                        // Tabs 0 and 3 never reload. Moving from tab 0 to tab 2 reloads the chat
                        // list, but a second select event for tab 2 while it is current does not.
                        if (selectIndex == 1) {
                            if (_selectedIndex != selectIndex) {
                                likeReloadData();
                            }
                        }
                        else if (selectIndex == 2) {
                            if (_selectedIndex != selectIndex) {
                                chatListReloadData();
                            }
                        }
                        else if (selectIndex == 4) {
                            if (_selectedIndex != selectIndex) {
                                personReloadData();
                            }
                        }

                        // Recorded after the checks so they compare against the previous tab.
                        // configNavigation resets it to 0, the tab a new bar starts on.
                        _selectedIndex = selectIndex;

                        //后续事件返回true将会被拦截掉
                        return false;
                    }

                    // Tapping the current tab again does nothing and lets the event continue.
                    @Override
                    public boolean onTabReSelectEvent(View view, int i) {
                        //后续事件返回true将会被拦截掉
                        return false;
                    }
                })
                .canScroll(false)
                .lineHeight(0)
                .centerLayoutRule(1)
                .hasPadding(true)
                .hintPointLeft(-3)
                .hintPointTop(-3)
                .hintPointSize(6f)
                .msgPointLeft(-10)
                .msgPointTop(-10)
                .msgPointTextSize(9)
                .msgPointSize(18f)
                .setMsgPointColor(0xffff0000)
                .setMsgPointMoreRadius(5)
                .setMsgPointMoreWidth(50f)
                .setMsgPointMoreHeight(40f)
                .textSizeType(1).setOnTabLoadListener(_tabLoadListener).build();
    }

    /**
     * Index 2 is the chat tab; the count is the unread total that the message cache holds for the
     * current user id.
     */
    private void configBadgeValue(){
        int count = QMMessageCache.getLatestUnreadCount(QMShared.currentUserId());
        _navigationBar.setMsgPointCount(2, count);
    }

    /**
     * The cast depends on a PersonFragment being at index 4; changing the fragment order would
     * throw ClassCastException here, and the same holds for the two helpers below.
     */
    private void personReloadData() {
        List<Fragment> fragments = _navigationBar.getFragmentList();
        PersonFragment fragment = (PersonFragment)fragments.get(4);
        fragment.reloadData();
    }

    private void chatListReloadData() {
        List<Fragment> fragments = _navigationBar.getFragmentList();
        ChatlistFragment fragment = (ChatlistFragment)fragments.get(2);
        fragment.reloadData();
    }

    private void likeReloadData() {
        List<Fragment> fragments = _navigationBar.getFragmentList();
        LikeFragment fragment = (LikeFragment)fragments.get(1);
        fragment.reloadData();
    }
}
