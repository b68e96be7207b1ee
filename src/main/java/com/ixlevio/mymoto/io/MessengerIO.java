package com.ixlevio.mymoto.io;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.ixlevio.mymoto.util.Logger;

/*
 * Common methods and stuff to work with Messenger
 */
public class MessengerIO {
	private static final String LOG_TAG = "MessengerIO"; 
	
	/**
	 * method for sending message to service by messenger - what 
	 * @param context
	 * @param sendTo
	 * @param replyTo
	 * @param what
	 */
	public static void sendMsg(Context context, Messenger sendTo, Messenger replyTo, int what) {
		// Unset fields keep the Message defaults: arg1 and arg2 are zero and obj is null.
		Message msg = new Message();
		msg.what = what;
		sendMsg(context, sendTo, replyTo, msg);
	}//sendMsg
	
	/**
	 * method for sending message to service by messenger - what, arg1, arg2 
	 * @param context
	 * @param sendTo
	 * @param replyTo
	 * @param what
	 * @param arg1
	 * @param arg2
	 */
	public static void sendMsg(Context context, Messenger sendTo, Messenger replyTo, int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		sendMsg(context, sendTo, replyTo, msg);
	}//sendMsg
	
	/**
	 * method for sending message to service by messenger - what, obj
	 * @param context
	 * @param sendTo
	 * @param replyTo
	 * @param what
	 * @param obj
	 */
	public static void sendMsg(Context context, Messenger sendTo, Messenger replyTo, int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		sendMsg(context, sendTo, replyTo, msg);
	}//sendMsg
	
	/**
	 * method for sending message to service by messenger - what, arg1, arg2, obj
	 * @param context
	 * @param sendTo
	 * @param replyTo
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	public static void sendMsg(Context context, Messenger sendTo, Messenger replyTo, int what, int arg1, int arg2, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		sendMsg(context, sendTo, replyTo, msg);
	}//sendMsg

	/**
	 * method for sending message to service
	 * @param context
	 * @param sendTo
	 * @param replyTo
	 * @param msg
	 */
	public static void sendMsg(Context context, Messenger sendTo, Messenger replyTo, Message msg){
		// Every exception from delivery is logged and swallowed, including a null sendTo or a dead
		// remote. Callers get no sign that the message was not sent.
		try{
			//Send message by messenger sendTo
			msg.replyTo = replyTo;
			sendTo.send(msg);
		}catch(Exception e){
			// A null msg fails at the first line of the try, which is why it is checked here.
			// context must be non-null, or the logging itself throws.
			Logger.error(context.getApplicationContext(), LOG_TAG, "" + msg+(msg != null ? ("" + msg.arg1 + msg.arg2 + msg.what + msg.replyTo + sendTo) : ""), e);
		}
	}
	
}//MessengerIO
