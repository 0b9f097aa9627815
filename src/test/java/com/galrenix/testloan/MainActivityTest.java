/*
 * Robolectric tests for the loan-request form in MainActivity. They launch it from the app's
 * launcher intent, fill its fields and spinners, click the send button, and check the toasts,
 * dialogs and field contents. Two tests point the activity's BASE_URL at a local MailService and
 * inspect its outbox. Sending finishes only after the click returns, so those tests poll through
 * waitFor, which keeps running the main looper.
 */
package com.galrenix.testloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Set;
import java.util.function.BooleanSupplier;

import mailservice.MailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Asserts that the package's launcher intent resolves to MainActivity, then uses Robolectric's
     * setup() to run the activity through create, start and resume so its views exist.
     */
    private static MainActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static MainActivity openFilled() {
        MainActivity activity = open();
        activity.firstname.setText("Asha");
        activity.lastname.setText("Rao");
        activity.email.setText("asha@example.com");
        activity.mobile.setText("9876543210");
        activity.loanamount.setText("500000");
        // Spinners are set by index; the expected mail body below shows these indexes mean "Within
        // a week", "10 to 50 lakh", "1 to 3 years" and "Retail".
        activity.loantime.setSelection(1);
        activity.sales.setSelection(2);
        activity.buisnessage.setSelection(2);
        activity.typeoffbuisnees.setSelection(1);
        return activity;
    }

    /**
     * Checks the condition before each round, then idles the main looper so posted work such as
     * toasts and field clearing can run, sleeping 20 ms between rounds; the assertTrue fails the
     * test once 10 seconds have passed without success.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long deadline = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void formRefusesIncompleteDetails() {
        open().sendmail.performClick();
        assertEquals("check entered details again", ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the next assertion can only pass on a toast raised by the
        // second click.
        ShadowToast.reset();
        MainActivity activity = openFilled();
        // Resetting just this spinner to index 0 must be enough to refuse an otherwise filled
        // form.
        activity.sales.setSelection(0);
        activity.sendmail.performClick();
        assertEquals("check entered details again", ShadowToast.getTextOfLatestToast());
        // A refused form must not open any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendsTheRequestToLenderAndCustomer() throws Exception {
        // The server listens on a free local port; the finally block stops it even when an
        // assertion fails.
        MailService service = new MailService();
        try {
            MainActivity activity = openFilled();
            activity.BASE_URL = service.url();
            activity.sendmail.performClick();
            // Right after a valid click no toast exists yet, so the success toast must come from
            // the later send.
            assertNull(ShadowToast.getTextOfLatestToast());
            // Waits for both mails and for the form to clear, since these can finish in either
            // order.
            waitFor(() -> service.outbox.size() == 2 && activity.firstname.length() == 0);
            assertEquals("Successfully send data", ShadowToast.getTextOfLatestToast());

            // Compared as sets because the order of the two sends is not fixed.
            assertEquals(Set.of("sender@mail.example", "asha@example.com"),
                    Set.of(service.outbox.get(0).recipient(), service.outbox.get(1).recipient()));
            for (MailService.Mail mail : service.outbox) {
                assertEquals("Loan request from Asha Rao", mail.subject());
                assertEquals("Customer name :  Asha Rao\nEmail :  asha@example.com\nMobile :  9876543210\n"
                        + "Loan Amount :  500000\nHow soon customer want loan :  Within a week\n"
                        + "Sales in last 12 months :  10 to 50 lakh\nHow old buisness is :  1 to 3 years\n"
                        + "Buisness Type :  Retail\n", mail.body());
            }
            // The concatenation equals "" only when all four fields are empty.
            assertEquals("", "" + activity.lastname.getText() + activity.email.getText()
                    + activity.mobile.getText() + activity.loanamount.getText());
        } finally {
            service.stop();
        }
    }

    @Test
    public void reportsAFailedSendAndKeepsTheDetails() throws Exception {
        MailService service = new MailService();
        MainActivity activity = openFilled();
        activity.BASE_URL = service.url();
        // An empty password makes the local server reply 400, because it rejects any empty
        // required field.
        activity.password = "";
        for (int run = 0; run < 2; run++) { // answered 400, then no server
            // Without this reset, the second run's wait would succeed at once on the toast left by
            // the first run.
            ShadowToast.reset();
            activity.sendmail.performClick();
            waitFor(() -> "Mail sending failed. Try again lated".equals(ShadowToast.getTextOfLatestToast()));
            // A failed send must leave the entered names in place.
            assertEquals("Asha Rao", activity.firstname.getText() + " " + activity.lastname.getText());
            service.stop();
        }
    }
}
