/*
 * Lets the user build or edit a named combination of OBD commands, kept as a file in the
 * combinations directory whose first line is an integer period. Edits go to a working copy named
 * tmp_combin. The add button opens SelectOBDCmdsDialog, which reads the original on the first pass
 * and the working copy after that, and always writes to the working copy. onActivityResult then
 * reloads the list from that copy on a background task. Saving stores the working copy under the
 * typed name with period 0 and removes the original if the name changed; the working copy is
 * deleted once the screen finishes.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.MyActivity;
import com.ixlevio.mymoto.util.CmdMetadataReader;
import com.ixlevio.mymoto.util.DefinedCommands;
import com.ixlevio.mymoto.util.Logger;
import com.ixlevio.mymoto.util.SelectedOBDCmdsAdapter;
import com.ixlevio.mymoto.view.TitleBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Result code 2 is set on entry and replaced by 0 only after a successful save, so a caller can
 * tell a saved combination from an abandoned one.
 */
public class SelectedOBDCmdsActivity extends MyActivity {
    /**
     * Tag for logger
     */
    private static final String LOG_TAG = "SelectedOBDCmdsActivity";
    /**
     * Adapter for selected commands list
     */
    private SelectedOBDCmdsAdapter adapter;
    /**
     * Is current combination modified
     */
    private boolean isCombinationEdited;
    /**
     * A StatFs snapshot of external storage taken in onCreate; its block counts stay as they were
     * then unless restat is called, so the low-memory check does not see later changes.
     */
    private StatFs stat;
    /**
     * Working-copy name inside the combinations directory; it is both the picker's save target and
     * the source of every reload after the first.
     */
    private String tmpCombinFileName = null;
    private LoadOBDCommandsList loadOBDCommandsList = null;
    /**
     * Name passed in by the caller; null means a new combination, and the file it names is deleted
     * when saving under a different name.
     */
    private String initCombinFileName = null;
    /**
     * Cleared after the first picker result, so later picker runs read from the working copy
     * instead of the original and keep earlier unsaved edits.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only for a new combination; in that case saving refuses to overwrite a file that already
     * has the typed name.
     */
    private boolean isCombinationNew = false;

    /**
     * Stores the checkbox state in the preference scheduled_cmds_enabled at once, with commit
     * writing it synchronously.
     */
    View.OnClickListener isSchedulerEnabledClickLsn = new View.OnClickListener() {
        public void onClick(View v) {
            // Is the view now checked?
            boolean checked = ((CheckBox) v).isChecked();

            // The switch is enabled/disabled/marked as a preference
            prefs().edit().putBoolean("scheduled_cmds_enabled", checked).commit();
        }
    };

    /**
     * Any exception while setting up the directory, layout or initial load shows a storage error
     * and closes the screen, so later code can assume the name field and buttons exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCombinationEdited = false;

        //check memory
        stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        try {
            File combinDir = new File(OBDCardoctorApplication.getCmdCombinsDirFullName(getApplicationContext()));
            // Creates the combinations directory if needed, so the picker and saveCombin can write
            // into it on first use.
            combinDir.mkdirs();

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.selected_obd_commands_layout);
            ((TitleBar) this.findViewById(R.id.title_bar)).setTypeActivity(R.layout.selected_obd_commands_layout);
            setResult(2);

            tmpCombinFileName = "tmp_combin";
            initCombinFileName = getIntent().getStringExtra("com.ixlevio.mymoto.combinationName");
            if (initCombinFileName == null) {
                isCombinationNew = true;
            } else {
                // For an existing combination, opening a reader makes an unreadable or
                // inaccessible file throw here and end in the catch below, before any loading
                // starts.
                File initFile = new File(getCombinFullFileName(initCombinFileName));
                if (initFile.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(initFile));
                    reader.close();
                }
            }

            EditText combinFileNameTxt = (EditText) findViewById(R.id.scheduled_combin_name);
            combinFileNameTxt.setText(initCombinFileName);

            // The list is loaded only when both the field and the passed-in name are non-empty; a
            // new combination skips loading and only wires the buttons, so adapter stays null
            // until the picker returns.
            if (isCombinNameValid(false)) {
                execLoadOBDCommandsList(((EditText) findViewById(R.id.scheduled_combin_name)).getText().toString());
            } else {
                initBtnPannel();
            }

            // Focusing the name field counts as an edit, which makes the back button ask before
            // leaving.
            combinFileNameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    isCombinationEdited = true;

                }
            });
        } catch (Exception e) {
            showToast(R.string.err_bad_sd_state);
            Logger.error(getApplicationContext(), LOG_TAG, "failed to open SelectedOBDCmdsActivity", e);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The working copy is removed only when the screen is really closing, so a pause for
        // rotation or another app keeps unsaved edits.
        if (isFinishing()) {
            try {
                File tmpFile = new File(getCombinFullFileName(tmpCombinFileName));
                tmpFile.delete();
            } catch (SdCardNotAccessibleExeption e) {
                Logger.error(getApplicationContext(), LOG_TAG, "Failed to delete temporary file.", e);
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops any running load so it cannot update a destroyed screen.
        cancelLoadOBDCommandsList();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 1 comes from the add button; result 0 means the picker wrote the working
            // copy, so the list is reloaded from it.
            case 1:
                isFirstLoad = false;
                if (resultCode == 0) {
                    execLoadOBDCommandsList(tmpCombinFileName);
                } else {
                    showToast(R.string.err_fail_fetch_cmds);
                }
                break;
        }
    }

    /**
     * At most one load runs at a time because any earlier task is cancelled first. An empty name
     * skips the background read and only sets up the buttons.
     */
    private void execLoadOBDCommandsList(String combinName) {
        cancelLoadOBDCommandsList();
        if (combinName.length() > 0) {
            loadOBDCommandsList = new LoadOBDCommandsList();
            // The task receives the activity and the name as untyped parameters; doInBackground
            // casts them back in that order.
            loadOBDCommandsList.execute(this, combinName);
        } else {
            initBtnPannel();
        }
    }

    private void cancelLoadOBDCommandsList() {
        if (loadOBDCommandsList != null) {
            loadOBDCommandsList.cancel(true);
            loadOBDCommandsList = null;
        }
    }

    /**
     * Copies src to dst in 1024-byte chunks. read returns -1 at the end of the file, which ends
     * the loop.
     */
    public void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            //copy the file content in bytes
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        } catch (IOException e) {
            Logger.error(getApplicationContext(), LOG_TAG, "IO exception " + e.getMessage());
            e.printStackTrace();
            // an incomplete copy is not kept
            dst.delete();
        }
    }

    /**
     * Called only after isCombinTxtValid has passed, so the typed name resolves inside the
     * combinations directory. It returns early on a name clash or a failed write, keeping the
     * screen open; otherwise it finishes the screen.
     */
    private void saveCombin() {
        try {
            File initFile = new File(getCombinFullFileName(initCombinFileName));
            File tmpFile = new File(getCombinFullFileName(tmpCombinFileName));
            File newFile = new File(getCombinFullFileName(((EditText) findViewById(R.id.scheduled_combin_name)).getText().toString()));
            if (newFile.exists() && isCombinationNew) {
                Toast.makeText(getApplicationContext(), getText(R.string.combin_exists), Toast.LENGTH_LONG).show();
                return;
            } else {
                BufferedReader reader = null;
                BufferedWriter writer = null;

                // If the picker never ran there is no working copy, so the original is copied in
                // first. If that copy fails, the reader below throws and the failed-write path is
                // taken.
                if (!tmpFile.exists())
                    copyFile(initFile, tmpFile);

                //Store the combination under its new name with the period reset to 0
                try {
                    reader = new BufferedReader(new FileReader(tmpFile));
                    // The first line of a combination file is its period as an integer; a
                    // non-numeric first line throws, as a failed move or write does.
                    int oldPeriod = Integer.parseInt(reader.readLine());
                    int newPeriod = 0;

                    // With a stored period of 0 the file is moved as it is. Otherwise it is
                    // rewritten: a working copy starting with "30" produces a new file starting
                    // with "0", followed by the other lines unchanged.
                    if (oldPeriod == newPeriod) {
                        reader.close();
                        if (!tmpFile.renameTo(newFile))
                            throw new IOException("Failed to move the combination to " + newFile);
                    } else {
                        writer = new BufferedWriter(new FileWriter(newFile));
                        writer.write("");
                        writer.write(String.valueOf(newPeriod));
                        writer.write("\n");
                        String buf;
                        while ((buf = reader.readLine()) != null) {
                            writer.write(buf);
                            writer.write("\n");
                        }
                    }
                    // The original goes once the combination stands under its new name; under the
                    // same name it was replaced above.
                    if (initCombinFileName != null && !initFile.equals(newFile)) {
                        if (initFile.exists())
                            initFile.delete();
                    }
                } catch (Exception e) {
                    // The original stays and the screen stays open with the edit.
                    Logger.error(getApplicationContext(), LOG_TAG, "", e);
                    Toast.makeText(getApplicationContext(), R.string.err_write_combin, Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    // Each stream is closed separately, so a failure closing the reader still lets
                    // the writer flush and close.
                    try {
                        if (reader != null)
                            reader.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (writer != null)
                            writer.close();
                    } catch (IOException e) {
                    }
                }
                // Marks the save as done for the caller, replacing the 2 set in onCreate.
                setResult(0);
            }
        } catch (SdCardNotAccessibleExeption e) {
            // Here the save is only logged and the screen still finishes.
            Logger.error(getApplicationContext(), LOG_TAG, "Failed to save new combination file.", e);
        }
        // Reached on every path except the name-clash and failed-write returns.
        finish();
    }

    private void showLessMemoryAlert() {
        OBDCardoctorApplication.showSingleButtonAlert(R.string.dlg_title_less_memory,
                R.string.dlg_body_less_memory,
                android.R.drawable.ic_dialog_alert,
                this,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                R.string.ok);
    }

    /**
     * Free bytes on external storage as block size times available blocks. The long casts keep
     * large products such as 4096 × 1,000,000 = 4,096,000,000 from overflowing int.
     */
    private long getAvialabBytes() {
        return ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
    }

    /**
     * Initialize buttons of activity
     */
    private void initBtnPannel() {
        Button add_selected = (Button) findViewById(R.id.add_selected);
        Button save_selected = (Button) findViewById(R.id.save_selected);
        Button cancel_selected = (Button) findViewById(R.id.btn_cancel);

        add_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fewer than 100 free bytes blocks opening the picker and shows an alert instead.
                if (getAvialabBytes() < 100) {
                    showLessMemoryAlert();

                } else {
                    isCombinationEdited = true;
                    // The name is checked before the picker opens, though the picker always works
                    // on tmp_combin.
                    if (isCombinTxtValid(true)) {
                        Intent intent = new Intent(SelectedOBDCmdsActivity.this, SelectOBDCmdsDialog.class);
                        intent.putExtra("com.ixlevio.mymoto.combinationNameReadFrom", (isFirstLoad) ? initCombinFileName : tmpCombinFileName);
                        intent.putExtra("com.ixlevio.mymoto.combinationNameSaveTo", tmpCombinFileName);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        save_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getAvialabBytes() < 100) {
                    showLessMemoryAlert();
                } else if (isCombinTxtValid(true)) {
                    // A null adapter means nothing was ever loaded, so there is nothing to save
                    // and the dialog only offers to leave. A loaded but empty list can still be
                    // saved after confirmation.
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            //there is something to save
                            saveCombin();
                        } else {
                            //offer to save empty combination
                            OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_header_empty_combin,
                                    R.string.dlg_body_empty_combin,
                                    android.R.drawable.ic_dialog_alert,
                                    SelectedOBDCmdsActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveCombin();
                                        }
                                    },
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    },
                                    R.string.cancel);
                        }
                    } else {
                        //offer to save empty combination (and don't even save it)
                        OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_header_empty_combin,
                                R.string.dlg_body_empty_combin_not_saved,
                                android.R.drawable.ic_dialog_alert,
                                SelectedOBDCmdsActivity.this,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                },
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                R.string.cancel);
                    }
                }
            }
        });

        // Cancelling always asks first. Leaving through finish lets onPause delete the working
        // copy.
        cancel_selected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_header_exit_no_save,
                        R.string.dlg_body_exit_no_save,
                        android.R.drawable.ic_dialog_alert,
                        SelectedOBDCmdsActivity.this,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        },
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        R.string.cancel);

            }
        });
    }

    /**
     * Requires both a non-empty name field and a non-empty name from the intent, so a new
     * combination never counts as valid here. Used only to decide whether to load at start.
     */
    private boolean isCombinNameValid(boolean doInformUser) {
        boolean result = false;
        EditText combinFileNameTxt = (EditText) findViewById(R.id.scheduled_combin_name);
        if ((combinFileNameTxt.getText().toString().length() <= 0) || (initCombinFileName == null) || (initCombinFileName.length() <= 0)) {
            if (doInformUser)
                showToast(R.string.err_bad_cmd_combin_name);
        } else result = true;
        return result;
    }

    /**
     * Requires a non-empty name that resolves inside the combinations directory; a name such as
     * ../x fails and shows a toast.
     */
    private boolean isCombinTxtValid(boolean doInformUser) {
        boolean result = false;
        EditText combinFileNameTxt = (EditText) findViewById(R.id.scheduled_combin_name);
        if (combinFileNameTxt.getText().toString().length() <= 0 || !isCombinNameInsideDir(combinFileNameTxt.getText().toString())) {
            if (doInformUser)
                showToast(R.string.err_bad_cmd_combin_name);
        } else result = true;
        return result;
    }

    /**
     * A storage error is treated as an acceptable name, so the caller goes on and the storage
     * error surfaces later when the path is built again.
     */
    private boolean isCombinNameInsideDir(String combinFileName) {
        try {
            getCombinFullFileName(combinFileName);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (SdCardNotAccessibleExeption e) {
            return true;
        }
        return true;
    }

    /**
     * Builds dir + "/" + name and rejects names whose canonical path leaves the directory. With
     * dir /d/c, the name ../e resolves to /d/e and is rejected. Requiring the trailing separator
     * also rejects /d/c2/a, which starts with /d/c but not with /d/c/.
     */
    private String getCombinFullFileName(String combinFileName) throws SdCardNotAccessibleExeption {
        String dirName = String.valueOf(OBDCardoctorApplication.getCmdCombinsDirFullName(this));
        String fullName = new StringBuilder(dirName).append("/").append(combinFileName).toString();
        try {
            String dirPath = new File(dirName).getCanonicalPath();
            String filePath = new File(fullName).getCanonicalPath();
            if (!filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
                throw new IllegalArgumentException("Invalid combination name: " + combinFileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid combination name: " + combinFileName, e);
        }
        return fullName;
    }

    @Override
    public void onBackPressed() {
        // Set by focusing the name field or by pressing add. Either button of the dialog leaves
        // without saving or keeps the screen as it is.
        if (isCombinationEdited) {
            OBDCardoctorApplication.showDoubleButtonAlert(R.string.dlg_header_save_combin,
                    R.string.dlg_body_save_combin,
                    android.R.drawable.ic_dialog_alert,
                    SelectedOBDCmdsActivity.this,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    R.string.exit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    R.string.cancel);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the commands of a combination file in background
     */
    class LoadOBDCommandsList extends AsyncTask<Object, Void, DefinedCommands> {
        @Override
        protected void onPreExecute() {
            showIntermediateProgressDialog(R.string.dlg_loading_title, R.string.dlg_loading_msg);
            super.onPreExecute();
        }

        /**
         * Read the commands of the given combination
         *
         * @param params activity and combination name
         * @return DefinedCommands instance, or null on failure
         */
        @Override
        protected DefinedCommands doInBackground(final Object... params) {
            // Stays null if storage is inaccessible. onPostExecute then leaves the list unchanged
            // and only closes the progress dialog.
            DefinedCommands buf = null;
            try {
                // The task passes itself to the reader along with the activity, directory and
                // combination name.
                buf = CmdMetadataReader.readDefinedCmdsByCodes((Activity) params[0],
                        this,
                        OBDCardoctorApplication.getCmdCombinsDirFullName((Activity) params[0]),
                        (String) params[1]);
            } catch (SdCardNotAccessibleExeption e) {
                Logger.error(getApplicationContext(), LOG_TAG, "Failed to reload activity.", e);
                showToast(R.string.err_fail_fetch_cmds);
            }
            return buf;
        }

        private void moveTaskToPosition(int origPosition, int newPosition) {
            Log.d(LOG_TAG, "moveTaskToPosition: " + origPosition + " -> " + newPosition);

            if (newPosition >= adapter.getCount()) {
                Log.w(LOG_TAG, "moveTaskToPosition: Invalid new position " + newPosition);
            } else {
                if (newPosition > origPosition) {
                    newPosition++;
                }
            }
            return;
        }

        /**
         * Fill custom list commands
         *
         * @param result DefinedCommands instance with list commands
         */
        @Override
        protected void onPostExecute(DefinedCommands result) {
            // The list is replaced with a new adapter built from the loaded commands. The buttons
            // are wired after it so that the save handler sees the current adapter.
            if (result != null) {
                ListView cmdList = (ListView) SelectedOBDCmdsActivity.this
                        .findViewById(R.id.selected_cmds_list);

                adapter = new SelectedOBDCmdsAdapter(
                        SelectedOBDCmdsActivity.this, result.getFullListCmd());
                cmdList.setAdapter(adapter);
                cmdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int pos, long listIdx) {
                        // The tapped command is handed to dialog 1 in the bundle under the key
                        // cmdItem.
                        BaseCMDInt cmd = (BaseCMDInt) ((Adapter) adapter.getAdapter()).getItem(pos);
                        if (cmd != null) {
                            Bundle args = new Bundle();
                            args.putSerializable("cmdItem", cmd);
                            // Don't show the dialog after an uncaught exception
                            if (!OBDCardoctorApplication.isUncaughtException)
                                SelectedOBDCmdsActivity.this.showDialog(1, args);
                        }
                    }
                });

                // focus request
                cmdList.requestFocus();

                initBtnPannel();

            }//if result != null

            // Closes dialog id 0 whether or not the load succeeded.
            dismissDialog(0);
        }

        @Override
        protected void onCancelled() {
            // After cancel, onPostExecute is not called, so the dialog is closed here instead.
            dismissDialog(0);
            super.onCancelled();
        }


    }
}
