/*
 * Shows history log files as list rows, each named as a directory name and a file name joined by
 * the application's history separator. The static loadFileNames walks the log directory to build
 * such names, which a caller can pass in as the initial items. The constructor reads the pids
 * asset once into allCommands, so getView can show a command's description instead of its raw
 * code. Each row has a checkbox, hidden unless the adapter is in manager mode, whose clicks add or
 * drop the row position in selItems, and getSelItems returns the selected names.
 */
package com.ixlevio.mymoto.util;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.CmdHelper;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.MyActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class DataHistoryFilesAdapter extends ArrayAdapter<String> {
    /**
     * Maps a list position to the item name that was there when its checkbox was ticked; keyed by
     * position so getView can restore the tick on recycled rows.
     */
    private HashMap<Integer, String> selItems = new HashMap<Integer, String>();
    private MyActivity activity;
    private static String LOG_TAG = DataHistoryFilesAdapter.class.getSimpleName();
    private boolean isSetAllMark = false;
    private boolean isSetAllUnMark = false;

    /**
     * While false, getView hides each row checkbox, so no new selection can be made.
     */
    private boolean isManager;

    /**
     * Parsed command objects used only to look up descriptions by code; after a read failure it
     * holds whatever was parsed before it.
     */
    private ArrayList<Base> allCommands;
    /**
     * Count of files found by the latest loadFileNames call; static, so every instance shares it,
     * and it is reset at the start of each call.
     */
    private static int number = 0;
    /**
     * Refilled by getItems on each call, so a list returned earlier changes when getItems is
     * called again.
     */
    private ArrayList<String> items = new ArrayList<String>();
    public void setManager(boolean isManager) {
        this.isManager = isManager;
    }

    public DataHistoryFilesAdapter(MyActivity activity, ArrayList<String> initItems, boolean isManager) {
        super(activity, R.layout.history_files_manager_adapter_item, initItems);
        this.activity = activity;
        this.isManager = isManager;
        loadAllCommands();
    }

    /**
     * Reads the asset line by line, parses each line into a list item and then, through CmdHelper,
     * into a command object; lines that don't parse or give no command are skipped. An IOException
     * shows a toast and logs, keeping what was loaded so far.
     */
    private void loadAllCommands() {
        String str;
        BufferedReader r;
        InputStream is;
        CmdListItem item;
        int position = 0;

        try {
            allCommands = new ArrayList<Base>();
            String filename = "pids01.en.txt";
            // The English asset is kept only when the "localize" preference is true; by default
            // the file named by the pids_file string resource is opened.
            if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("localize", false))
                filename = getContext().getString(R.string.pids_file);
            is = getContext().getAssets().open(filename);
            r = new BufferedReader(new InputStreamReader(is));
            while (true) {
                str = r.readLine();
                if (str == null)
                    break;

                item = CmdMetadataReader.getCmdListItemFromEntry(str, 0);
                if (item == null)
                    continue;
                Base cmd = CmdHelper.getCmdObj(item);
                if (cmd != null)
                    allCommands.add(cmd);
                position++;
            }

            r.close();
            is.close();
        } catch (IOException e) {
            activity.showToast(R.string.err_fail_fetch_cmds);
            Logger.error(activity, LOG_TAG, "Failed to load cmds", e);
        }
    }


    /**
     * Gives one name per file inside each direct subdirectory of the log directory, e.g. directory
     * "0105" holding file "x" gives "0105", separator, "x"; top-level plain files are skipped. If
     * the SD card isn't accessible, a toast is shown and an empty list is returned.
     */
    public static ArrayList<String> loadFileNames(MyActivity activity) {

        ArrayList<String> result = new ArrayList<String>();
        try {
            File file = new File(OBDCardoctorApplication.getLogDirFullName(activity));
            File[] combinDirs = file.listFiles();
            number = 0;
            for (File directory : combinDirs) {
                if (directory.isDirectory())
                    for (File innerFile : directory.listFiles()) {
                        ++number;
                        result.add(directory.getName() + OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR + innerFile.getName());
                    }
            }
        } catch (SdCardNotAccessibleExeption e) {
            Logger.error(activity, LOG_TAG, "Failed to load history files", e);
            activity.showToast(R.string.err_bad_sd_state);
        }
        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            /**
             * Задаем разметку для строки
             * */
            row = inflater.inflate(R.layout.history_files_manager_adapter_item, parent, false);

        }
        // Field 0 is the command code, possibly prefixed with "#sr#"; field 1 is the part passed
        // to the date formatter. For example, "#sr#0105__x" gives code "0105", date part "x" and
        // the row tag "#sr#"; other rows, recycled ones too, have no tag.
        String[] itemFields = this.getItem(position).split(OBDCardoctorApplication.HISTORY_FILE_NAME_SEPARATOR);
        row.setTag(null);
        if (itemFields[0].startsWith("#sr#")) {
            itemFields[0] = itemFields[0].substring(4);
            row.setTag("#sr#");
        }
        /**
         * Выводим название команды
         * */
        TextView cmdDescr = (TextView) row.findViewById(R.id.manager_item_title);
        cmdDescr.setText(getCommandNameByCode(itemFields[0]));

        /**
         * Дата и время записи
         * */
        TextView historyDate = (TextView) row.findViewById(R.id.manager_item_context);
        historyDate.setText("[" + OBDCardoctorApplication.getFormatedDateForList(itemFields[1]) + "]");

        /**
         * Чекбокс
         * */
        CheckBox cmdCheck = (CheckBox) row.findViewById(R.id.manager_item_check);
        if (!isManager) cmdCheck.setVisibility(CheckBox.GONE);
        // The tick comes from selItems by position, so a recycled row never keeps the tick of the
        // row it showed before.
        cmdCheck.setChecked(selItems.containsKey(position));
        // The click listener reads the row position back from this tag to know which item to add
        // or remove.
        cmdCheck.setTag(position);

        cmdCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = getItem((Integer) ((CheckBox) v).getTag());
                if (((CheckBox) v).isChecked()) {
                    selItems.put((Integer) ((CheckBox) v).getTag(), item);
                } else {
                    selItems.remove((Integer) ((CheckBox) v).getTag());
                }
            }

        });

        /**
         * Блок с описанием элемента списка
         * */

        LinearLayout box = (LinearLayout) row.findViewById(R.id.manager_item_content_box);
        box.setTag(position);

        return(row);
    }

    /**
     * Возвращает название команды по ее коду
     */

    private String getCommandNameByCode(String cmdCode)
    {
        // Linear search that returns the first matching description, or the code itself when
        // nothing matches, so unknown codes still show text.
        for (Base command : allCommands) {
            if(cmdCode.equals(command.getCmd()))
                return command.getDesc();
        }
        return cmdCode;
    }

    public ArrayList<String> getSelItems() {
        // Builds a new list from the map values, so its order follows the HashMap and not the list
        // positions.
        return new ArrayList<String>(selItems.values());
    }

    public abstract void handleOnTextClick(View v);

    public ArrayList<String> getItems() {
        items.clear();
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }

    public void setMarkAll() {
        isSetAllMark = true;
    }

    public void setUnMarkAll() {
        isSetAllUnMark = true;
    }
}
