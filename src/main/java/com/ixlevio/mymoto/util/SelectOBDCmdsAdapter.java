package com.ixlevio.mymoto.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.BaseCMDInt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adapter with OBD commands which are supported in current car 
 *
 */
public class SelectOBDCmdsAdapter extends ArrayAdapter<BaseCMDInt> {

	/**
	 * Item tags: 0 for a default row, 1 for a preselected row.
	 */
	protected static final int ITEM_TAG_DEFAULT = 0;
	protected static final int ITEM_TAG_PRESELECT = 1;
	protected static String tag = "util SelectOBDCmdsAdapter";
	static boolean []pids = {true};
	protected Activity activity = null;
	protected AsyncTask task = null;
	
	protected TreeMap<String, BaseCMDInt> selectedCmds = null;
			
	protected Comparator<String> cmdItemComparator = new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
				
			};
			
	/**
	 * Constructor
	 * 
	 * @param a	UI activity
	 * @param initItems	items to show
	 * @param t	async task
	 * @param cmdsSelected	current selection of items
	 * @param p supported pids
	 */
	public SelectOBDCmdsAdapter(Activity a, 
								AsyncTask t, 
								ArrayList<BaseCMDInt> initItems,
								ArrayList<BaseCMDInt> cmdsSelected, 
								boolean []p) {
		
		super(a, R.layout.select_item_adapter_item, initItems);
		
		task = t;
		// Stored in a static field, so the most recent constructor call sets the value for every
		// instance and for the static loaders.
		pids = p;
		
		if(task != null){
			if(task.isCancelled()) return;
		}
		
		// Keyed by command string, so each command is held once and iteration runs in string
		// order; a later duplicate replaces the earlier one.
		selectedCmds = new TreeMap<String, BaseCMDInt>(cmdItemComparator);
		
		if(cmdsSelected != null){
			for (BaseCMDInt item: cmdsSelected) {
				
				if(task != null){
					if(task.isCancelled()) return;
				}
				
				// the supported PIDs request itself is never preselected
				if(!item.getCmd().equals("0100"))
					selectedCmds.put(item.getCmd(), item);
			}
		}
		
		activity = a;
	}
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.select_item_adapter_item, 
                    														parent, false);
        }
        
        BaseCMDInt item = getItem(position);
        
        TextView cmdDescr = (TextView) convertView.findViewById(R.id.item_title);
        cmdDescr.setText(item.getDesc());
        
        CheckBox cmdCheck = (CheckBox) convertView.findViewById(R.id.item_check);
        
        cmdDescr.setTextColor(convertView.getContext()
        			.getResources().getColor(R.color.white_cd));
        
        // Recycled rows keep the previous row's check state, so it is reset from the selection on
        // every bind.
        cmdCheck.setChecked(selectedCmds.containsKey(item.getCmd()));
        
        cmdDescr.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
			public void onClick(View view) {
        		
        		Bundle b = new Bundle();
        		// Detail dialog id 1 receives the row's command under the key "cmdItem".
        		b.putSerializable("cmdItem", getItem(position));
        		
        		if(!OBDCardoctorApplication.isUncaughtException)
        			activity.showDialog(1, b); 
				
			}
        });
        
        // A click listener, not a checked-change listener, so the setChecked call above never
        // alters the selection.
        cmdCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				BaseCMDInt item = getItem(position);
				
				CheckBox c = (CheckBox)view;
				
				if(c.isChecked()){
					selectedCmds.put(item.getCmd(), item);
				}else{
					selectedCmds.remove(item.getCmd());
				} 
				
			}
        });
       
        return convertView;
	}
	
	/**
	 * Get combination of selected OBD commands
	 * 
	 * @return full list of selected commands
	 */
	public String getSelectedCmdsCombination(){
		
		StringBuilder result = new StringBuilder();
		
		for(Map.Entry<String, BaseCMDInt> cmd : selectedCmds.entrySet()){
			result.append(cmd.getValue().getCmd()).append(",");
		}
		
		// Drops the trailing comma: "010D" and "010C" give "010C,010D"; no selection gives "".
		int cmdlen = result.length();
		
		if(cmdlen > 0)
			result.deleteCharAt(cmdlen - 1);
		
		return result.toString();
	}
	
	/**
	 * Get list of selected OBD commands
	 * 
	 * @return list of commands
	 */
	public ArrayList<BaseCMDInt> getSelectedCmds(){
		
		// A new list in command order; changing it does not change the selection.
		return new ArrayList<BaseCMDInt>(selectedCmds.values());
	}
	
	/**
	 * Load command list
	 * 
	 * @param cntx context
	 * @param t	Task
	 * @param defined assigned list of commands
	 * @param combine defines combining of assigned
	 * @param p supported pids
	 * 
	 * @return loaded command list
	 */
	public static ArrayList<BaseCMDInt> loadCmdList(Context cntx, 
													AsyncTask t, 
													ArrayList<BaseCMDInt> defined, 
													boolean combine,
													boolean []p){
		
		ArrayList<BaseCMDInt> result;
		
		if(!combine || defined == null)
			result = loadCmdList(cntx, t, p);
		else{
			
			// The given list is extended in place and returned. With defined [A,B] and loaded
			// [B,C,D], the result is [A,B,C,D].
			result = defined;
			
			ArrayList<BaseCMDInt> buf = loadCmdList(cntx, t, p);
			
			for(int i = 0; i < result.size(); ++i){
				for(int j = 0; j < buf.size(); ++j){
					if(buf.get(j).getCmd().equals(result.get(i).getCmd())){
						// Removes only the first match, so each defined command hides at most one
						// loaded duplicate.
						buf.remove(j);
						break;
					}
				}
			}
			
			result.addAll(buf);
		}
		
		return result;
	} 
	
	/**
	 * Load command
	 * 
	 * @param cntx context
	 * @param t Task
	 * @param p	supported pids
	 * 
	 * @return loaded command list
	 */
	protected static ArrayList<BaseCMDInt> loadCmdList(Context cntx, AsyncTask t, boolean []p){
		
		return DefinedCommands.loadListDscCmd(cntx, false, false, t, p, tag);
	} 
}
