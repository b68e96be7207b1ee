/*
 * Builds a share intent from whichever arguments are non-null and starts the system chooser for a
 * result, letting the user pick an app to send text, a subject, recipients and an attached stream.
 */
package com.ixlevio.mymoto.share;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

public class SupportSenderMail {

	/**
	 * Request code passed to startActivityForResult, so the calling activity's onActivityResult
	 * can recognise the return from the chooser.
	 */
	public static final int REQUEST_MAIL = 1376;
/**
 * example for using void
 * SupportSenderMail.sendEmail(Share.this, "This is my text to send.", "text/plain", "Choose how to share", new String[] {"321"}, "Subject", Uri.parse("http://ya.ru/"));
 * @param type example "text/plain"
 */

	public static void sendEmail(Activity context, String text, String type, String chooserTitle, String[] email, String subject, Uri streamUri) {
		// Share
		ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(context);


		// Each setter is skipped for null, leaving that part of the intent unset rather than set
		// to null.
		if(text!=null) shareIntentBuilder.setText(text);
		if(type!=null) shareIntentBuilder.setType(type);
		if(chooserTitle!=null) shareIntentBuilder.setChooserTitle(chooserTitle);

		if(email!=null) shareIntentBuilder.setEmailTo(email);

		if(subject!=null) shareIntentBuilder.setSubject(subject);

		if(streamUri!=null) shareIntentBuilder.setStream(streamUri);
		
		context.startActivityForResult(shareIntentBuilder.createChooserIntent(), REQUEST_MAIL);
	}
	
}
