/*
 * Covers the first start with no stored account. LaunchActivity requests the system configuration
 * (Q0) and then opens LoginMainActivity, which shows the agreement dialog at once. Confirming
 * stores agreement_key as true and sends device activation (Q7). The links in the dialog text open
 * QMCustomWebActivity with the agreement and privacy pages, while cancelling stores nothing and
 * activates nothing. findText walks the dialog's view tree to reach the text that holds those
 * links.
 */
package com.qm.marry.Root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.qm.marry.AppTestBase;
import com.qm.marry.module.application.Config;
import com.qm.marry.module.function.webview.QMCustomWebActivity;
import com.qm.marry.module.login.activity.LoginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** First start: system config, the login screen and its agreement dialog. */
public class LaunchActivityTest extends AppTestBase {

    @Test
    public void firstLaunchFetchesConfigAndOpensLogin() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("the login screen", () -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        // servers.log keeps each request path, so this proves the configuration request went out.
        assertTrue(servers.log.stream().anyMatch(l -> l.contains("/api/Q0")));
    }

    @Test
    public void agreeingStoresAgreementAndActivatesDevice() {
        Robolectric.buildActivity(LoginMainActivity.class).setup();
        // setup runs onCreate through onResume, and the agreement dialog is already the latest
        // dialog at that point.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Activation is a network call answered on the main looper, so it is polled in the server
        // log instead of checked right after the click.
        waitFor("device activation", () -> servers.log.stream().anyMatch(l -> l.contains("/api/Q7")));
        assertTrue(Config.getBoolean("agreement_key", false));
    }

    @Test
    public void decliningStoresNothingAndLinksOpenAgreementPages() {
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        TextView text = findText(dialog.findViewById(android.R.id.content));
        // The spans come in text order: the first is the user agreement link, the second the
        // privacy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(QMCustomWebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://agreement.example/marry/Res/register/", agreement.getStringExtra("url"));
        links[1].onClick(text);
        assertEquals("http://agreement.example/marry/Res/privacy/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // About 300 ms of looper time lets any delayed post or request caused by cancelling appear
        // before the negative checks.
        idle(300);
        assertFalse(Config.getBoolean("agreement_key", false));
        assertFalse(servers.log.stream().anyMatch(l -> l.contains("/api/Q7")));
    }

    /** The dialog's text view that holds the agreement links. */
    private static TextView findText(android.view.View view) {
        // A TextView matches only if its text is Spanned and holds at least one ClickableSpan, so
        // plain labels are passed over.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).length(), ClickableSpan.class).length > 0) {
            return (TextView) view;
        }
        // A leaf that is not a matching TextView ends this branch with null.
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        // The search is depth-first over the children in order, and the first match is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView found = findText(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
