/*
 * Grants the recording and storage permissions and opens the voice screen with the user before
 * each test. record long-presses the button, idles for the hold time, then sends a lift of the
 * finger. One test checks that a click with no take and a half-second take are refused without any
 * upload. The other records about 3.3 s and writes the recording's bytes to the activity's private
 * _recordPath, then submits and checks the saved "voice" value and the status text.
 */
package com.qm.marry.module.person.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qm.marry.R;
import com.qm.marry.module.person.MeTestBase;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Voice introduction — long-press to record 3–30 s, then Upload (act 6) + MyData voice + Qiniu. */
public class QMVioceActivityTest extends MeTestBase {

    private QMVioceActivity voice;
    private View button;

    @Before
    public void open() {
        // Permissions are granted before the activity is built so recording is allowed once the
        // button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        voice = Robolectric.buildActivity(QMVioceActivity.class, withMe(QMVioceActivity.class)).setup().get();
        button = voice.findViewById(R.id.record_btn);
    }

    /** Holds the button for about this long, then lifts the finger. */
    private void record(long millis) {
        // The long click starts recording; the release is a synthetic ACTION_UP at the origin,
        // sent straight to the button.
        button.performLongClick();
        idle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The longer idle lets the work that follows the release, such as the length check, finish
        // before asserting.
        idle(1200);
    }

    private static String status(QMVioceActivity voice) {
        return ((TextView) voice.findViewById(R.id.status_textView)).getText().toString();
    }

    @Test
    public void tooShortOrMissingRecordingIsRefused() {
        assertEquals("长按按钮录音，最短3秒，最长30秒", status(voice));
        button.performClick();
        assertEquals("录音不存在，请录制后再试听", ShadowToast.getTextOfLatestToast());
        // Half a second is under the 3 s minimum, so the take is discarded and the status returns
        // to its prompt.
        record(500);
        assertEquals("最短3秒，最长30秒", ShadowToast.getTextOfLatestToast());
        assertEquals("长按按钮录音，最短3秒，最长30秒", status(voice));
        assertTrue(servers.log.stream().noneMatch(l -> l.contains("/api/Upload")));
    }

    @Test
    public void recordedIntroIsUploadedAndSaved() throws Exception {
        // A thread-safe list is used because the watcher records the thread of each status change,
        // which may not be the test thread.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        ((TextView) voice.findViewById(R.id.status_textView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()); }
        });
        button.performLongClick();
        idle(1500);
        assertFalse(onMainThread.contains(false));   // the views are changed on the UI thread only
        assertTrue(status(voice), status(voice).matches("00:0[12]"));   // the seconds count while the button is held
        // 1500 ms plus 1800 ms gives about 3.3 s, just over the 3 s minimum.
        idle(1800);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("点击试听", status(voice));   // and the take can be sent at once
        // what the microphone wrote: Robolectric's MediaRecorder writes no file
        Field path = QMVioceActivity.class.getDeclaredField("_recordPath");
        path.setAccessible(true);
        Files.write(Paths.get((String) path.get(voice)), new byte[3000]);

        voice.findViewById(R.id.submitButton).performClick();
        waitFor("submitted", () -> "成功提交，请耐心等待审核".equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = me.p.getString("voice").split(">>>");
        // The first part is the uploaded key, prefixed with the user id and act 6; the stored file
        // must hold the 3000 bytes written above.
        assertTrue(saved[0], saved[0].startsWith(me.id + "_6_") && servers.api.files.get(saved[0]).length == 3000);
        // The second part is the length in seconds; 3 or 4 are both accepted because the timing of
        // the 3.3 s hold can vary.
        assertTrue(saved[1], saved[1].equals("3") || saved[1].equals("4"));
        assertEquals("审核中（可重新录制上传）", status(voice));
    }
}
