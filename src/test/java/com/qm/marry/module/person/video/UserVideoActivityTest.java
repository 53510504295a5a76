/*
 * Runs the video introduction flow with three picks of the same file, changing what Robolectric's
 * media shadows report in between. With no frame no cover can be made, so nothing is uploaded.
 * With a frame but an expired upload token, the video uploads and the cover fails, and commit
 * still refuses. With a duration as well, both files upload and commit saves the user's video as
 * three >>>-joined parts. The play button then opens the player, which pauses, resumes and returns
 * to idle.
 */
package com.qm.marry.module.person.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.MeTestBase;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import xyz.doikki.videoplayer.player.VideoView;

/** Video introduction — pick, Upload act 4 (video, then its cover), 提交 saves MyData video; play opens the player. */
public class UserVideoActivityTest extends MeTestBase {

    @Test
    public void pickedVideoIsUploadedSavedAndPlayed() throws Exception {
        // Every media source reports an 8000 ms length to the player, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        UserVideoActivity video = Robolectric.buildActivity(UserVideoActivity.class, withMe(UserVideoActivity.class)).setup().get();
        // Before any pick, both play and commit refuse with a toast.
        video.findViewById(R.id.video_play_btn).performClick();
        assertEquals("未上传视频", ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.commit_btn).performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());

        View pick = ((CommonTitleBar) video.findViewById(R.id.titlebar)).getRightImageButton();
        // The file holds 4096 bytes so the saved upload can be matched by its length later.
        File mp4 = file("intro.mp4", 4096);   // no frame and no duration to read yet
        pick.performClick();
        picked("video/mp4", mp4);
        waitFor("no cover", () -> "上传失败".equals(alert()));
        ShadowDialog.getLatestDialog().dismiss();
        // The failed cover stopped the flow before anything reached the upload service.
        assertTrue(servers.api.files.isEmpty());

        // A registered frame lets a cover image be taken from the file.
        ShadowMediaMetadataRetriever.addFrame(mp4.getAbsolutePath(), 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        pick.performClick();
        picked("video/mp4", mp4);
        // The pattern matches a POST to the upload hosts, i.e. the video's own upload.
        waitFor("the video's upload", () -> servers.log.stream().anyMatch(l -> l.matches("POST \\w+://up(load)?\\.(qiniup\\.com|qbox\\.me)/.*")));
        // Polls for up to about ten seconds until the video file is stored. The token is expired
        // only after that, so the cover upload alone is refused.
        for (int i = 0; i < 1000 && servers.api.files.isEmpty(); i++) Thread.sleep(10);   // the main thread waits: no cover asked for yet
        String token = me.token;
        me.token = "expired";                                   // the upload service refuses the cover
        waitFor("the cover failure", () -> "上传失败".equals(alert()) && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Only the video of this pick reached the service.
        assertEquals(1, servers.api.files.size());
        // Resetting toasts makes the next assertion see only the toast raised by this click.
        ShadowToast.reset();
        // Without a cover, commit still treats the video as not chosen.
        video.findViewById(R.id.commit_btn).performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());

        me.token = token;
        // what the file holds, as the phone's media framework would read it
        ShadowMediaMetadataRetriever.addMetadata(mp4.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        pick.performClick();
        picked("video/mp4", mp4);
        // Three files in all: the earlier video plus this pick's video and cover.
        waitFor("uploads", () -> servers.api.files.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        video.findViewById(R.id.commit_btn).performClick();
        waitFor("saved", () -> ShadowToast.showedToast("保存成功"));
        // The saved parts are the video's key, the cover's key and the length in seconds: 8000 ms
        // is saved as "8".
        String[] saved = me.p.getString("video").split(">>>");
        assertEquals(3, saved.length);
        assertTrue(servers.api.files.get(saved[0]).length == 4096 && servers.api.files.containsKey(saved[1]));
        assertEquals("8", saved[2]);
        assertEquals("审核中（可重新上传）", ((TextView) video.findViewById(R.id.tip_textView)).getText().toString());

        video.findViewById(R.id.video_play_btn).performClick();
        ActivityController<QMVideoActivity> player = Robolectric.buildActivity(QMVideoActivity.class,
                shadowOf(video).getNextStartedActivity()).setup();
        VideoView view = player.get().findViewById(R.id.player);
        waitFor("playing", view::isPlaying);
        // Pausing the player activity stops playback, and resuming starts it again.
        player.pause();
        assertFalse(view.isPlaying());
        player.resume();
        waitFor("playing again", view::isPlaying);
        player.pause().stop().destroy();
        // Destroying the player releases the video view back to its idle state.
        assertEquals(VideoView.STATE_IDLE, view.getCurrentPlayState());
    }
}
