/*
 * Shows the recorded history of one command set as a table. onCreate reads the history file name
 * from the intent, shows its first part and its formatted second part as a caption, and starts a
 * LoadDataHistoryFile task, cancelling any earlier one. The task reads the file off the UI thread
 * and builds TableRows in a fixed order: a visible header, a zero-height header copy, one row per
 * timestamped record, and a zero-height footer holding the longest text of each column.
 * onPostExecute splits these between the header table and the data table, each getting one
 * zero-height row that carries the other's column contents.
 */
package com.ixlevio.mymoto.gui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.exeption.SetsDontMatchException;
import com.ixlevio.mymoto.io.ScheduledSetCmdRead;
import com.ixlevio.mymoto.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class OBDDataHistoryActivity extends MyActivity {

	private static final String  LOG_TAG="OBDDataHistoryActivity";
	HorizontalScrollView container;
	LoadDataHistoryFile loadDataHistoryFile;
	TableLayout historyTable;
	TableLayout historyTableH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.obd_data_history);

		container = (HorizontalScrollView) findViewById(R.id.history_container);
		historyTable = (TableLayout) findViewById(R.id.command_history);
		historyTableH = (TableLayout) findViewById(R.id.command_history_h);
		// The split on HISTORY_FILE_NAME_SEPARATOR must yield at least two parts, or indexing [1]
		// below throws.
		String histFileName=getIntent().getStringExtra("com.ixlevio.mymoto.histortyFileName");
		TextView command_info= (TextView) findViewById(R.id.command_info);
		command_info.setText(histFileName.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[0]+"\n["+ 
		OBDCardoctorApplication.getFormatedDateForList(histFileName.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[1])+"]");
		execLoadDataHistoryFile(histFileName);
	}
	@Override
	protected void onDestroy() {
		// cancel(true) makes the task end in onCancelled instead of onPostExecute, so no rows are
		// added to a destroyed activity.
		cancelLoadDataHistoryFile();
		super.onDestroy();
	}
	/**
	 * Start load data history
	 * @param fileName
	 */
	private void execLoadDataHistoryFile(String fileName) {
		// Cancelling first keeps at most one load in flight when this is called again.
		cancelLoadDataHistoryFile();
		loadDataHistoryFile = new LoadDataHistoryFile();
		loadDataHistoryFile.execute(this,fileName);
	}

	/**
	 * Terminate load data history
	 */
	private void cancelLoadDataHistoryFile() {
		if(loadDataHistoryFile != null) {
			loadDataHistoryFile.cancel(true);	
			loadDataHistoryFile = null;
		}
	}

	/**
	 * Generate and format table row
	 *
	 * @param context Activity the row's views belong to
	 * @param fields Cell texts
	 * @return The table row
	 */
	private TableRow generateTableRow(OBDDataHistoryActivity context, String[] fields) {


		TableRow row = new TableRow(context);
		for (String s:fields){
			TextView hField = new TextView(context);
			hField.setText(s);
			// Same 10/3 padding as the data cells built in doInBackground, so header, data and
			// footer text are measured alike.
			hField.setPadding(10, 3, 10, 3);
			row.addView(hField);		
		}

		return row;
	}
	private TableRow generateTableHeaderRow(OBDDataHistoryActivity context, String[] fields) {		
		TableRow row=	generateTableRow(context, fields);	
		row.setBackgroundColor(Color.BLUE);
		return row;
	}



	/**
	 * Load data history worker thread
	 *
	 */
	private class LoadDataHistoryFile extends AsyncTask<Object, Void, ArrayList<TableRow>> {

		@Override
		protected void onPreExecute() {
			showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_msg);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<TableRow> doInBackground(Object... params) {
			ScheduledSetCmdRead scsr=new ScheduledSetCmdRead(getApplicationContext());
			ArrayList<TableRow> rows = null;			
			try{
				// params[0] is the activity and params[1] the file name. If this read throws one
				// of the four caught exceptions, rows is still null and onPostExecute takes its
				// failure path.
				ScheduledSetCmdRead.CmdSetHistory history=scsr.readCmdSetDataHistory(OBDCardoctorApplication.getLogDirFullName((OBDDataHistoryActivity) params[0]), (String) params[1], (String) null);
				rows = new ArrayList<TableRow>();
				TableRow header =OBDDataHistoryActivity.this.generateTableHeaderRow((OBDDataHistoryActivity) params[0],history.cmdHeader);
				rows.add(header);
				// A second header whose row and cells get zero height: it adds its column widths
				// to historyTable without taking vertical space.
				header = generateTableHeaderRow((OBDDataHistoryActivity) params[0], history.cmdHeader);
				header.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 0));
				for (int i = 0; i < header.getChildCount(); i++) {
					((TextView) header.getChildAt(i)).setLayoutParams(
							new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 0));

				}
				rows.add(header);
				// One slot per field of the first record, plus one for the timestamp column; an
				// empty history has the timestamp column alone.
				String[] maxes=new String[history.history.isEmpty() ? 1 : history.history.get(history.history.firstKey()).size()+1];
				// Empty strings give every slot a starting length of 0 for the longest-text
				// comparisons below.
				for (int i=0;i<maxes.length;i++){maxes[i]=new String();}
				for(Long key:history.history.keySet()){
					TableRow dataRow = new TableRow((OBDDataHistoryActivity) params[0]);
					TextView timeStamp = new TextView((OBDDataHistoryActivity) params[0]);
					timeStamp.setText(String.valueOf(key));
					timeStamp.setPadding(10, 3, 10, 3);
					dataRow.addView(timeStamp);	
					// Slot 0 tracks the longest timestamp text.
					if (String.valueOf(key).length()>maxes[0].length()){maxes[0]=String.valueOf(key);}
					ArrayList<String> fields=history.history.get(key);
					for ( int i=0; i<fields.size();i++){						
						TextView field = new TextView((OBDDataHistoryActivity) params[0]);
						field.setText(fields.get(i));
						field.setPadding(10, 3, 10, 3);
						dataRow.addView(field);
						// The guard bounds the index. If the first record has 3 fields, maxes has
						// 4 slots; a later record with 5 fields updates slots 1 to 3, and for i =
						// 3 and 4 the check maxes.length > i+1 fails, so those fields are skipped.
						if ((maxes.length>(i+1)) && fields.get(i).length()>maxes[(i+1)].length()){maxes[(i+1)]=fields.get(i);}
					}
					
					
					rows.add(dataRow);						
				}
				/** add footer with maxes*/
				header = generateTableRow((OBDDataHistoryActivity) params[0], maxes);
				header.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 0));
				for (int i = 0; i < header.getChildCount(); i++) {
					((TextView) header.getChildAt(i)).setLayoutParams(
							new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 0));

				}
				rows.add(header);

			} catch (FileNotFoundException e) {
				Logger.error(OBDDataHistoryActivity.this.getApplicationContext(), LOG_TAG, "",e);
			} catch (SetsDontMatchException e) {
				Logger.error(OBDDataHistoryActivity.this.getApplicationContext(), LOG_TAG, "",e);
			} catch (IOException e) {
				Logger.error(OBDDataHistoryActivity.this.getApplicationContext(), LOG_TAG, "",e);
			} catch (SdCardNotAccessibleExeption exeption) {
				Logger.error(OBDDataHistoryActivity.this.getApplicationContext(), LOG_TAG, "",exeption);

			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<TableRow> result) {
			if (result == null) {
				// loading failed, the error is already logged
				dismissDialog(0);
				super.onPostExecute(result);
				return;
			}
			// Index 0 is the visible header and the last index the footer; both go to the header
			// table, while index 1, the zero-height header copy, goes to the data table.
			historyTableH.addView(result.get(0));
			historyTableH.addView(result.get(result.size()-1));
			historyTable.addView(result.get(1));
			// data rows lie between the hidden header copy and the footer
			for (int i = 2; i<(result.size()-1); i++)
				historyTable.addView(result.get(i));			
			dismissDialog(0);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Also runs after cancelLoadDataHistoryFile, so the dialog is closed on that path too.
			dismissDialog(0);
			super.onCancelled();
		}
	}



}
