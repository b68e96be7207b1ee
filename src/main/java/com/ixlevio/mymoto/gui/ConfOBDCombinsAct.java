/*
 * Lists saved command combinations and lets the user open, edit or delete them, but only while
 * CmdExecuter.typeState is at least 5; onResume and the startActivityForResult override finish the
 * screen otherwise. LoadCombinationsTask builds the list adapter off the UI thread, and its
 * onPostExecute installs the adapter, the click and long-click handlers and the preference
 * listener. DeleteCombinationsTask removes each named combination file together with its matching
 * log files, then starts a reload. Each task field holds at most one task: starting a task cancels
 * the previous one, and onDestroy cancels both and unregisters the listener.
 */
package com.ixlevio.mymoto.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.prefs.SelectedOBDCmdsActivity;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.SelectCmdCombinAdapter;
import com.ixlevio.mymoto.view.TitleBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ConfOBDCombinsAct extends MyActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
    private static final String LOG_TAG = "ConfOBDCombinsAct";
    private Button addCombin;
    private ListView combinList;
    
    /**
     * At most one load and one delete task are kept, because each exec method cancels the old task
     * before replacing it.
     */
    private LoadCombinationsTask loadCombinationsTask;
    private DeleteCombinationsTask deleteCombinationsTask;

    //*********************************************************
    // Override methods
    //*********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configured_obd_cmds);
        ((TitleBar)findViewById(R.id.title_bar)).setTypeActivity(R.layout.configured_obd_cmds);
        addCombin=(Button)findViewById(R.id.btn_add_combin);
        combinList=(ListView)findViewById(R.id.configured_cmds_list);
        addCombin.setOnClickListener(new View.OnClickListener() {
			
        	@Override
			public void onClick(View v) {
				// A null name opens the editor for a new combination rather than an existing one.
				startSelectedOBDCmdsActivity(null);
			}
		});
    }

    @Override
    protected void onResume() {
        // A state below 5 means no connection, so the screen closes. Otherwise the list is
        // reloaded on every resume, including after the editor returns.
        if (CmdExecuter.typeState < 5) {
            // we are not connected
            finish();
        } else {
            execLoadCombinationsTask();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the editor started by startSelectedOBDCmdsActivity. A result code of 0
        // triggers a reload here, and onResume starts another one, so the cancel inside
        // execLoadCombinationsTask leaves only one load running.
        switch(requestCode) {
            case 0: {
                if (resultCode == 0) {
                    execLoadCombinationsTask();
                }
            } break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The listener is registered in LoadCombinationsTask.onPostExecute. Removing it here, and
        // cancelling both tasks, stops callbacks and task results from reaching a destroyed
        // activity.
        prefs().unregisterOnSharedPreferenceChangeListener(this);
        cancelLoadCombinationsTask();
        cancelDeleteCombinationsTask(); 
        super.onDestroy();
    }

    @Override
    public boolean ScrollRight() {
        finish();
        return true;
    }
  
    //*********************************************************
    // Other methods 
    //*********************************************************
    private void startSelectedOBDCmdsActivity(String combinFileName) {
        Intent intent = new Intent(this, SelectedOBDCmdsActivity.class);
        // The combination file name goes in the "com.ixlevio.mymoto.combinationName" extra and is
        // null for a new combination.
        intent.putExtra("com.ixlevio.mymoto.combinationName", combinFileName);
        startActivityForResult(intent, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // check we are connected
        if (CmdExecuter.typeState >= 5) {
            super.startActivityForResult(intent, requestCode);
        } 
        else {
            finish(); // we are not connected
        }
    }

    private void execLoadCombinationsTask() {
        // The running load is cancelled before a new one starts, so an older result cannot
        // overwrite a newer adapter.
        cancelLoadCombinationsTask();
        loadCombinationsTask = new LoadCombinationsTask();
        loadCombinationsTask.execute(this);
    }
    
    private void cancelLoadCombinationsTask() {
        if(null != loadCombinationsTask) {
            loadCombinationsTask.cancel(true);
            loadCombinationsTask = null;
        }
    }

    /**
     * A single name comes from the delete confirmation dialog, while the list overload converts
     * its names to the varargs array the task loops over. An empty list deletes nothing but still
     * shows the dialog and reloads.
     */
    private void execDeleteCombinationsTask(String combinName) {
        cancelDeleteCombinationsTask();	
        deleteCombinationsTask = new DeleteCombinationsTask();
        deleteCombinationsTask.execute(combinName);
    }
    
    private void execDeleteCombinationsTask(ArrayList<String> combinNames) {
        cancelDeleteCombinationsTask();	
        deleteCombinationsTask = new DeleteCombinationsTask();
        deleteCombinationsTask.execute(combinNames.toArray(new String[0]));
    }

    private void cancelDeleteCombinationsTask() {
        if(null != deleteCombinationsTask) {
            deleteCombinationsTask.cancel(true);
            deleteCombinationsTask = null;
        }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "selectedcmdcombination" key refreshes the rows. The adapter is already set at
        // this point because the listener is registered after setAdapter in onPostExecute.
        if(key.equals("selectedcmdcombination")) {
            SelectCmdCombinAdapter adapter = (SelectCmdCombinAdapter)combinList.getAdapter();
            adapter.notifyDataSetChanged();
        }        
    }
    
    //*********************************************************
    // Tasks
    //*********************************************************
	private class LoadCombinationsTask extends AsyncTask<Object, Void, SelectCmdCombinAdapter> {
        @Override
        protected void onPreExecute() {
            // Both onPostExecute and onCancelled close the dialog with dismissDialog(0) and
            // swallow any exception, so a dialog that is already gone does not crash the screen.
            showIntermediateProgressDialog(R.string.dlg_loading_title
                    , R.string.dlg_loading_combins);
            super.onPreExecute();
        }

        @Override
        protected SelectCmdCombinAdapter doInBackground(Object... params) {
            // create our list and custom adapter
        	 SelectCmdCombinAdapter adapter 
                = new SelectCmdCombinAdapter(
                        (ConfOBDCombinsAct)(params[0])
                        , SelectCmdCombinAdapter.loadCombinNames(
                                (ConfOBDCombinsAct)(params[0])));
        	 return adapter;
        } 

        @Override
		protected void onPostExecute(SelectCmdCombinAdapter result) {
        	// Every completed load replaces the adapter and sets the item listeners again, so the
        	// handlers always read names from the current list.
        	combinList.setAdapter(result);
        	combinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			public void onItemClick(android.widget.AdapterView<?> adapterView,
        					View view,
        					int index,
        					long id) 
        			{
        				
        					Logger.debug(ConfOBDCombinsAct.this, LOG_TAG, "CommandActivity start");
        					Intent theIntent = new Intent(ConfOBDCombinsAct.this, CommandActivity.class);

        					Bundle   extras = new Bundle();
        					// Each list item is the combination name string. It is passed with
        					// pActivity "CombinCurrentData" so CommandActivity runs the whole
        					// combination.
        					extras.putString("com.ixlevio.mymoto.cmdCombinName",(String)((Adapter)adapterView.getAdapter()).getItem(index));
        					extras.putString("pActivity", "CombinCurrentData");
        					theIntent.putExtras(extras);

        					startActivity(theIntent);
        	  }
        	});
        	combinList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
        		public boolean onItemLongClick(android.widget.AdapterView<?> adapterView,
						View view,
						int index,
						long id) 
				{
        			// A long click offers the cmdCombinActions choices for the tapped name: choice
        			// 0 reopens it in the editor, and choice 1 asks for confirmation and then
        			// deletes it.
        			MyActivity.MyChoiseDialogBuilder cr = 
        				new MyActivity.MyChoiseDialogBuilder(
        					R.string.dlg_choise_combin_act_title
        					, R.array.cmdCombinActions
        					, (String)((Adapter)adapterView.getAdapter()).getItem(index)) {
        					
        					@Override
        					public void handleItemClick(DialogInterface dialog, int which,
        							Object what) {
        						switch(which) {
        			                case 0: {
        			                    if(null != what) {
        			                        startSelectedOBDCmdsActivity((String)what);
        			                    }
        			                } break;
        			                case 1: {
        			                    MyActivity.MyConfirmDialogBuilder cdb =
        			                        new MyActivity.MyConfirmDialogBuilder(
        			                            R.string.dlg_confirm_delete_combins
        			                            , (String)what) {
        			                            
        			                            @Override
        			                            public void handleOnPositiveClick(DialogInterface dialog,
        			                                    int which, Object what) {
        			                                execDeleteCombinationsTask((String)what);
        			                            }
        			                            
        			                            @Override
        			                            public void handleOnNegativeClick(DialogInterface dialog,
        			                                    int which, Object what) {
        			                                // nothing
        			                            }
        			                        };
        			                    // Neither dialog is shown while
        			                    // OBDCardoctorApplication.isUncaughtException is set.
        			                    if(!OBDCardoctorApplication.isUncaughtException) {
        			                        cdb.show();
        			                    }
        			                } break;
        						} // switch
        					} // handleItemClick
        				};
        				if(!OBDCardoctorApplication.isUncaughtException) {
        				    cr.show();
        				}
        				// Returning true consumes the long click, so the ordinary item click does
        				// not also open CommandActivity.
        				return true;
        		}
        	});
        	
            
            
            // listener
            prefs().registerOnSharedPreferenceChangeListener(ConfOBDCombinsAct.this);
            
            // dismiss
            try{
                dismissDialog(0);
            }
            catch(Exception e) {/* nothing */}
        	super.onPostExecute(result);
        }	
        
        @Override
        protected void onCancelled() {
            try{
                dismissDialog(0);
            }
            catch(Exception e) {/* nothing */}
            super.onCancelled();
        }	
    }

    /**
     * Matches the combination's log folder, and files named after the combination followed by the
     * history file name separator.
     */
    private class CombinHistoryFileFilter implements FilenameFilter {
        /**
         * The filter matches a file named exactly expr or starting with expr followed by the
         * history separator. For example, with expr "trip", both "trip" and "trip" plus separator
         * plus anything match, but "trips" does not.
         */
        String expr = "";
        public CombinHistoryFileFilter(String expr) {
            this.expr = expr;
        }
        @Override
        public boolean accept(File dir, String filename) {
            return filename.equals(expr)
                    || filename.startsWith(expr + OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR);
        }
    }
    
    private class DeleteCombinationsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            showIntermediateProgressDialog(R.string.dlg_processing_title
                    , R.string.dlg_processing_remove_combins);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            for(String param : params) {
                // Cancellation is checked before each name, so a cancel takes effect between
                // combinations, never halfway through one.
                if(isCancelled()) {
                    // stop it
                    break;
                }
                try {
                    File combinFile = 
                        new File(
                            OBDCardoctorApplication
                                .getCmdCombinsDirFullName(ConfOBDCombinsAct.this)
                            + "/" + param);
                    // The return value of delete is ignored, so a missing combination file does
                    // not stop the log cleanup below.
                    combinFile.delete();

                    File dir = new File(
                        OBDCardoctorApplication.getLogDirFullName(ConfOBDCombinsAct.this));
                    // Log files are removed only when the log directory exists. Each file accepted
                    // by CombinHistoryFileFilter for this name is deleted.
                    if(dir.exists() && dir.isDirectory()) {
                        File[] logFiles = dir.listFiles(
                                new CombinHistoryFileFilter(param));
                        for(File file : logFiles){
                            file.delete();
                        }
                    }
                }
                catch (SdCardNotAccessibleExeption e) {
                    // An inaccessible SD card is reported for this name, and the loop goes on to
                    // the next one.
                    showToast(getString(R.string.err_failed_to_delete_combis) + " "
                            + getString(R.string.err_bad_sd_state));
                    Logger.error(getApplicationContext()
                            , LOG_TAG, "failed to read combination names", e);
                }
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // After deletion the dialog is closed and the list is reloaded, so removed
            // combinations disappear from the screen.
            dismissDialog(0);
            execLoadCombinationsTask();
            super.onPostExecute(result);
        }	
        
        @Override
        protected void onCancelled() {
            dismissDialog(0);
            super.onCancelled();
        }	
    }
    	
}
