/*
 * Shows one read-only summary row per logged element: short name, average, maximum and minimum,
 * each cut to two decimals. The constructor copies the map keys into the cmd array once, and
 * getCount and getView use only that array, so the ArrayAdapter's own item list is not consulted.
 * Every row is disabled and not clickable.
 */
package com.ixlevio.mymoto.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.fragment.OBDDataHistoryGeneralInfoFragment;

import java.util.HashMap;

public class LogValueListAdapter extends ArrayAdapter<String> {
    HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> elements;
    String[] cmd;
    Activity activity;

    public LogValueListAdapter(Activity activity, HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> elements) {
        super(activity, R.layout.log_value_list_item);
        this.elements = elements;
        this.activity = activity;
        // The order of cmd follows the HashMap's iteration order, and that order fixes the row
        // order.
        cmd = new String[elements.size()];
        int i = 0;
        for (String s : elements.keySet()) {
            cmd[i] = s;
            i++;
        }
    }

    /**
     * Every row reports itself disabled, so the list treats none as selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.log_value_list_item, parent, false);
        }

        TextView item_name = (TextView) view.findViewById(R.id.log_list_item_name);
        item_name.setText(elements.get(cmd[position]).getShortName());

        TextView item_aprox = (TextView) view.findViewById(R.id.log_list_item_aprox);
        item_aprox.setText(R.string.record_aprox_value);
        TextView item_aprox_value = (TextView) view.findViewById(R.id.log_list_item_aprox_values);
        // The average is getValue divided by getNumber, then truncated toward zero at hundredths:
        // 10.0 over 3 gives 3.333…, 333 hundredths, shown as 3.33; -1.239 would show as -1.23.
        int hundredths = (int)((elements.get(cmd[position]).getValue() / elements.get(cmd[position]).getNumber()) * 100.0);
        item_aprox_value.setText(""+((double)hundredths/100));

        TextView item_max = (TextView) view.findViewById(R.id.log_list_item_max);
        // Same truncation for the maximum: 7.899 shows as 7.89.
        hundredths = (int)(elements.get(cmd[position]).getMaxValue()*100.0);
        item_max.setText(R.string.record_max_value);
        TextView item_max_value = (TextView) view.findViewById(R.id.log_list_item_max_values);
        item_max_value.setText(""+((double)hundredths/100));


        TextView item_min = (TextView) view.findViewById(R.id.log_list_item_min);
        hundredths = (int)(elements.get(cmd[position]).getMinValue()*100.0);
        item_min.setText(R.string.record_min_value);
        TextView item_min_value = (TextView) view.findViewById(R.id.log_list_item_min_values);
        item_min_value.setText(""+((double)hundredths/100));

        view.setClickable(false);
        view.setBackgroundColor(1);
        view.setEnabled(false);
        // Keys with '#' after the first character get no average line; a '#' at index 0 doesn't
        // count, because indexOf must be greater than 0.
        if (cmd[position].indexOf("#") > 0) {
            item_aprox_value.setVisibility(View.GONE);
            item_aprox.setVisibility(View.GONE);
        } else {
            item_aprox_value.setVisibility(View.VISIBLE);
            item_aprox.setVisibility(View.VISIBLE);
        }

        return (view);
    }
    @Override
    public int getCount() {
        // The row count comes from the key snapshot taken in the constructor, not from items added
        // to the ArrayAdapter.
        return cmd.length;
    }
}
