/*
 * Tests for the member's photo album: adding photos through the picture selector, showing review
 * state, deleting on long press, the 20-photo limit, and closing the screen during an upload.
 * Storage permissions are granted before each test. The album screen is opened with the member's
 * profile and is ready once its list has the expected number of tiles. Photo entries are seeded
 * into or read from me.album, and the fake server's file store and profile output confirm the
 * upload. The album fragment is also checked on its own host.
 */
package com.qm.marry.module.person.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.R;
import com.qm.marry.module.person.MeTestBase;
import com.qm.marry.server.Api;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** My album — add photos (Upload + Qiniu + PhotoEdit type 1), audit state, delete (type 2), at most 20. */
public class AlbumActivityTest extends MeTestBase {

    @Before
    public void grantStorage() {
        // Runs before each test, so the album screens run with storage access granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private AlbumActivity open(int photos) {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, withMe(AlbumActivity.class)).setup().get();
        RecyclerView list = album.findViewById(R.id.album_list_rv);
        // Ready once the adapter exists and holds exactly the expected number of photos.
        waitFor("album", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == photos);
        return album;
    }

    private static View tile(AlbumActivity album, int p) {
        RecyclerView list = album.findViewById(R.id.album_list_rv);
        // Scroll, then idle the looper, so the tile's holder is laid out before it is looked up.
        list.scrollToPosition(p);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    @Test
    public void addedPhotosShowAndOthersSeeThem() throws Exception {
        AlbumActivity album = open(0);
        // The click opens the selector, which registers the listener that picked feeds.
        album.findViewById(R.id.album_btn).performClick();
        picked("image/jpeg", file("a.jpg", 1000), file("b.jpg", 1500));
        RecyclerView list = album.findViewById(R.id.album_list_rv);
        waitFor("two photos", () -> list.getAdapter().getItemCount() == 2);
        List<String> keys = new ArrayList<>(me.album.keySet());
        assertEquals(2, keys.size());
        // The first key starts with the member id and "_2_", and the second key's file reached the
        // fake server's store.
        assertTrue(keys.get(0).startsWith(me.id + "_2_") && servers.api.files.containsKey(keys.get(1)));
        // A newly added photo shows no review label.
        assertEquals(View.INVISIBLE, tile(album, 0).findViewById(R.id.album_audit_textview).getVisibility());

        // The profile lists the photos in order, each prefixed with Api.FILES and joined by ">>>".
        assertEquals(Api.FILES + keys.get(0) + ">>>" + Api.FILES + keys.get(1), servers.api.profile(me, false).getString("Photos"));
    }

    @Test
    public void reviewStateShowsAndLongPressDeletes() {
        // A value of 2 shows as "审核中"; the photo with 1 is used as the one left after the delete.
        me.album.put("in_review.jpg", 2);
        me.album.put("kept.jpg", 1);
        AlbumActivity album = open(2);
        assertEquals("审核中", ((TextView) tile(album, 0).findViewById(R.id.album_audit_textview)).getText().toString());

        tile(album, 0).performLongClick();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗？删除将不可恢复!", ask.getContentText());
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor("deleted", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
        // Only the photo that was not long-pressed remains on the server.
        assertEquals(List.of("kept.jpg"), new ArrayList<>(me.album.keySet()));
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.album_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void closingWhileUploadingDoesNotCrash() throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are captured here, and the old handler is restored in finally so
        // later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            ActivityController<AlbumActivity> screen = Robolectric.buildActivity(AlbumActivity.class, withMe(AlbumActivity.class)).setup();
            screen.get().findViewById(R.id.album_btn).performClick();
            picked("image/jpeg", file("a.jpg", 1000));
            // The screen is destroyed before the upload has been handed over.
            screen.pause().stop().destroy();
            idle(1500);   // the first upload is handed over after a second
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void albumFragmentListsMyPhotos() {
        me.album.put("kept.jpg", 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlbumFragment fragment = AlbumFragment.newInstance(3);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = (RecyclerView) fragment.getView();
        // The fragment's root view is the list, and it shows the one seeded photo.
        waitFor("album", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void twentyPhotosAreTheLimit() {
        // Fills the album to its 20-photo limit before opening it.
        for (int i = 0; i < 20; i++) me.album.put("p" + i + ".jpg", 1);
        AlbumActivity album = open(20);
        album.findViewById(R.id.album_btn).performClick();
        // The add button shows the limit alert instead of opening the selector.
        assertEquals("相册最多20张", alert());
    }
}
