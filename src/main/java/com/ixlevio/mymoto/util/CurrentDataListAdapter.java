/*
 * Fills a list with a "popular" section of the most used commands, then a "general" section with
 * every command. Separators are Base items whose cmd is null, and getView draws them differently
 * from command rows. Use counts live in shared preferences as int values under "popular:<code>"
 * keys; a fixed set of defaults is written when absent, and the keys are sorted by count through
 * ValueComparator. Command rows are dimmed when their PID is marked unsupported and the "pids"
 * preference is off.
 */
package com.ixlevio.mymoto.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.gui.MyActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class CurrentDataListAdapter  extends ArrayAdapter<BaseCMDInt>{

    private static String LOG_TAG = "SelectCmdCombinAdapter";
    private MyActivity activity;
    private boolean supportedpids=true;
    /**
     * Indexed by the number parsed from a command's code in fillViewCmd.
     */
    private boolean[] pids=null;
    
    public CurrentDataListAdapter(MyActivity activity, boolean[] pids) {
        super(activity,  R.layout.current_data_list_item);
        this.activity = activity;
        this.pids=pids;
        loadData();
    }
    
    private void loadData() {

        Map<String, Integer> map;
        TreeMap<String, Integer>  sorted_map;
   
        SharedPreferences pref =PreferenceManager.getDefaultSharedPreferences(getContext());
        
        // When "pids" is false, loadListDscCmd is asked for unsupported commands too, and those
        // rows are dimmed.
        supportedpids=pref.getBoolean("pids",true);
        
        Base popular = new Base((String)null);
        popular.setDesc("popular");
        Base general = new Base((String)null);
        general.setDesc("general");
        
        ArrayList<BaseCMDInt> curentList=DefinedCommands.loadListDscCmd(getContext(), true,!supportedpids, pids, LOG_TAG);
             
        map = new HashMap<String, Integer>();
        // The comparator reads map, so map must be filled before putAll sorts its keys into
        // sorted_map.
        ValueComparator bvc =  new ValueComparator(map);        
        sorted_map = new TreeMap<String, Integer>(bvc);
        
        // Defaults are written only when missing, so stored counts are kept; 13, 12 and 11 put
        // 010D, 010C and 0105 ahead of the codes at 10.
        if (!pref.contains("popular:"+"010D")) pref.edit().putInt("popular:"+"010D", 13).commit();
        if (!pref.contains("popular:"+"010C")) pref.edit().putInt("popular:"+"010C", 12).commit();
        if (!pref.contains("popular:"+"0105")) pref.edit().putInt("popular:"+"0105", 11).commit();
        if (!pref.contains("popular:"+"ATRV")) pref.edit().putInt("popular:"+"ATRV", 10).commit();
        if (!pref.contains("popular:"+"0#01")) pref.edit().putInt("popular:"+"0#01", 10).commit();
        if (!pref.contains("popular:"+"0#02")) pref.edit().putInt("popular:"+"0#02", 10).commit();
        if (!pref.contains("popular:"+"0#03")) pref.edit().putInt("popular:"+"0#03", 10).commit();
        if (!pref.contains("popular:"+"0#04")) pref.edit().putInt("popular:"+"0#04", 10).commit();
        if (!pref.contains("popular:"+"0#06")) pref.edit().putInt("popular:"+"0#06", 10).commit();
        
        String str;
        // Gathers every "popular:" key with the prefix stripped, so "popular:010C" becomes the key
        // "010C".
        for(Iterator<String> it = pref.getAll().keySet().iterator(); it.hasNext(); ) {
        	if ((str=it.next()).startsWith("popular:")) {
        		map.put(str.substring("popular:".length()), pref.getInt(str, 0));
        	}
        }
        
        sorted_map.putAll(map);

        add(popular);        
        
        int popularCount=0;
        // Keys run from highest count down. Keys with no matching command add nothing, and the
        // check after each key stops once ten or more rows were added, so a key matching several
        // items can push past ten.
        for (Iterator<Map.Entry<String, Integer>> it = sorted_map.entrySet().iterator(); it.hasNext(); ) {
        	Map.Entry<String, Integer> entry =it.next();
        	for (BaseCMDInt item:curentList) {
        		if (entry.getKey().equals(item.getCmd())) {
        			add(item);
        			popularCount++;
        		}
        	}
        	if (popularCount>9) break;
        }
        
        add(general);
        // Popular commands appear again here, since the whole list follows the "general"
        // separator.
        for (BaseCMDInt item:curentList) {
        		add(item);
        }
    }
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        String cmd=null;        
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.current_data_list_item, parent,false);
        }
        
        // A null code marks a separator row.
        if (getItem(position).getCmd()!=null) {
        	cmd=getItem(position).getCmd();
        	fillViewCmd(view,cmd,position);
        	
        } else {
        	fillViewSeparator(view, getItem(position).getDesc());
        }
        return view;
    }

    private void fillViewCmd(View view, String cmd, int position) {

    	// Resets what a separator changes, because a recycled convertView may have been one.
    	view.setBackgroundColor(Color.TRANSPARENT);
    	view.setEnabled(true);
    	Integer currentCmdPosition=0;
    	// The text after the first two characters is read as hex, so "010C" gives 12; codes that
    	// fail to parse, such as "ATRV", fall back to 0.
    	try {currentCmdPosition=Integer.parseInt(cmd.substring(2), 16);} catch (Exception e) {};
    	TextView tv = (TextView) view.findViewById(R.id.item_title);
        tv.setTextSize(20);
        ImageView pIndicator = (ImageView) view.findViewById(R.id.item_pindicator);
        ImageView dIndicator = (ImageView) view.findViewById(R.id.item_dindicator);
        pIndicator.setVisibility(View.VISIBLE);
        dIndicator.setVisibility(View.VISIBLE);
    	
    	// The index must lie within pids; text is dimmed only when the PID is unsupported and the
    	// "pids" preference is off.
    	if (!pids[currentCmdPosition] && !supportedpids ) {
            tv.setTextColor(Color.DKGRAY);
        } else {
        	tv.setTextColor(Color.WHITE);
        }

    	dIndicator.setImageResource(R.drawable.icon_graph);
    	// Items without a unit show the info icon instead of the graph icon.
    	if (getItem(position).getUnit().length()==0) {
            dIndicator.setImageResource(R.drawable.icon_info);
        }
    	
    	if (isCmdExecuting(cmd)) {
            pIndicator.setImageResource(R.drawable.check_on);
        } else {
            pIndicator.setImageResource(R.drawable.check);
        }

        tv.setText(getItem(position).getDesc());
        
    }
    
    @SuppressLint("NewApi")
	private void fillViewSeparator(View view, String cmd) {
    	// setBackground exists from API 16; older versions use setBackgroundDrawable.
    	if (Build.VERSION.SDK_INT>15) {
    		view.setBackground(activity.getResources().getDrawable(R.drawable.bgr_activity));
    	} else {
    		view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bgr_activity));
    	}
    	ImageView dIndicator = (ImageView) view.findViewById(R.id.item_dindicator);
    	ImageView pIndicator = (ImageView) view.findViewById(R.id.item_pindicator);
		dIndicator.setVisibility(View.GONE);
		pIndicator.setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.item_title);
        tv.setTextSize(15);
        view.requestLayout();
        view.setClickable(false);
        // fillViewCmd re-enables the view when a recycled separator is reused for a command.
        view.setEnabled(false);
        tv.setText(cmd);
    }
    
    class ValueComparator  implements Comparator<String> {
        Map<String, Integer> base;
        public ValueComparator(Map<String, Integer> base) {
            this.base = base;
        }

        /**
         * Sorts by descending count; both keys must be in base, since a missing value fails on
         * unboxing. On a tie a is put first.
         */
        public int compare(String a, String b) {
            if (base.get(a) >= base.get(b)) {
                return -1;
            } else {
                return 1;
            } // returning 0 would merge keys
        }
    }    
    
    public void updateScheduledCommands() throws SdCardNotAccessibleExeption {
    }

    private boolean isCmdExecuting(String cmd) {
        // readingInfo must be non-null; the row whose code equals it gets the check_on icon.
        return OBDCardoctorApplication.readingInfo.equals(cmd);
    }
}
