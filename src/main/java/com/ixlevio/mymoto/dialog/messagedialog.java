/*
 * Displays caller-supplied HTML in the about dialog's layout, reusing its WebView and close
 * button. Unlike aboutdialog, it enables no JavaScript and adds no script interface.
 */
package com.ixlevio.mymoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlevio.mymoto.R;

public class messagedialog extends Dialog {

	Context _context;
	public messagedialog(Context context,String message) {
		super(context);
		_context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutdialog);

		WebView wv = (WebView) findViewById(R.id.aboutdialog_webview);
		    
		String text = message;
		
		
		
		wv.loadData(text, "text/html; charset=utf-8", "UTF-8"); 

		//Close button
		Button ok = (Button) findViewById(R.id.aboutdialog_ok);
		// The close button is looked up by id and wired only if the layout provides it.
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
