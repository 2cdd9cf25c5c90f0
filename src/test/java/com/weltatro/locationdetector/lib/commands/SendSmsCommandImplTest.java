/*
 * Tests SendSmsCommandImpl by running execute() and reading the multipart message that the shadow
 * SmsManager recorded. The recorded sent and delivery PendingIntents are then fired by hand, with
 * chosen result codes and in orders the tests choose, to drive the command's status handling. Each
 * test checks the progress dialog, the latest toast and, through listening(), whether receivers
 * for the sent and delivered actions are still registered. setUp installs a fake SMS binder
 * service, which message splitting needs.
 */
package com.weltatro.locationdetector.lib.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.weltatro.locationdetector.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SendSmsCommandImplTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        activity = Robolectric.setupActivity(Activity.class);
        // the phone's SMS service: SmsManager.divideMessage asks it for the subscription
        Binder binder = new Binder();
        // The proxy answers asBinder with the binder, any int-returning method with 1, any
        // boolean-returning method with false, and everything else with null.
        ISms sms = (ISms) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // attachInterface makes the binder hand back the proxy itself when the service is looked
        // up locally.
        binder.attachInterface(sms, ISms.class.getName());
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    /**
     * Builds a new command on each call. The returned params are the latest recorded multipart
     * send, which may belong to an earlier call if this one sent nothing.
     */
    private TextMultipartParams send(String number, String text, int messageId) {
        new SendSmsCommandImpl(activity, number, text, messageId).execute();
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private void fire(PendingIntent intent, int resultCode) throws Exception {
        intent.send(activity, resultCode, null);
        // Idling delivers the broadcast that the PendingIntent triggered to the command's
        // receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean listening() {
        return shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("SMS_SENT"))
                || shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("SMS_DELIVERED"));
    }

    @Test
    public void sendsInPartsAndReportsOnceEveryPartIsSent() throws Exception {
        // 406 characters split into three parts, 153 + 153 + 100, under the 7-bit multipart limit
        // of 153 characters per part.
        String text = new String(new char[406]).replace('\0', 'x');
        TextMultipartParams params = send("+380501234567", text, 7);
        assertEquals("+380501234567", params.getDestinationAddress());
        assertEquals(3, params.getParts().size());
        assertEquals(text, String.join("", params.getParts()));
        Dialog progress = ShadowDialog.getLatestDialog();

        fire(params.getSentIntents().get(0), Activity.RESULT_OK);
        assertTrue(progress.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Parts 2 and 1 report out of order, and the dialog closes with the sent toast only after
        // all three have reported OK.
        fire(params.getSentIntents().get(2), Activity.RESULT_OK);
        fire(params.getSentIntents().get(1), Activity.RESULT_OK);
        assertFalse(progress.isShowing());
        assertEquals("SMS sent.", ShadowToast.getTextOfLatestToast());
        // Delivery success for one part raises no toast of its own. A failure on another part
        // reports non-delivery and ends listening, even though part 1's delivery report never
        // fired.
        fire(params.getDeliveryIntents().get(0), Activity.RESULT_OK);
        assertEquals("SMS sent.", ShadowToast.getTextOfLatestToast());
        fire(params.getDeliveryIntents().get(2), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("SMS was not delivered.", ShadowToast.getTextOfLatestToast());
        assertFalse(listening());
    }

    @Test
    public void aFailedPartEndsTheMessage() throws Exception {
        TextMultipartParams params = send("+1", new String(new char[406]).replace('\0', 'x'), 3);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A failure on the first part ends the send at once, without waiting for the other two
        // parts.
        fire(params.getSentIntents().get(0), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertFalse(progress.isShowing());
        assertEquals("SMS could not be sent.", ShadowToast.getTextOfLatestToast());
        assertFalse(listening());

        ShadowToast.reset();
        ShadowDialog.reset();
        // An empty number fails before any dialog or receiver is set up.
        send("", "hi", 9);
        assertEquals("SMS could not be sent.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(listening());
    }

    @Test
    public void statusOfOneMessageReachesOnlyItsOwnCommand() throws Exception {
        send("+1", "first", 1);
        Dialog first = ShadowDialog.getLatestDialog();
        TextMultipartParams second = send("+2", "second", 2);
        Dialog secondDialog = ShadowDialog.getLatestDialog();

        // The second command's intents close only its own dialog, while the first command's dialog
        // stays open.
        fire(second.getSentIntents().get(0), Activity.RESULT_OK);
        assertFalse(secondDialog.isShowing());
        assertTrue(first.isShowing());
        fire(second.getDeliveryIntents().get(0), Activity.RESULT_OK);
        assertEquals("SMS delivered.", ShadowToast.getTextOfLatestToast());
    }
}
