package com.ixlevio.mymoto.gui;

import android.os.Bundle;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * This is a reader activity to read the reports from the history activity
 *
 */
public class SimpleFileReader extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_file_reader);

		String result; // string to collect the readings from the file
		TextView tv = (TextView) findViewById(R.id.text_reader);

		// get the history file name:
		String historyFileName = getIntent().getStringExtra("com.ixlevio.mymoto.histortyFileName");

		// get the absolute directory of the file:
		String filePath = "";
		try {
			// historyFileName has the form "folder__file". Its first two "__" parts become the
			// folder and the file under the log directory: "trip__a.csv" gives
			// "<logdir>/trip/a.csv".
			filePath = OBDCardoctorApplication.getLogDirFullName(getApplicationContext()) + "/" + historyFileName.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[0] + "/" + historyFileName.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[1];
		} catch (SdCardNotAccessibleExeption e1) {
			e1.printStackTrace();
		}

		// read file contents:
		FileInputStream fis = null;
		try {
			fis = new FileInputStream (filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file could not be opened, the view stays empty and nothing more is done.
		if (fis == null) {
			return;
		}

		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(fis));
		try {
			while (true) {
				result = lnr.readLine();
				if (result == null) {
					break;
				}
				// Only lines before the first "*****" line are shown, and reading stops there.
				if (result.equals(OBDCardoctorApplication.LOG_META_INFO_SEPARATOR)) {
					break;
				}
				// Each line is appended to the text already shown, with its line break put back.
				tv.setText(tv.getText() + result + "\n");
			}
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				lnr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}//onCreate
}//SimpleFileReader
