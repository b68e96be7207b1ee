/*
 * Asks for a height and a width and passes both as raw strings to the LayoutEditor that opened the
 * dialog.
 */
package com.ixlevio.mymoto.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.gui.prefs.LayoutEditor;

public class editviewdialog extends Dialog {

	EditText editdialog_h,editdialog_w;
	Button editdialog_ok;
	public editviewdialog(LayoutEditor context) { 
 		super(context);
 		
 		setTitle("Edit size");
		setContentView(R.layout.editviewdialog);
		
		
		
		editdialog_h=(EditText) findViewById(R.id.editdialog_h);
		editdialog_w=(EditText) findViewById(R.id.editdialog_w);
		editdialog_ok=(Button) findViewById(R.id.editdialog_ok);
		
		editdialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
 			public void onClick(View v) {

				// The update only happens when both fields are non-empty; height goes first, then
				// width. The dialog closes either way.
				if (editdialog_h.getText().toString().length()>0 && editdialog_w.getText().toString().length()>0)
 			 	context.updateView(editdialog_h.getText().toString(),editdialog_w.getText().toString());
 				
 				dismiss();	
			}  
		});
		
		
		
		
		
	}
	
	
}
