/*
 * Helpers for the "me" tab tests, which run against a fake server as one logged-in member. Each
 * test starts signed in through signIn, and the member's server record sits in the shared field
 * me, which tests change before opening a screen and check afterwards. Screens that expect a
 * profile extra get one through withMe, which fetches the live profile first. The other helpers
 * drive what an emulated UI cannot do alone: launching the next requested activity, handing
 * results back, reading the latest alert, choosing a picker value, and feeding files to the
 * picture selector's listener.
 */
package com.qm.marry.module.person;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.AppTestBase;
import com.qm.marry.module.destiny.logic.UserLogic;
import com.qm.marry.module.destiny.model.UserInfoModel;
import com.qm.marry.server.Api;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The "me" tab's tests: a logged-in member and the steps its screens share. */
public abstract class MeTestBase extends AppTestBase {
    /**
     * The fake server's record for the logged-in member, set anew before each test; tests write to
     * it (counters, album) and read it back to see what the app sent.
     */
    protected Api.User me;

    /**
     * Runs before every test of a subclass, so each begins logged in as this member.
     */
    @Before
    public void signIn() {
        me = logIn("13800000001", "secret1", 1);
    }

    /** My profile as PersonFragment hands it to the screens it opens (extra "userInfo"). */
    protected UserInfoModel myProfile() {
        // A one-element array lets the callback store its result, since it may run later on
        // another thread; waitFor polls until it is set.
        UserInfoModel[] got = new UserInfoModel[1];
        UserLogic.getCurrenctUserProfile((user, fromCache) -> got[0] = user);
        waitFor("MyData", () -> got[0] != null);
        return got[0];
    }

    protected Intent withMe(Class<?> screen) {
        // The profile is fetched on each call, so it reflects any changes the test has already
        // made to me.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userInfo", myProfile());
    }

    /** Starts the screen the given activity (or fragment host) asked for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity on
        // the same activity still sees it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen started");
        // The target class is loaded by name from the intent's component, and the same intent is
        // passed on so the new screen gets its extras.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it for a result. */
    protected static void returnResult(Activity from, Activity finished) {
        // getNextStartedActivityForResult removes the request from the queue, so each
        // started-for-result screen can be answered once; receiveResult matches it to its request
        // code and calls the starter's onActivityResult.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected static String alert() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Null both when no dialog has been shown and when the latest one is not a
        // SweetAlertDialog.
        return d instanceof SweetAlertDialog ? ((SweetAlertDialog) d).getContentText() : null;
    }

    /** Picks row `index` in the shown PickerView and presses 确定. */
    protected static void pick(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        // The value is set before the click, so the positive button's handler reads the chosen
        // value.
        picker.setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first NumberPicker in child order, or null when there is
     * none; pick would then throw on the null picker.
     */
    private static NumberPicker findPicker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = findPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** What PictureSelector hands back once a file is picked: the opened selector's result listener gets it. */
    protected static void picked(String mime, File... files) {
        List<LocalMedia> list = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            // Path and real path both get the absolute path, so either one the app reads points at
            // the same file.
            m.setPath(f.getAbsolutePath());
            m.setRealPath(f.getAbsolutePath());
            m.setMimeType(mime);
            list.add(m);
        }
        // The listener is a static field that the selector sets when a screen opens it, so this
        // must run after the test has clicked the button that opens the selector.
        PictureSelectionConfig.listener.onResult(list);
    }

    protected static File file(String name, int size) throws Exception {
        // The file lives in the app's cache directory and is overwritten if the name is reused.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] b = new byte[size];
        // Bytes run 0, 1, 2, … and wrap at 256, so size 300 gives 0..255 followed by 0..43.
        for (int i = 0; i < size; i++) b[i] = (byte) i;
        Files.write(f.toPath(), b);
        return f;
    }
}
