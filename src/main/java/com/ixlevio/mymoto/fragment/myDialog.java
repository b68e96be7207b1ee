/*
 * Indeterminate progress dialog shown while history data loads; the back key can cancel it, a
 * touch outside cannot. Each instance adds itself to OBDDataHistoryFragment.dialoglist when
 * attached and tries to reset the activity orientation when detached. dismiss falls back to
 * dismissAllowingStateLoss when a normal dismiss throws, for example after the activity state has
 * been saved.
 */
package com.ixlevio.mymoto.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.ixlevio.mymoto.R;

import java.io.Serializable;

public class myDialog extends DialogFragment implements Serializable{
    boolean isAlive=false;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.dlg_loading_title);
        progressDialog.setMessage(this
                .getText(R.string.dlg_loading_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered before super.onAttach, so the dialog is listed even when that call throws and
        // the exception is logged.
        OBDDataHistoryFragment.dialoglist.add(this);
        Log.e("111","atach");
        try {
            super.onAttach(activity);
        }catch(Exception e){
            Log.e("111","exception atach");
        }
    }

    @Override
    public void onDetach() {
        Log.e("111","detach");
        super.onDetach();
        try {
            // Any exception here is logged and ignored.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }catch(Exception e){
            Log.e("111","2");
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Cleared only when the normal dismiss succeeds.
            isAlive = false;
            Log.e("111", "dismiss");
        }catch(Exception e){
            dismissAllowingStateLoss();
            Log.e("22","11 "+e.getMessage());
        }
    }
}
