/*
 * Opens the about screen and idles the main looper so the list binds. It then checks the version
 * row at position 0 against Const.getVersionName. Clicking rows 1 through 4 in turn collects each
 * started activity's "url" extra, and the four agreement addresses must come back in that order.
 */
package com.qm.marry.module.person.organization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.module.application.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 关于我们 lists the app and version, and opens the four agreement pages. */
public class AboutActivityTest extends AppTestBase {

    @Test
    public void rowsOpenTheAgreementPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RecyclerView list = about.findViewById(R.id.about_fragment);
        // RecyclerView binds holders only after layout; without this idle,
        // findViewHolderForAdapterPosition(0) would be null.
        shadowOf(Looper.getMainLooper()).idle();
        TextView version = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.about_version_textview);
        assertEquals("版本号 " + Const.getVersionName(), version.getText().toString());
        List<String> urls = new ArrayList<>();
        for (int p = 1; p <= 4; p++) {
            // Scrolling and idling make sure row p is bound. getNextStartedActivity then consumes
            // that row's intent, so each pass reads only its own url.
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(p).itemView.performClick();
            urls.add(shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        }
        String docs = "http://agreement.docs.example/marry/Res/";
        assertEquals(Arrays.asList(docs + "register/", docs + "privacy/", docs + "payment", docs + "ContactUs/"), urls);
    }
}
