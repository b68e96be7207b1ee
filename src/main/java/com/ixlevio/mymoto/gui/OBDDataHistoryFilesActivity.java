/*
 * Lists the recorded history files under the log directory and lets the user open, email, upload
 * or delete them. Loading runs on LoadHistoryFilesList, a background task that builds a
 * DataHistoryFilesAdapter sorted newest first and then attaches it and its click listeners to the
 * list. Each mode change or deletion reloads through execLoadHistoryFilesList, which first cancels
 * any running load. The shared isManager flag is read during each load to put the adapter in or
 * out of selection mode. isSendToService, set from the options menu, decides whether the send
 * button uploads over HTTP or opens a share chooser.
 */
package com.ixlevio.mymoto.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.servicedialog;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.share.SupportSendHTTPMess;
import com.ixlevio.mymoto.share.SupportSenderMail;
import com.ixlevio.mymoto.util.DataHistoryFilesAdapter;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.view.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class OBDDataHistoryFilesActivity extends MyActivity {
	private static final String LOG_TAG = "OBDDataHistoryFilesActivity";
	private Button deleteButton, sendButton, cancelButton;
	private ListView historyFilesList;
	private LoadHistoryFilesList loadHistoryFilesList;
	/**
	 * True while the list is in selection mode. It is read only when a load builds the adapter, so
	 * a change takes effect after the next execLoadHistoryFilesList.
	 */
	private boolean isManager;
	/**
	 * Holds the activity so the long-press dialog handler can build a servicedialog with it.
	 */
	Context context;

	/**
	 * Set by whichever send menu entry opened the selector; the send button reads it to pick
	 * upload or share.
	 */
	private boolean isSendToService;

	/**
	 * params[0] must be this activity, because it is cast and passed to the adapter and to
	 * loadFileNames. The progress dialog shown in onPreExecute is dismissed in onPostExecute.
	 */
	class LoadHistoryFilesList extends
			AsyncTask<Object, Void, DataHistoryFilesAdapter> {
		@Override
		protected void onPreExecute() {
			showIntermediateProgressDialog(R.string.dlg_loading_title,
					R.string.dlg_loading_msg);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected DataHistoryFilesAdapter doInBackground(Object... params) {
			DataHistoryFilesAdapter dataHistoryFilesAdapter;
			// If the task is cancelled before work starts it returns null, and onPostExecute then
			// keeps the current list.
			if (isCancelled()) {
				dataHistoryFilesAdapter = null;
			} else {
				dataHistoryFilesAdapter = new DataHistoryFilesAdapter(
						(OBDDataHistoryFilesActivity) params[0],
						DataHistoryFilesAdapter
								.loadFileNames((OBDDataHistoryFilesActivity) params[0]),
						isManager) {

					@Override
					public void handleOnTextClick(View v) {
						// The clicked view's tag must be an Integer row position, which is looked
						// up in the adapter the list currently holds.
						String item = ((DataHistoryFilesAdapter) historyFilesList
								.getAdapter()).getItem((Integer) v.getTag());
						Intent intent = new Intent(
								OBDDataHistoryFilesActivity.this,
								OBDDataHistoryTabManagerActivity.class);
						intent.putExtra("com.ixlevio.mymoto.histortyFileName", item);
						
						startActivity(intent);
					}
				};
				dataHistoryFilesAdapter.setManager(isManager);
				// Newest files first, by the timestamp after "__"
				dataHistoryFilesAdapter.sort(new Comparator<String>() {

					@Override
					public int compare(String s1, String s2) {

						try {
							int n = 0;
							
							// The part after the separator, up to the first space, is parsed as a
							// long, and the larger value sorts first. Example: s1 with 200 and s2
							// with 100 gives n = -1, so s1 comes first. A name with no separator
							// or no number throws, and the pair then compares as equal.
							long d1 = Long.parseLong(s1.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[1].split(" ")[0]);
							long d2 = Long.parseLong(s2.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR)[1].split(" ")[0]);
							
							if(d1 != d2) {
								if(d1 < d2){
									n = 1;
								} else {
									n =-1;
								}
							}
							return n;
							
						} catch (Exception e) {
							return 0;
						}
					}

				});
			}
			return dataHistoryFilesAdapter;
		}

		@Override
		protected void onPostExecute(DataHistoryFilesAdapter result) {
			// A null result means the load was cancelled. The list is left as it is, but the
			// progress dialog below is still dismissed.
			if (result != null) {
				// The listeners are attached again on every reload, together with the new adapter.
				historyFilesList = (ListView) findViewById(R.id.history_data_files_list);
				historyFilesList.setAdapter(result);
				historyFilesList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String item = ((DataHistoryFilesAdapter) historyFilesList
										.getAdapter()).getItem(position);
								
								Intent intent;
								
								// Rows whose view is tagged "#sr#" open SimpleFileReader, and all
								// others open the tab viewer. Both receive the file name under the
								// extra key that OBDDataHistoryTabManagerActivity reads.
								if(view.getTag() != null && view.getTag().equals("#sr#")) {
									intent = new Intent(
										OBDDataHistoryFilesActivity.this,
										SimpleFileReader.class);
										
								} else {

									intent = new Intent(
											OBDDataHistoryFilesActivity.this,
											OBDDataHistoryTabManagerActivity.class);
								}
								
								intent.putExtra("com.ixlevio.mymoto.histortyFileName", item);
								startActivity(intent);
							}

						});
				
				historyFilesList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// The file name is passed as the dialog parameter. Choice 0 emails the
						// file. Choice 1 uploads it, or shows the service dialog when no service
						// connection is set. Choice 2 asks for confirmation before deleting.
						String fileName = (String) ((Adapter) parent.getAdapter()).getItem(position);
						
						MyActivity.MyChoiseDialogBuilder dlg = new MyActivity.MyChoiseDialogBuilder(R.string.dlg_choise_combin_act_title, 
								R.array.cmdRecordActions, fileName) {

							@Override
							public void handleItemClick(DialogInterface dialog, int which, Object param) {
								switch(which) {
								case 0: sendMessage(param); break;
								case 1:if (!OBDCardoctorApplication.isConnectToService) {
											new servicedialog(context, null).show();
									   
										} else {

											sendMessageHTTP(param);
										}
									break;
								
								case 2: showConfirmDialog(param );break;
								}
								
							}};
						
						if(!OBDCardoctorApplication.isUncaughtException) {
							dlg.show();
						}
							
						// Returning true consumes the long press, so the item click listener does
						// not also fire.
						return true;
					}

				});

			}
			try {
				// Exceptions from dismissDialog are ignored so that a missing dialog does not
				// break the end of the load.
				dismissDialog(0);
			} catch (Exception e) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	private Menu mMenu = null;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        
        setContentView(R.layout.obd_data_history_files);
        ((TitleBar) this.findViewById(R.id.title_bar)).setTypeActivity(R.layout.obd_data_history_files);
        
    	deleteButton = (Button) findViewById(R.id.btn_delete_files);
		deleteButton.setOnClickListener(onDeleteButtonClickedListener);
		sendButton = (Button) findViewById(R.id.btn_send_files);
		sendButton.setOnClickListener(onSendButtonClickedListener);
		cancelButton = (Button) findViewById(R.id.btn_cancel_selector);
		cancelButton.setOnClickListener(onCancelButtonClickedListener);
		// mkdir creates only the last directory level. Without storage, the screen shows a toast,
		// logs the error and closes.
		try {
			File dir = new File(OBDCardoctorApplication
					.getLogDirFullName(this));
			dir.mkdir();
			execLoadHistoryFilesList();

		} catch (SdCardNotAccessibleExeption e) {
			showToast(R.string.err_bad_sd_state);
			Logger.error(getApplicationContext(), LOG_TAG, //$NON-NLS-1$
					"failed to open OBDDataHistoryFilesActivity", e); //$NON-NLS-1$
			finish();
		}

		
    }


	@Override
	protected void onDestroy() {
		// Stops a running load before the activity is torn down.
		cancelLoadHistoryFilesList();
		super.onDestroy();
	}

	@Override
	public boolean ScrollRight() {

		finish();
        return true;
	}

	private void execLoadHistoryFilesList() {
		// Only one load runs at a time: any earlier task is cancelled with interruption and
		// replaced.
		cancelLoadHistoryFilesList();
		loadHistoryFilesList = new LoadHistoryFilesList();
		loadHistoryFilesList.execute(this);
	}

	private void cancelLoadHistoryFilesList() {
		if (null != loadHistoryFilesList) {
			loadHistoryFilesList.cancel(true);
			loadHistoryFilesList = null;
		}
	}

	/**
	 * Emails one log file. The recipient comes from the "defEmail" preference, or an empty string
	 * if it is unset, and the attachment URI comes from getCmdLogUri. A null name does nothing.
	 */
	private void sendMessage(Object param) {
		if (param!= null) {
			try {
				SupportSenderMail.sendEmail(
						this,
						OBDCardoctorApplication.getCarInfoString(getApplicationContext()),
						"text/plain", getString(R.string.chooser_title),
						new String[] { PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext())
								.getString("defEmail", "")}, "MyMoto Log",
						OBDCardoctorApplication.getCmdLogUri(param.toString(), getApplicationContext()));

			} catch (SdCardNotAccessibleExeption e) {
				Logger.error(getApplicationContext(), LOG_TAG,
						"Failed to append log file to mail", e);
				Toast.makeText(getApplicationContext(),
						R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Uploads a single log file through sendHTTPAsyncPost. A null name does nothing, and a storage
	 * failure is logged and shown as a toast.
	 */
	private void sendMessageHTTP(Object fileName) {
		if (fileName != null) {
			try {
				
				SupportSendHTTPMess.sendHTTPAsyncPost(
						0,
						OBDCardoctorApplication.getCmdLogFile(fileName.toString(), getApplicationContext()),
						getApplicationContext(), 0
						);

			} catch (SdCardNotAccessibleExeption e) {
				Logger.error(getApplicationContext(), LOG_TAG,
						"Failed to append log file to mail", e);
				Toast.makeText(getApplicationContext(),
						R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void showConfirmDialog(Object param) {
		MyActivity.MyConfirmDialogBuilder cdb = new MyActivity.MyConfirmDialogBuilder(R.string.dlg_confirm_delete_record, (String) param ) {
			
			@Override
			public void handleOnPositiveClick(DialogInterface dialog, int which,
					Object param) {
				try {
					

					// If the name has no separator, pathname stays empty and no log path is built.
					// The list is reloaded either way, and the boolean from delete is ignored.
					String pathname = "";

					String item = param.toString();
					// The first two parts become subdirectory and file: "A" + separator + "B"
					// gives "<logDir>/A/B". Any further parts are dropped.
					String[] fParts = item.split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR);
					if (fParts.length >= 2) {
						pathname = OBDCardoctorApplication
								.getLogDirFullName(getApplicationContext())
								+ '/' + fParts[0] + '/' + fParts[1];
					}

					File fileToDelete = new File(pathname);
					fileToDelete.delete();

					execLoadHistoryFilesList();
				} catch (SdCardNotAccessibleExeption e) {
					showToast(getString(R.string.err_failed_to_delete_history)
							+ " " + getString(R.string.err_bad_sd_state));
					Logger.error(getApplicationContext(), LOG_TAG,
							"Failed to remove history files.", e);
				}
			}
			
			@Override
			public void handleOnNegativeClick(DialogInterface dialog,
					int which, Object param) {
				return;
				
			}
		};
		
		if(!OBDCardoctorApplication.isUncaughtException) {
			cdb.show();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.records_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Opens selection mode with the send button and marks the send as a share.
		case R.id.send:
			showFilesSelector(sendButton);
			isSendToService = false;
			return true;
		case R.id.send_service:
			// Without a service connection only the service dialog appears and no selector opens,
			// yet isSendToService is still set to true.
			if (!OBDCardoctorApplication.isConnectToService) {
				new servicedialog(this, null).show();
			} else {

				showFilesSelector(sendButton);
			}
			isSendToService = true;
			return true;
		case R.id.delete_records:
			showFilesSelector(deleteButton);
			return true;
		case R.id.delete_all_records:
			deleteAllFiles();				
			return true;
		default:
			return false;
		}
	}
    
	
private void deleteAllFiles() {
	// The empty listener is passed next to R.string.cancel, and the deleting listener next to
	// R.string.ok.
	OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_confirm_delete_all_history_files_header,
			R.string.dlg_confirm_delete_all_history_files, android.R.drawable.ic_dialog_alert, this, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
				}
			, R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					try {
						DataHistoryFilesAdapter adapter = (DataHistoryFilesAdapter) historyFilesList
								.getAdapter();
						
						// Deletes every item in the adapter, not only the selected ones, building
						// each path as in showConfirmDialog.
						for (String item : adapter.getItems()) {
							String pathname = "";
							String[] fParts = item.toString().split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR);
							
							if(fParts.length >= 2){
								pathname = OBDCardoctorApplication.getLogDirFullName(getApplicationContext()) + '/' 
											+ fParts[0] + '/' + fParts[1];

							}
							
							File fileToDelete = new File(pathname);
							fileToDelete.delete();
						}

						// Leaves selection mode and reloads, but does not change the visibility of
						// any button.
						isManager = false;
						execLoadHistoryFilesList();
					} catch (SdCardNotAccessibleExeption e) {
						showToast(getString(R.string.err_failed_to_delete_history)
								+ " " + getString(R.string.err_bad_sd_state));
						Logger.error(getApplicationContext(), LOG_TAG,
								"Failed to remove history files.", e);
					}

				}
				}, R.string.ok);
}
    
    private void showFilesSelector(Button currentButton) {
		// isManager is set before the reload so the new adapter is built in selection mode. Then
		// the given action button and the cancel button are shown.
		isManager = true;
		execLoadHistoryFilesList();
		currentButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	private android.view.View.OnClickListener onSendButtonClickedListener = new android.view.View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {

			if (isSendToService) {
				try {
					

					DataHistoryFilesAdapter adapter = (DataHistoryFilesAdapter) historyFilesList
							.getAdapter();

					// All selected files are collected and posted in a single upload call.
					ArrayList<File> logList = new ArrayList<File>();
					
					for (String item : adapter.getSelItems()) {
						
						 logList.add(OBDCardoctorApplication
									.getCmdLogFile(item.toString(), getApplicationContext()));
					}
						
					SupportSendHTTPMess.sendHTTPAsyncPost(
							0,
							logList,
							getApplicationContext(), 0
							);

				} catch (SdCardNotAccessibleExeption e) {
					Logger.error(getApplicationContext(), LOG_TAG,
							"Failed to append log file to mail", e);
					Toast.makeText(getApplicationContext(),
							R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
				}
			} else {
						
				try {
					// Builds a share intent with the car info text, the default recipient, a fixed
					// subject and one stream per selected file, then starts the chooser with
					// request code 1.
					ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(OBDDataHistoryFilesActivity.this);
					
					shareIntentBuilder
							.setText(
									OBDCardoctorApplication.getCarInfoString(getApplicationContext()))
							.setType("text/plain")
							.setChooserTitle(getString(R.string.chooser_title))
							.setEmailTo(
									new String[] { PreferenceManager
											.getDefaultSharedPreferences(
													getApplicationContext())
											.getString("defEmail", "")})
							.setSubject("MyMoto Log");

					DataHistoryFilesAdapter adapter = (DataHistoryFilesAdapter) historyFilesList
							.getAdapter();

					for (String item : adapter.getSelItems()) {
						
						 shareIntentBuilder.addStream(OBDCardoctorApplication
								 	.getCmdLogUri(item.toString(), getApplicationContext()));	
						 
					}

					startActivityForResult(shareIntentBuilder.createChooserIntent(), 1);

				} catch (SdCardNotAccessibleExeption e) {
					Logger.error(getApplicationContext(), LOG_TAG,
							"Failed to append log file to mail", e);
					Toast.makeText(getApplicationContext(),
							R.string.err_bad_sd_state, Toast.LENGTH_LONG).show();
				}
			}

			// Runs after either branch, even after a storage failure, so selection mode always
			// ends here.
			cancelFilesSelector(sendButton);
		}

	};

	private android.view.View.OnClickListener onDeleteButtonClickedListener = new android.view.View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {

			// The dialog parameter is null. Confirming deletes the selected files and then leaves
			// selection mode.
			MyActivity.MyConfirmDialogBuilder dialog = new MyActivity.MyConfirmDialogBuilder(R.string.dlg_confirm_delete_history_files, null) {
				
				@Override
				public void handleOnPositiveClick(DialogInterface dialog, int which,
						Object param) {
					try {
						DataHistoryFilesAdapter adapter = (DataHistoryFilesAdapter) historyFilesList
								.getAdapter();

						for (String item : adapter.getSelItems()) {
							String pathname = "";
							String[] fParts = item.toString().split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR);

							if (fParts.length >= 2) {
								pathname = OBDCardoctorApplication
										.getLogDirFullName(getApplicationContext())
										+ '/' + fParts[0] + '/' + fParts[1];

							}

							File fileToDelete = new File(pathname);
							fileToDelete.delete();
						}

						cancelFilesSelector(deleteButton);
					} catch (SdCardNotAccessibleExeption e) {
						showToast(getString(R.string.err_failed_to_delete_history)
								+ " " + getString(R.string.err_bad_sd_state));
						Logger.error(getApplicationContext(), LOG_TAG,
								"Failed to remove history files.", e);
					}
					
				}
				
				@Override
				public void handleOnNegativeClick(DialogInterface dialog, int which,
						Object param) {
				}
			};
			
			if(!OBDCardoctorApplication.isUncaughtException) {
				dialog.show();
			}
		}

	};

	private android.view.View.OnClickListener onCancelButtonClickedListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides all three buttons, whichever one was shown.
			isManager = false;
			execLoadHistoryFilesList();
			cancelButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}

	};

	
	/**
	 * Hides only the given action button and the cancel button, and reloads the list outside
	 * selection mode.
	 */
	private void cancelFilesSelector(Button currentButton) {
		isManager = false;
		execLoadHistoryFilesList();
		currentButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
	}

}
