/*
 * Lets the user choose which OBD commands belong to a named command combination and saves that
 * choice as the activity's result. onCreate reads the source and target combination names from the
 * launching intent, copies the application's PID flags, and starts LoadOBDCommandsList, which
 * builds a SelectOBDCmdsAdapter off the main thread. When the task ends, the adapter is shown
 * under a header row and the set_selected button is wired to writeCommands and then finish.
 * writeCommands reads the checked commands back out of the list and sets result code 0, or 1 when
 * writing throws, returning the launching intent as result data.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.MyActivity;
import com.ixlevio.mymoto.util.CmdMetadataReader;
import com.ixlevio.mymoto.util.CmdMetadataWriter;
import com.ixlevio.mymoto.util.DefinedCommands;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.SelectOBDCmdsAdapter;

import java.util.ArrayList;

/**
 * Form to manage OBD2 commands list.
 */
public class SelectOBDCmdsDialog extends MyActivity {
    private static final String LOG_TAG = "SelectOBDCmdsDialog";
    // Member object for the service messenger
    private Messenger cmdExecutorMessenger = null;
    private ListView cmdList;
    Intent intent = null;
    LoadOBDCommandsList loadOBDCommandsList = null;
    /**
     * Name of the combination whose commands are loaded; null means the full list is loaded with
     * no stored combination behind it.
     */
    String combinFileNameReadFrom = null;
    String combinFileNameSaveTo = null;
    /**
     * Filled from the loaded combination's execPeriodMillis; stays 0 when no source name was
     * given.
     */
    int period = 0;

	/**
	 * Called when the Activity is created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup the view
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.obd_commands_layout);
        
        cmdList = (ListView) findViewById(R.id.cmds_list);

        intent = getIntent();
        // Merging an empty Bundle keeps any existing extras, so the two names read below are still
        // present.
        intent.putExtras(new Bundle());
        
        combinFileNameReadFrom = intent.getStringExtra("com.ixlevio.mymoto.combinationNameReadFrom");
        combinFileNameSaveTo = intent.getStringExtra("com.ixlevio.mymoto.combinationNameSaveTo");
        // set result code
        setResult(0,intent); 
        
        // work on a copy of the selected PIDs
        this.pids = OBDCardoctorApplication.pids.clone();
        // Runs the background load; the list stays empty until onPostExecute sets the adapter.
        execLoadOBDCommandsList(combinFileNameReadFrom);
    }
    
    /**
     * PID flags shared by the background task, which passes them to both loadCmdList and the
     * adapter constructor.
     */
    private boolean[] pids;
    
    private void writeCommands() {
        try {
            // getAdapter returns the HeaderViewListAdapter that addHeaderView wrapped around the
            // list's adapter, so the real adapter is unwrapped before the selection is read.
            boolean savingFlag = CmdMetadataWriter.writeDefinedCmdCodes(this, OBDCardoctorApplication.getCmdCombinsDirFullName(this), 
            		combinFileNameSaveTo, 
            		((SelectOBDCmdsAdapter) ((HeaderViewListAdapter)cmdList.getAdapter()).getWrappedAdapter()).getSelectedCmds());
            // A false return only shows a toast; the result code stays 0.
            if (!savingFlag) {
                Toast.makeText(getApplicationContext(), R.string.err_write_combin, Toast.LENGTH_LONG).show();
            }        
            setResult(0,intent);
        } catch (Exception e) {
            Logger.error(getApplicationContext(), LOG_TAG, e.getMessage(), e);
            // Code 1 tells the caller that saving threw rather than just returned false.
            setResult(1,intent);
        }       
    }

    @Override
    protected void onDestroy() {
        cancelLoadOBDCommandsList();
        
        super.onDestroy();
    }

    /**
     * Cancels any running load first, so at most one task is referenced; the task sees the
     * activity as params[0] and the name as params[1].
     */
    private void execLoadOBDCommandsList(String combinFileName) {
        cancelLoadOBDCommandsList();
        loadOBDCommandsList = new LoadOBDCommandsList();
        loadOBDCommandsList.execute(this, combinFileName);        
    }
    
    private void cancelLoadOBDCommandsList() {
        if (loadOBDCommandsList != null) {
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no adapter
            // is set on a destroyed activity.
            loadOBDCommandsList.cancel(true);
            loadOBDCommandsList = null;
        }    
    }
    
    /**
     * Loads OBD commands in background thread
     */
    class LoadOBDCommandsList extends AsyncTask<Object, Void, SelectOBDCmdsAdapter> {
        @Override
        protected void onPreExecute() {
            showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_msg);
            super.onPreExecute();
        }

        @Override
        protected SelectOBDCmdsAdapter doInBackground(Object... params) {
            SelectOBDCmdsAdapter adapter = null;
            if (this.isCancelled()) {
                return null;
            }
            
            
            // With a source name, the stored commands are marked (flag true); with null, the else
            // branch loads the list with no stored commands and flag false.
            if (params[1] != null) {
                try {
                    ArrayList<BaseCMDInt> buf = SelectOBDCmdsAdapter.loadCmdList((Context)params[0], this, CmdMetadataReader.readDefinedCmdsByCodes((MyActivity)params[0], this, 
                            OBDCardoctorApplication.getCmdCombinsDirFullName((MyActivity)params[0]), (String) params[1]).getFullListCmd(), true, pids);
                    if (isCancelled()) {
                        return null;
                    }
                    // The combination is read a second time here to get both its period and the
                    // command list passed to the adapter.
                    DefinedCommands dCmds = CmdMetadataReader.readDefinedCmdsByCodes((MyActivity)params[0], this, 
                        OBDCardoctorApplication.getCmdCombinsDirFullName((MyActivity)params[0]), (String) params[1]);                    
                    period = dCmds.execPeriodMillis;
                    // A cancel during the reads yields null instead of an adapter.
                    adapter = isCancelled() ? null : new SelectOBDCmdsAdapter((Activity) params[0], this, buf, dCmds.getFullListCmd(), pids);
                } catch (SdCardNotAccessibleExeption e) {
                    // When the SD card cannot be read, the user is told, the error logged, and the
                    // activity closed.
                    showToast(R.string.err_bad_sd_state);
                    Logger.error(getApplicationContext(), LOG_TAG, "Failed to load commands", e);
                    finish();
                    return null;
                }
            } else {
                ArrayList<BaseCMDInt> buf = SelectOBDCmdsAdapter.loadCmdList((Activity)params[0], this, null, false, pids);
                adapter = new SelectOBDCmdsAdapter((Activity) params[0], this, buf, null, pids);
            }
            
            
            return adapter;
        }

        @Override
        protected void onPostExecute(SelectOBDCmdsAdapter result) {
            if (result != null) {
                // Removes views from any earlier layout before the header and new adapter are
                // attached.
                cmdList.removeAllViewsInLayout();
           
               // Set up the ListView header  
            	View headerView = getLayoutInflater().inflate(R.layout.obd_cmd_adapter_header, cmdList, false);
            	// The header is added before setAdapter because older ListView versions accept
            	// headers only before an adapter is set.
            	cmdList.addHeaderView(headerView);
                cmdList.setAdapter(result);
                Button set_selected = (Button)findViewById(R.id.set_selected);
            	set_selected.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    			        // WrapperListAdapter is the interface HeaderViewListAdapter implements, so
    			        // this unwraps the same adapter writeCommands reads.
    			        final ListView cmdList = (ListView) findViewById(R.id.cmds_list);
    					// An empty selection needs confirmation before it is saved.
    					if ( ((SelectOBDCmdsAdapter)((WrapperListAdapter)cmdList.getAdapter()).getWrappedAdapter()).getSelectedCmds().size() == 0 ) {    
    						AlertDialog.Builder alert = new AlertDialog.Builder(SelectOBDCmdsDialog.this);   
    						alert.setTitle(R.string.dlg_header_empty_combin);  
    						alert.setMessage(R.string.dlg_body_empty_combin);  
    						alert.setIcon(android.R.drawable.ic_dialog_alert);
    						// The negative button, labelled ok, still saves the empty selection
    						// and closes; the positive one, labelled cancel, only closes the
    						// alert.
    						alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {    
    							@Override
    							public void onClick(DialogInterface dialog, int which) {  
    								writeCommands();
    								finish();
    							}   
    						});
    						alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								// nothing
    							}
    						});
    						alert.show();
    					} else {
    						writeCommands();
    						finish();
    					}
    				}
                	
                });
            }   
            // Runs once as soon as loading ends, before any click, writing whatever selection the
            // list then holds.
            writeCommands();
            dismissDialog(0);
        }

        @Override
        protected void onCancelled() {
            // Performs the same dismissDialog(0) as onPostExecute, since onPostExecute does not
            // run after a cancel.
            dismissDialog(0);
            super.onCancelled();
        }
    }
    

}
