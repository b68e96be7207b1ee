package com.ixlevio.mymoto.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixlevio.mymoto.R;

/**
 * Самый обычный адаптер для списка диагностических команд
 * Заполнение полей записи происходит при помощи функции loadData
 */

public class DiagnosticListAdapter extends ArrayAdapter<String>
{

	public DiagnosticListAdapter(Context context)
	{
		super(context, android.R.layout.simple_list_item_1);
		loadData(context);
	}

	/**
	 * Order is fixed: the localized label first, then "05", "06", "08".
	 */
	void loadData(Context c)
	{
		add(c.getString(R.string.diagnostic_trouble_codes));
		add("05");
		add("06");
		add("08");
	}
}
