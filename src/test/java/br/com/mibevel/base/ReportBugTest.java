/*
 * Checks the bug-report dialog from its two entry points, the settings list and the crash screen,
 * with a fresh driver and home screen for each test. The report helper fills and sends whichever
 * dialog Robolectric showed last, so it must be called right after the action that opens the
 * dialog. A blank description keeps the dialog open with a field error; a real one closes it once
 * the reply arrives and shows the sent toast.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static br.com.mibevel.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.dialog.ReportBugDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportBugTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.startToHome();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** Sends the description through the report dialog on screen; returns it. */
    private static Dialog report(String description) throws InterruptedException {
        // In the settings test both calls return the same dialog instance, so the reference taken
        // from the first call can be watched for closing after the second.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReportBugDialog);
        ((EditText) dialog.findViewById(R.id.report_bug_description)).setText(description);
        dialog.findViewById(R.id.report_bug_send).performClick();
        return dialog;
    }

    @Test
    public void aReportFromTheSettingsReachesTheStore() throws Exception {
        Activity settings = openFromDrawer(home, "Configurações");
        tap(settings.findViewById(R.id.custom_menu_section_list), "Relatar um problema");

        // Whitespace-only text counts as empty, so the required error is set and the dialog stays
        // open.
        Dialog dialog = report("  ");
        assertEquals(settings.getString(R.string.report_bug_description_required),
                ((EditText) dialog.findViewById(R.id.report_bug_description)).getError().toString());

        report("O carrinho não abre");
        // The dialog closes only after the send's reply, so the toast is read after this wait.
        AppDriver.waitFor("the reply", () -> !dialog.isShowing());
        assertEquals(settings.getString(R.string.report_bug_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCrashScreenReportsOrRestarts() throws Exception {
        // The crash screen is started directly, with a stack trace in the extra, instead of
        // through a real crash.
        Activity crash = launch(new Intent(home, HelpActivity.class)
                .putExtra("ExceptionHandler_TRACE", "java.lang.RuntimeException: This is a planned crash\n\tat ModulesListActivity"));

        crash.findViewById(R.id.btn_feedback).performClick();
        Dialog dialog = report("Travou ao abrir os módulos");
        AppDriver.waitFor("the reply", () -> !dialog.isShowing());
        assertEquals(crash.getString(R.string.report_bug_sent), ShadowToast.getTextOfLatestToast());

        // Reset starts the app over at InitializedScreen and finishes the crash screen.
        crash.findViewById(R.id.btn_reset).performClick();
        assertEquals(InitializedScreen.class.getName(), nextStarted("the app again").getComponent().getClassName());
        assertTrue(crash.isFinishing());
    }
}
