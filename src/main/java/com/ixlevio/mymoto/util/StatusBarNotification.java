package com.ixlevio.mymoto.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.ixlevio.mymoto.R;

/**
 * Status (task) bar notification mechanism.
 * 
 */
public class StatusBarNotification {
	
  private Context context = null;
  private NotificationManager mNotificationManager = null;
  private PendingIntent pIntent = null;
  private int ID = 0;
  public int iconResId = -1;
  
  public String title = null;
  public String text = null;
   
  /**
   * Constructor 
   * 
   * @param c context
   * @param id Notification ID
   */
   public StatusBarNotification(Context c, int id) {
  	
  	init(c, id);
   }
   
   public StatusBarNotification(Context c, int id, PendingIntent pi,
		   							int iconRes, String t, String txt) {

	   	init(c, id);
	   	init(pi, iconRes, t, txt);
   }
   
   /**
    * Create pending intent
    * Based on parameters 
    * 
    * @param activity destination activity
    * @param b arguments
    * 
    * @return pending intent
    */
   public <T extends Activity> PendingIntent createPendingIntent(Class<T> activity, Bundle b){
   	Intent resultIntent = new Intent(context, activity);
       if(b != null)
       	resultIntent.putExtras(b);
       TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
       // Builds the back stack from the activity's declared parents, so Back from the
       // notification's target leads through them.
       stackBuilder.addParentStack(activity);
       stackBuilder.addNextIntent(resultIntent);
       
       // Request code is always 0; FLAG_UPDATE_CURRENT makes a later call replace the extras of an
       // existing matching intent.
       return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
   }
   
   /**
    * Init runtime fields
    * 
    * @param c dynamic context
    * @param id notification id
    */
   private void init(Context c, int id){
   	context = c;
   	mNotificationManager =
   	        (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
   	ID = id;
   }
   
    /**
     * Initialization
     * 
     * @param pi	Pending intent
     * @param iconRes Icon resource ID
     * @param t title
     * @param txt main body text
     */
    public void init(PendingIntent pi,
			int iconRes, String t, String txt){
    	
   		// Fields change only for a non-null intent, a positive icon id or non-empty text; other
   		// arguments keep the previous values, so show(null, 0, null, null) repeats the last
   		// content.
   		if(pi != null)
   			pIntent = pi;
   	    		
   		if(iconRes > 0)
    		this.iconResId = iconRes;
    
    	if(t != null && t.length() > 0)
    		this.title = t;
    	
    	if(txt != null && txt.length() > 0)
    		this.text = txt;
    }
   
    /**
     * Show status (task) bar notification
     * 
     * @param pi Pending intent
     * @param iconRes Icon resource ID
     * @param t title
     * @param txt body text
     */
    public void show(PendingIntent pi,
    				int iconRes, String t, String txt){
    	
    	init(pi, iconRes, t, txt);
    	show();
    }
    
    /**
     * Show status (task) bar notification
     * Using default settings
     */
    public void show(){
    	
    	// Any failure is swallowed; then no notification is posted and nothing is reported.
    	try{	   	
	    	final int currentapiVersion = Build.VERSION.SDK_INT;
	    		    	
	    	final NotificationCompat.Builder  mBuilder;
	    	    mBuilder = new NotificationCompat.Builder(context);
	    	   				
    		RemoteViews contentView;
    		
    		if(pIntent != null)
    			mBuilder.setContentIntent(pIntent);
    		
    		if(iconResId > 0)
    			mBuilder.setSmallIcon(iconResId);
    		
    		contentView = new RemoteViews(context.getPackageName(), R.layout.notifivation_layout);
    		    		
    		contentView.setImageViewResource(R.id.notification_icon, iconResId);
    	    contentView.setTextViewText(R.id.notification_title, title);
    	    contentView.setTextViewText(R.id.notification_text, text);
    	    
    	    Notification nn;
    	    
    	    nn = mBuilder.build();
    		
    	    // The custom layout replaces the builder's standard content view.
    	    nn.contentView = contentView; 
    	    
    	    // Ongoing and not clearable by the user; only destroy() removes it.
    	    nn.flags |= Notification.FLAG_NO_CLEAR;
    	    nn.flags |= Notification.FLAG_ONGOING_EVENT;
    	    
    	    // Posting again with the same ID updates the existing notification instead of adding
    	    // one.
    	    mNotificationManager.notify(ID, nn);
    	}catch(Exception e){}

    }
    
    /**
     * Destroy notification
     */
    public void destroy(){
    	try{
    		mNotificationManager.cancel(ID);
    	}catch(Exception e){}
    } 
}
