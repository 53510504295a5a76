/*
 * Runs the app from its launcher intent with demo users seeded, then follows each activity it
 * opens. For each screen it spends about two seconds of looper time, prints the class and visible
 * texts, and prints each newly shown dialog once. It then builds the next started activity from
 * its intent. The walk stops when neither the screen nor the application started another activity
 * with a component. collect gathers texts depth-first, using the hint for empty fields.
 */
package com.qm.marry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qm.marry.Root.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the server replacement, then LaunchActivity as a launcher starts it;
 * every screen the app opens is followed and printed with its class and visible texts.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        servers.api.seedDemoUsers();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.qm.marry", LaunchActivity.class.getName());
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        List<Dialog> printed = new ArrayList<>();
        while (screen != null) {
            // Two seconds lets network answers and delayed posts settle, so the printed texts are
            // those of the loaded screen.
            idle(2000);
            print(screen.getClass().getName(), screen.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs returns every dialog shown so far in the test, so printed keeps
                // each dialog from being written twice.
                if (dialog.isShowing() && !printed.contains(dialog)) {
                    printed.add(dialog);
                    print("  dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                }
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A screen that starts the next one through the application context has it recorded on
            // the application, not on the activity.
            if (next == null) next = shadowOf(screen.getApplication()).getNextStartedActivity();
            // An intent without a component cannot be built here, so the walk ends on it as well.
            screen = next == null || next.getComponent() == null ? null : open(next);
        }
    }

    private static Activity open(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity; a
            // missing class becomes an AssertionError below.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + "\n   " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty fields print their hint instead; getHint may return null, hence the null check
            // on the next line.
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
