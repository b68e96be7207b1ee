/*
 * Title bar that inflates title_layout and holds a head icon chosen by the layout id of the
 * current screen, plus click hooks for the head and message icons. In edit mode nothing is
 * inflated and init is skipped, so the child views stay null and the public methods must only be
 * used at run time.
 */
package com.ixlevio.mymoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlevio.mymoto.R;

public class TitleBar extends LinearLayout {

	private RelativeLayout button;
	private ImageView connectHead;
	private ImageView message;

	public TitleBar(Context context) {
		super(context);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
			init();
		}
	}
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
			init();
		}
	}
	
	/**
	 * The icon is made visible for any id; an id not listed keeps its previous image.
	 */
	public void setTypeActivity(int activity){
		connectHead.setVisibility(View.VISIBLE);
		switch (activity) {
		case R.layout.main:
			connectHead.setImageResource(R.drawable.help);
			break;
		case R.layout.configured_obd_cmds:
		case R.layout.selected_obd_commands_layout:
			connectHead.setImageResource(R.drawable.icon_connect_head);
			break;
		case R.layout.command:
		case R.layout.currentdata:
			connectHead.setImageResource(R.drawable.performance);
			break;
		case R.layout.troublecodes:
			connectHead.setImageResource(R.drawable.erros);
			break;
		case R.layout.obd_data_history_files:
		case R.layout.obd_data_history_tabs_fragment:
			connectHead.setImageResource(R.drawable.icon_menu);
		default:
			break;
		}
	}

	private void init() {
		button = (RelativeLayout)findViewById(R.id.title_btn);
		connectHead = (ImageView)findViewById(R.id.title_connect_head);
		message = (ImageView)findViewById(R.id.title_message);
	}

	public void setOnTitleButtonClickListener(OnClickListener lis)
	{
		// The listener goes on the head icon, not on the title_btn layout.
		connectHead.setOnClickListener(lis);
	}
	
	public void setOnTitleMessegClickListener(OnClickListener lis)
	{
		message.setOnClickListener(lis);
	}
	
	public void dismissMessegClickListener(){
		// Only hides the message icon; any listener already set remains attached.
		message.setVisibility(View.GONE);
	}
}
