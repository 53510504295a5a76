package com.qm.marry.module.person.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qm.marry.AppTestBase;
import com.qm.marry.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Helpers of the certification tests: the centre's rows, the photo picker's result, pickers and alerts. */
public abstract class AuthTestBase extends AppTestBase {
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    /** AuthActivity after its AtCenter and Q4 answers. */
    protected AuthActivity openCentre() {
        AuthActivity centre = Robolectric.buildActivity(AuthActivity.class).setup().get();
        waitFor("the four rows", () -> row(centre, 3) != null);
        return centre;
    }

    protected static View row(AuthActivity centre, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) centre.findViewById(R.id.auth_list_rv)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static String state(AuthActivity centre, int position) {
        return ((TextView) row(centre, position).findViewById(R.id.auth_value_textV)).getText().toString();
    }

    /** Taps a row and starts the screen it opens with that Intent. */
    protected static <T extends Activity> T openRow(AuthActivity centre, int position, Class<T> type) {
        row(centre, position).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a photo view, which opens PictureSelector, and hands back a real small file as its result. */
    protected File pick(View photo, String name) throws Exception {
        PictureSelectionConfig.listener = null;
        photo.performClick();
        assertNotNull("the picker opened", PictureSelectionConfig.listener);
        File file = new File(photo.getContext().getCacheDir(), name + ".png");
        Files.write(file.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        LocalMedia media = new LocalMedia();
        media.setPath(Uri.fromFile(file).toString());
        media.setRealPath(file.getAbsolutePath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        idle(850);   // PictureSelector ignores a second open within 800 ms
        return file;
    }

    /** Taps a picker label and confirms the given row of its options dialog. */
    protected static void choose(View label, int index) {
        label.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = find((ViewGroup) dialog.getWindow().getDecorView());
        picker.setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);   // the dialog's buttons answer through its handler
    }

    private static NumberPicker find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            NumberPicker found = v instanceof NumberPicker ? (NumberPicker) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view and waits for the alert with this text. */
    protected static void expectAlert(View tap, String text) {
        tap.performClick();
        waitFor("alert " + text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        ShadowDialog.getLatestDialog().dismiss();
    }
}
