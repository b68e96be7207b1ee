/*
 * Sends form posts asynchronously through the loopj AsyncHttpClient and reports the outcome with a
 * Toast instead of returning it. Also reads a whole input stream into a string.
 */
package com.ixlevio.mymoto.share;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixlevio.mymoto.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AsyncHTTPClient {
	
	private static final String TAG = "myAsyncHttpClient";

	/**
	 * 向指定URL异步发送HttpPost请求,结果以Toast提示
	 * @param URL       
	 * @param entityObjSend 
	 * @param session_guid 
	 * 
	 * @return 始终返回null
	 */
    public  static String SendHttpPost(final String URL, final RequestParams entityObjSend,String session_guid,final Context context)
    {
        try {
            //使用RequestParams对象来发送POST请求
        
        	AsyncHttpClient  httpclient = new AsyncHttpClient();
   
        	final long t = System.currentTimeMillis();
        	httpclient.addHeader("session_guid",session_guid);
        	Log.e(TAG,"URL:"+URL+"      RequestParams:"+entityObjSend);
    		// post returns at once. The handler runs later, so context must still be usable when
    		// the response or failure arrives.
    		httpclient.post(URL,entityObjSend, new AsyncHttpResponseHandler(){
 		       	   @Override
 		       	   public void onSuccess(String result){
		                    Log.e(TAG,"HTTPResponse received in [" + (System.currentTimeMillis() - t) + "ms]");
		                    Toast.makeText(context,context.getResources().getString(R.string.serviceFileWasSent), Toast.LENGTH_LONG).show();
		               	}
		       	   @Override
		       	   public void onFailure(Throwable error, String content) {
		       			// String concatenation turns a null content into the text "null" in the
		       			// toast.
		       			Toast.makeText(context,context.getResources().getString(R.string.serviceFileSendingError)+"\n"+content, Toast.LENGTH_LONG).show();
		       		    super.onFailure(error, content);
		       	   }  
    		});
        }catch(Exception e){
                // Only exceptions raised while setting up the request land here. They are printed
                // and not shown to the user.
                e.printStackTrace();
        }

        // The server's reply is reported only through the toasts, so callers always get null.
        return null;

    }

	/**
	 * 将输入流转为字符串
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) {  
	    // InputStreamReader without a charset decodes with the platform default.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
	    StringBuilder sb = new StringBuilder();  
	    String line = null;  
	    
	    try {  
	        while ((line = reader.readLine()) != null) {  
	            // Every line, including the last, ends with "\n". Input "a\r\nb" yields "a\nb\n".
	            sb.append(line + "\n");  
	        }  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    } finally {  
	        try {  
	            // The stream is closed whether or not reading failed. After an IOException the
	            // partial text read so far is returned.
	            is.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	    }

	    return sb.toString();  
	}  
	
}
