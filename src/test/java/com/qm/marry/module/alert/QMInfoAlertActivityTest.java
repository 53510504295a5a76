/*
 * Follows the chain of profile prompts that MainActivity's home tab opens after login. Each prompt
 * is found among the activities MainActivity started and built from that intent. It is then
 * answered and its result handed back to MainActivity through answer, which leads to the next
 * prompt. The test picks an option in the routine prompt and checks it is saved, then skips the
 * constellation prompt. Finally it checks that the monologue prompt refuses empty and over-long
 * text before saving a valid one.
 */
package com.qm.marry.module.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qm.marry.AppTestBase;
import com.qm.marry.R;
import com.qm.marry.Root.MainActivity;
import com.qm.marry.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The profile prompts the home tab chains after login: pick an option, skip one, write the monologue. */
public class QMInfoAlertActivityTest extends AppTestBase {

    @Test
    public void promptsSaveAnswersSkipAndCheckTheMonologue() {
        Api.User me = createUser("13800000001", "secret1", 1);
        me.p.fluentPut("Nation", 1).fluentPut("Faith", 1).fluentPut("MarriageTime", 1); // still missing: C3, C4, introduce
        logIn(me.phone, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 作息习惯: pick the second option, saved with MyData
        Intent ask = waitForPrompt(main, QMInfoAlertActivity.class);
        QMInfoAlertActivity routine = Robolectric.buildActivity(QMInfoAlertActivity.class, ask).setup().get();
        assertEquals("作息习惯", ((TextView) routine.findViewById(R.id.titleTextView)).getText().toString());
        RecyclerView options = routine.findViewById(R.id.list);
        // The option list fills on a posted update, so the looper runs before its four rows are
        // counted.
        idle(100);
        assertEquals(4, options.getAdapter().getItemCount());
        // Position 1 is the second option, and the server then holds Routine as 2.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        answer(main, ask, routine);
        // The save reaches the server asynchronously, so the member's profile map on the server is
        // polled.
        waitFor("the routine saved", () -> me.p.getIntValue("Routine") == 2);

        // 星座: skipped with the title bar's right text, nothing saved
        ask = waitForPrompt(main, QMInfoAlertActivity.class);
        QMInfoAlertActivity sign = Robolectric.buildActivity(QMInfoAlertActivity.class, ask).setup().get();
        ((ViewGroup) sign.findViewById(R.id.titlebar)).getChildAt(3).performClick();
        answer(main, ask, sign);

        // 内心独白: empty and too long are refused, then saved
        ask = waitForPrompt(main, QMInfoAlertIntroduceActivity.class);
        QMInfoAlertIntroduceActivity intro = Robolectric.buildActivity(QMInfoAlertIntroduceActivity.class, ask).setup().get();
        intro.findViewById(R.id.introduce_btn).performClick();
        // With no text the button only shows a toast.
        assertEquals("认真说说心里话吧~", ShadowToast.getTextOfLatestToast());
        EditText text = intro.findViewById(R.id.introduce_edittext);
        // Replacing the NUL characters of a new 201-char array yields 201 identical characters,
        // which are refused as too long.
        text.setText(new String(new char[201]).replace('\0', '好'));
        intro.findViewById(R.id.introduce_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("太长啦"));
        // The refusal keeps the prompt open so the text can be changed.
        assertFalse(intro.isFinishing());
        text.setText("喜欢旅行和做饭");
        intro.findViewById(R.id.introduce_btn).performClick();
        answer(main, ask, intro);
        waitFor("the monologue saved", () -> "喜欢旅行和做饭".equals(me.p.getString("Introduce")));
        // A Constellation of 0 shows that skipping saved nothing.
        assertEquals(0, me.p.getIntValue("Constellation"));
    }

    private static Intent waitForPrompt(MainActivity main, Class<?> cls) {
        Intent[] found = {null};
        // nextStarted consumes started intents while it searches, so intents started before the
        // wanted prompt are dropped.
        waitFor(cls.getSimpleName(), () -> (found[0] = nextStarted(main, cls)) != null);
        return found[0];
    }

    /** The prompt's result goes back to the home tab that asked for it. */
    private static void answer(MainActivity main, Intent ask, Activity prompt) {
        // Robolectric does not pass results between activities by itself. The prompt's result code
        // and intent are handed to MainActivity with receiveResult, as onActivityResult would get
        // them.
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, shadowOf(prompt).getResultIntent());
        // Every prompt, the skipped one included, must return a result intent.
        assertNotNull(shadowOf(prompt).getResultIntent());
    }
}
