/*
 * Shows an about page read from an asset whose name comes from a string resource, with the app's
 * version name filled in. The page is rendered in a WebView with JavaScript enabled. That
 * JavaScript can call goMarket through the "callback" interface to open a URL outside the dialog.
 */
package com.ixlevio.mymoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class aboutdialog extends Dialog {
	private static String tag = "gui aboutdialog";

	public aboutdialog(Context context) {
		super(context);
		
		_context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		setContentView(R.layout.aboutdialog);

		WebView wv = (WebView) findViewById(R.id.aboutdialog_webview);
		    
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(0x000000);
		// Script on the page reaches InnerJS under the name "callback".
		wv.addJavascriptInterface(new InnerJS(), "callback"); 
		
		String text = "";
		String filename = getContext().getString(R.string.about_file);
		try {
			InputStream is = context.getAssets().open(filename);
			// The whole asset is read in one call into a buffer sized from available().
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Convert the buffer into a string.
			text = new String(buffer);

			// Every "%version%" placeholder in the page becomes the package's versionName.
			text = text.replace("%version%", getApplicationVersion());
		} catch (IOException e) {
			Logger.error(_context, tag, "Ups, about dialog, not found : "
					+ filename, e);
		}
		
		wv.loadData(text, "text/html; charset=utf-8", "UTF-8"); 

		//Close button
		Button ok = (Button) findViewById(R.id.aboutdialog_ok);
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Returns an empty string when the package lookup fails, so the placeholder is replaced with
	 * nothing.
	 */
	private String getApplicationVersion() {
		String res = "";
		try {
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			res = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(_context, tag,
					"Ups, getApplicationVersion, NameNotFoundException: "
							+ getContext().getPackageName(), e);
		}

		return res;
	}
	
	/**
	 * Kept for logging and for starting activities from the inner class.
	 */
	Context _context;
	public class InnerJS {
		/**
		 * Opens whatever URL the page passes with an ACTION_VIEW intent; any exception, such as no
		 * app handling the URL, is logged and swallowed.
		 */
		public void goMarket(String url) {

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				_context.startActivity(intent);
			} catch (Exception ex) {
				Logger.error(_context, tag, "Ups, goMarket(url)"+url, ex);
			}
			

		}
	}
}
