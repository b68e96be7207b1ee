/*
 * Lists a rewritten variant of each command in the pids asset for one frame number, showing each
 * row with its description and an info icon. The constructor formats the number as two digits and
 * loads at once: each asset line's first field gets a "02" prefix and the number as suffix, is
 * parsed and turned into a command object, and is kept if supported or if support filtering is
 * off. After loading, the scheduled command combination named in preferences is read into sCmds.
 */
package com.ixlevio.mymoto.util;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.CmdHelper;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.MyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FreezeFrameListAdapter extends ArrayAdapter<Base> {
    private static  String LOG_TAG = FreezeFrameListAdapter.class.getSimpleName();
    private MyActivity activity;
    private boolean supportedpids = true;
    private boolean[] pids = null;
    private String numberStr;
    private ScheduledCommands sCmds = null;

    public FreezeFrameListAdapter(MyActivity activity, boolean[] pids, int number) {
        super(activity, android.R.layout.simple_list_item_1);
        // Pads to two digits: 3 becomes "03", 12 stays "12".
        if(number<10) numberStr = "0"+number;
        else  numberStr = String.valueOf(number);
        this.activity = activity;
        this.pids = pids;
        loadData();
    }

    void loadData() {
        String str;
        BufferedReader r;
        InputStream is;
        CmdListItem item;
        int position = 0;
        Base cmd;
        try {
            String filename = "pids01.en.txt";
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (!pref.getBoolean("localize", false))
                filename = getContext().getString(R.string.pids_file);
            // When the "pids" preference is false, every parsed command is kept whatever the
            // supported flags say.
            supportedpids = pref.getBoolean("pids", true);
            is = getContext().getAssets().open(filename);
            r = new BufferedReader(new InputStreamReader(is));
            while (true) {
                str = r.readLine();
                if (str == null)
                	break;
                String []sstr = str.split(";");
                // The first field loses its first two characters, gets "02" in front and numberStr
                // behind, and the next seven fields are copied; e.g. "0105" with frame 3 becomes
                // "020503". The line needs at least eight ";"-separated fields.
                item = CmdMetadataReader.getCmdListItemFromEntry("02"+sstr[0].substring(2)+numberStr+";"+sstr[1]+";"+sstr[2]+";"+sstr[3]+";"+sstr[4]+";"+sstr[5]+";"+sstr[6]+";"+sstr[7], 0);
                if (item != null) {
                    cmd = CmdHelper.getCmdObj(item);
                	if (cmd != null && (pids[position] || !supportedpids)) 
		                this.add(cmd);
	                // Position advances only for lines that parse, so pids is indexed by parsed
	                // entry, not by raw line.
	                position++;
                }
            }
            r.close();
            is.close();
            updateScheduledCommands();
        } catch (IOException e) {
            Logger.error(activity, LOG_TAG, "Failed to load cmds", e);
        } catch (SdCardNotAccessibleExeption e) {
            // Thrown by updateScheduledCommands; an empty ScheduledCommands is set so sCmds isn't
            // left null.
            sCmds = new ScheduledCommands();
            activity.showToast(R.string.err_bad_sd_state);
            Logger.error(activity, LOG_TAG, "Failed to load cmds", e);
        }
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.current_data_list_item, parent, false);
        }

        Base cmd = this.getItem(position);

        TextView tv = (TextView) view.findViewById(R.id.item_title);
        if (!pids[position] && !supportedpids) tv.setTextColor(Color.DKGRAY);
        else tv.setTextColor(Color.WHITE);


        ((ImageView) view.findViewById(R.id.item_dindicator)).setImageResource(R.drawable.icon_info);

        tv.setText((cmd).getDesc());

        return(view);
    }
   /**
    * Reads the combination whose name is stored under "selectedcmdcombination", using an empty
    * name if the preference is unset.
    */
   public void updateScheduledCommands() throws SdCardNotAccessibleExeption {
        sCmds = ScheduledCommands.readScheduledCmds(activity, activity.prefs().getString("selectedcmdcombination",""));
    }
}
