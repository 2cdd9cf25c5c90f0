package com.weltatro.locationdetector.lib.commands;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.weltatro.locationdetector.lib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Command that sends SMS.
 */
@SuppressLint("NewApi")
public class SendSmsCommandImpl implements Command {
	/**
	 * SMS delivered type code.
	 */
	private static final String TYPE_DELIVERED = "SMS_DELIVERED";
	
	/**
	 * SMS sent type code.
	 */
	private static final String TYPE_SENT = "SMS_SENT";
	
	/**
	 * Parameter name for the intent - index of the current SMS's part.
	 */
	private static final String INTENT_PARAM_SMS_PART = "com.weltatro.locationdetector.lib.commands.SendSmsCommandImpl.smsPart";
	
	/**
	 * Parameter name for the intent - identifier of the SMS.
	 */
	private static final String INTENT_PARAM_MESSAGE_ID = "com.weltatro.locationdetector.lib.commands.SendSmsCommandImpl.messageId";
	
	/**
	 * Index of the current message.
	 * Each SMS should has individual identifier that is passed to the system via intent.
	 */
	private int messageId;
	
	/**
	 * Application context.
	 */
	private Context context;
	
	/**
	 * Progress dialog that is displayed while SMS is sending.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Receiver's phone number.
	 */
	private String receiverPhoneNumber;
	
	/**
	 * Text of SMS.
	 */
	private String smsText;
	
	/**
	 * Set of pending parts of sent SMS.
	 */
	private Set<Integer> sentParts;
	
	/**
	 * Set of pending parts of delivered SMS.
	 */
	private Set<Integer> deliveredParts;
	
	/**
	 * Receiver of the parts' sending status, registered until no sent part is pending.
	 */
	private BroadcastReceiver sentReceiver;
	
	/**
	 * Receiver of the parts' delivery status, registered until no delivered part is pending.
	 */
	private BroadcastReceiver deliveredReceiver;
	
	/**
	 * Constructor. Initializes context, receiver's phone number and SMS text.
	 * 
	 * @param context Application context.
	 * @param receiverPhoneNumber Receiver's phone number.
	 * @param smsText Test of SMS.
	 * @param messageId Identifier of the SMS.
	 */
	public SendSmsCommandImpl(Context context, String receiverPhoneNumber, String smsText, int messageId){
		this.context = context;
		this.receiverPhoneNumber = receiverPhoneNumber;
		this.smsText = smsText;
		this.messageId = messageId;
		this.sentParts = new HashSet<Integer>();
		this.deliveredParts = new HashSet<Integer>();
	}

	/**
	 * Implemented method of an interface. It sents SMS and register appropriate result listeners.
	 * 
	 * @see Command#execute()
	 */
	@Override
	public void execute() {
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
                
				// check, if the identifier of the SMS is correct
				int mesId = intent.getIntExtra(INTENT_PARAM_MESSAGE_ID, -1);
				// Every instance listens on the same broadcast actions, so the message id
				// separates this SMS from others. A missing extra reads as -1 and matches only
				// when messageId is -1.
				if (messageId == mesId){
					// dismiss the progress dialog, depends on sending status
	                switch (getResultCode())
	                {
	                    // checkIsSMSSent reports only once no part is pending.
	                    case Activity.RESULT_OK:
	                    	removeSmsPart(intent, TYPE_SENT);
	                    	checkIsSMSSent();
	    	            break;
	                    // Any result code other than RESULT_OK counts as a send failure for the
	                    // whole message.
	                    default:
	                    	onFailedSendSMS();
	                        break;
	                }
					// Every part is sent, or one failed: the sending of this SMS is over.
					if (sentParts.isEmpty()) {
						context.unregisterReceiver(this);
					}
				}
			}
		};
		context.registerReceiver(sentReceiver, new IntentFilter(TYPE_SENT));
          
		deliveredReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context c, Intent intent) {
                
				// check, if the identifier of the SMS is correct
				int mesId = intent.getIntExtra(INTENT_PARAM_MESSAGE_ID, -1);
				if (messageId == mesId){
	                // notify the user, depends on delivering status
	                switch (getResultCode())
	                {
	                    case Activity.RESULT_OK:
	                    	removeSmsPart(intent, TYPE_DELIVERED);
	                    	checkIsSMSDelivered();
	                        break;
	                    default:
	                    	onFailedDeliverySMS();
	                        break;
	                }
					if (deliveredParts.isEmpty()) {
						context.unregisterReceiver(this);
					}
				}
			}
		};
		context.registerReceiver(deliveredReceiver, new IntentFilter(TYPE_DELIVERED));
		
		SmsManager smsManager = SmsManager.getDefault();
		// Text longer than one SMS is split into parts. The part count sets how many sent and
		// delivery intents are built, one of each per part.
		ArrayList<String> messages = smsManager.divideMessage(this.smsText);

		try {
			// Both generateIntents calls run before the send call, so the pending part sets are
			// filled before any status can be reported.
			smsManager.sendMultipartTextMessage(receiverPhoneNumber, null, messages, generateIntents(messages.size(), TYPE_SENT),
					generateIntents(messages.size(), TYPE_DELIVERED));
            // The dialog is created only if the send call returned without throwing. It is
            // indeterminate and has no title.
            dialog = ProgressDialog.show(context, null, context.getString(R.string.progressDialogSmsSendingText, receiverPhoneNumber), true);
		} catch (Exception e){
			// Any exception from sending, such as an empty number or an empty parts list, ends
			// with a toast and no dialog, and no status will come.
			context.unregisterReceiver(sentReceiver);
			context.unregisterReceiver(deliveredReceiver);
			Toast.makeText(context, context.getString(R.string.smsStatusSendFailed), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Generates intents for SMS parts sending and delivering.
	 * 
	 * @param size Amount of SMS parts.
	 * @param type Type of the intents.
	 * @return Generated array of the intents for SMS parts sending and delivering.
	 */
	private ArrayList<PendingIntent> generateIntents(int size, String type){
		// Stays null when size is 0, so no status intents are passed and no pending parts are
		// recorded.
		ArrayList<PendingIntent> intents = null;
		
		if (size > 0){
			intents = new ArrayList<PendingIntent>();
			for (int i = 0; i < size; ++i){
				Intent intent = new Intent(type);
				intent.putExtra(INTENT_PARAM_SMS_PART, i);
				intent.putExtra(INTENT_PARAM_MESSAGE_ID, messageId);
				// Extras do not tell pending intents apart: each part of each message gets its own
				// request code (a long SMS has at most 255 parts).
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, messageId * 256 + i, intent, PendingIntent.FLAG_ONE_SHOT);
				intents.add(pendingIntent);
				// Records part index i, from 0 to size - 1, in the set that matches the type.
				// Unknown types record nothing.
				addMessagePart(i, type);
			}
		}
		
		return intents;
	}
	
	/**
	 * Adds sending or delivering part.
	 * 
	 * @param partNumber Number of the part.
	 * @param type Type of the part: sent or delivered.
	 */
	private void addMessagePart(Integer partNumber, String type){
		if (TYPE_SENT.equals(type)){
			sentParts.add(partNumber);
		} else if (TYPE_DELIVERED.equals(type)) {
			deliveredParts.add(partNumber);
		}
	}
	
	/**
	 * Removes part form pending parts according to the part number and it's type that comes in to this functions inside the intent.
	 * 
	 * @param intent Intent for SMS part sending that used by system.
	 * @param type Type of the part: sent or delivered.
	 */
	private void removeSmsPart(Intent intent, String type){
		// -1 when the extra is absent. Part indices start at 0, so removing -1 changes nothing.
		int partNum = intent.getIntExtra(INTENT_PARAM_SMS_PART, -1);
		if (TYPE_SENT.equals(type)){
			// Set.remove takes an Object, so partNum is boxed and removed by value.
			sentParts.remove(partNum);
		} else if (TYPE_DELIVERED.equals(type)){
			deliveredParts.remove(partNum);
		}
	}
	
	/**
	 * Functions called when SMS is sending failed.
	 * - Clears pending sending parts;
	 * - Cancels progress dialog;
	 * - Shows notification to the user that sending failed.
	 */
	private void onFailedSendSMS(){
		// One failed part clears every remaining sent part, so the failure covers the whole
		// message. A message that is not sent whole is not delivered whole either.
		sentParts.clear();
		if (!deliveredParts.isEmpty()) {
			deliveredParts.clear();
			context.unregisterReceiver(deliveredReceiver);
		}
		dialog.dismiss();
		Toast.makeText(context, context.getString(R.string.smsStatusSendFailed), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Functions called when SMS delivering failed. It shows notification to the user that delivering failed.
	 */
	private void onFailedDeliverySMS(){
		// As with sending, one part that is not delivered covers the whole message.
		deliveredParts.clear();
		Toast.makeText(context, context.getString(R.string.smsStatusDeliveryFailed), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Called when a part is sent. Once no part is pending:
	 * - Cancels progress dialog;
	 * - Shows notification to the user that sending successfully occured.
	 */
	private void checkIsSMSSent(){
		if (sentParts.isEmpty()) {
			dialog.dismiss();
			Toast.makeText(context, context.getString(R.string.smsStatusSent), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Called when a part is delivered.
	 * Once no part is pending, it shows notification to the user that delivering successfully occured.
	 */
	private void checkIsSMSDelivered(){
		if (deliveredParts.isEmpty()) {
			Toast.makeText(context, context.getString(R.string.smsStatusDelivered), Toast.LENGTH_SHORT).show();
		}
	}
}
