/*
 * Sends a blocking HTTP POST with Apache DefaultHttpClient and returns the response body as text.
 * convertStreamToString turns the body into that text: it skips a byte order mark, reads it line
 * by line, turns undecodable characters into spaces and trims the result. convert re-decodes a
 * string as UTF-8 after encoding it in another charset.
 */
package com.ixlevio.mymoto.share;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixlevio.mymoto.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPClient {

	private static String TAG="asyncHTTPClient";

	/**
	 * 向指定URL发送HttpPost请求
	 * @param URL
	 * @param entityObjSend
	 * 
	 * @return 通信成功则返回服务器端返回的信息,通信失败则返回null
	 */
    public  static String SendHttpPost(String URL, HttpEntity entityObjSend, Context context)
    {
        try {
                	DefaultHttpClient httpclient = new DefaultHttpClient();
        			HttpPost httpPostRequest = new HttpPost(URL);
        			httpPostRequest.setEntity(entityObjSend);
        			final long t = System.currentTimeMillis();
        			// execute blocks the calling thread until the response arrives or an exception
        			// is thrown.
        			HttpResponse response = httpclient.execute(httpPostRequest);
        			Log.i(TAG, "HTTPResponse received in [" + (System.currentTimeMillis() - t) + "ms]");

        			String resultString = null;
        			HttpEntity entity = response.getEntity();
        			Logger.debug(context, TAG, "entity"+entity);
        			// An empty response entity skips the body and falls through to return null.
        			if (entity != null) {
        				InputStream instream = entity.getContent();
        				response.getFirstHeader("Content-Encoding");
        				resultString = convertStreamToString(instream, context);
        				Log.e("resultString",resultString);
        				instream.close();
        				
        				Logger.debug(context, TAG, "resultString="+resultString);
        				return resultString;
        			}
        		} catch (ClientProtocolException e) {
        			e.printStackTrace();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        } catch(Exception e){
        		    Toast.makeText(context,"Exception",Toast.LENGTH_LONG).show();
        		    Logger.debug(context, TAG, "Exception", e);
		        	e.printStackTrace();
		        }

        // Reached when the entity is null or any exception was caught.
        return null;

    }
    


	/**
	 * 将输入流转为字符串
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is, Context context) {
		StringBuilder sb = new StringBuilder();  
	    // Stays "" if reading fails before the text is built, so an error returns an empty string
	    // and never null.
	    String result = "";
	    String defaultEncoding = "UTF-8"; 
	    try {
	    	// With the default constructor, BOMInputStream recognises and skips only a UTF-8 BOM,
	    	// so charsetName is "UTF-8" whether or not a BOM is present. isr is used only to log
	    	// that encoding.
	    	BOMInputStream bOMInputStream = new BOMInputStream(is);
            ByteOrderMark bom = bOMInputStream.getBOM();
            String charsetName = bom==null?defaultEncoding:bom.getCharsetName();
            InputStreamReader isr = new InputStreamReader(new BufferedInputStream(bOMInputStream), charsetName);
            Logger.debug(context, TAG, "stream encode = "+isr.getEncoding());
	    	
            // getBOM() has already consumed the leading bytes of is, so read through the BOM stream
            InputStreamReader isReader = new InputStreamReader(bOMInputStream);
            BufferedReader bReader=new BufferedReader(isReader);
	       
	        String line = null;
	        // readLine drops "\n" and "\r\n" endings and each line is rejoined with "\n". The trim
	        // then removes the final newline, so "a\r\nb\r\n" becomes "a\nb".
	        while ((line = bReader.readLine()) != null) {  
	            sb.append(line + "\n");  
	        } 
	        result = sb.toString().trim();
	        char[] buffer = result.toCharArray();
	        StringBuffer bf = new StringBuffer();
	        for (int i = 0; i<buffer.length; i++ ){
	        
	        	// A char that did not decode (U+FFFD) becomes a space; accented letters and CJK
	        	// characters are kept.
	        	if(buffer[i] == '\uFFFD'){
	        		buffer[i] = ' ';
	        		
	        	}
	        	bf.append((byte)(buffer[i] & 0xFFF)).append("  ");
	        }
	        result = String.copyValueOf(buffer).trim();
	        
	        return result;
	    } catch (UnsupportedEncodingException e1) {
	    	Logger.debug(context, TAG, "UnsupportedEncodingException", e1);
	    	e1.printStackTrace();
		}
	    catch (IOException e) {  
	    	Logger.debug(context, TAG, "Exception", e);
	        e.printStackTrace();
	    } finally {  
	        // is is closed on every path, including after a decoding or I/O error.
	        try {  
	            is.close();  
	        } catch (IOException e) {  
	        	Logger.debug(context, TAG, "Exception", e);
	            e.printStackTrace();  
	        }
	    }
	    return result;  
	}  

    /**
     * Encodes value's characters in codeFrom and decodes those bytes as UTF-8. Example: "Ã©"
     * (U+00C3 U+00A9) with "ISO-8859-1" gives bytes C3 A9, which decode to "é". A null value
     * throws NullPointerException.
     */
    public static String convert(String value, String codeFrom, Context context){
    	String result = null;
        try {
            result = new String(value.getBytes(codeFrom), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	Logger.debug(context, TAG, "Exception", e);
            e.printStackTrace();
        }
		// null when codeFrom is not a supported charset name.
		return result;  
       
    }
}
