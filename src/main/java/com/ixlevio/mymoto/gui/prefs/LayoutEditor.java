/*
 * Lets the user build a screen layout by hand: a menu item adds 100 by 100 boxes to a root layout,
 * a box's context menu arms a move or opens an edit dialog, and touches drag an armed box by
 * changing its margins. Save writes each box's size and position to a file. _view is the box added
 * last, curent_view the one touched last, and two flags carry a move request from the context menu
 * to the next touch.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.dialog.editviewdialog;

import java.io.File;
import java.io.FileOutputStream;

public class LayoutEditor extends Activity

    implements OnTouchListener {

 ViewGroup _root;

 TextView curent_view;

 private int _xDelta;

 private int _yDelta;

 public static ViewGroup save_root;

 TextView _view;

 boolean isnextMoveView = false;

 boolean isMoveView = false;



 @Override

 public void onCreate(Bundle savedInstanceState) {

     super.onCreate(savedInstanceState);



     setContentView(R.layout.activity_main);

     // the parent layout that holds the editable views.

     _root = (ViewGroup) findViewById(R.id.root);

 }



 /**

  * Selects the touched view and, when a move was requested, drags it with the finger.

  */

 @Override

 public boolean onTouch(View view, MotionEvent event) {

     final int X = (int) event.getRawX();

     final int Y = (int) event.getRawY();

     switch (event.getAction() & MotionEvent.ACTION_MASK) {

         case MotionEvent.ACTION_DOWN:

        	 	// Every touch down records the touched box, which updateView resizes later, so
        	 	// every touched view must be a TextView.
        	 	curent_view = (TextView)view;

             RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            

             Log.e("1112", X +":"+_xDelta+":"+ Y +":"+_yDelta);

             // offset between the touch point and the view's margins.

             _xDelta = X - lParams.leftMargin;

             _yDelta = Y - lParams.topMargin;

             // A touch down with no armed request ends move mode, so a box moves only during the
             // gesture that follows the Move item.
             if(isnextMoveView){

            	 isnextMoveView = false;

            	 isMoveView = true;

           

            	 // The MOVE label was written to _view, the box added last, so it is cleared there
            	 // even when another box was touched.
            	 _view.setText("");

            	 

             }else

            	 isMoveView = false;

             	

             break;

         case MotionEvent.ACTION_UP:

         	 

             break;

         case MotionEvent.ACTION_POINTER_DOWN:

             break;



         case MotionEvent.ACTION_POINTER_UP:

             break;



         case MotionEvent.ACTION_MOVE:

        	if(isMoveView ){

	             // A margin changes only when its new value is positive, so dragging past the left
	             // or top edge leaves it at its last positive value.
	             RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

	             Log.e("111", X +":"+_xDelta+":"+ Y +":"+_yDelta);

	             // move the left and top margins while they stay positive, right and bottom are 10.

	             if(X - _xDelta >0)

	            	 layoutParams.leftMargin = X - _xDelta;

	             if( Y - _yDelta>0)

	            	 layoutParams.topMargin = Y - _yDelta;

	             

	             layoutParams.rightMargin = 10;

	             layoutParams.bottomMargin = 10;

	             view.setLayoutParams(layoutParams);

             }

             break;

     }

     _root.invalidate();

     // Returning false outside move mode leaves the gesture unconsumed, so the view can still
     // handle it, such as a long press opening the context menu.
     return isMoveView;

 }

 

 /**
  * Sets the height and width, in pixels, of the last touched box from decimal strings; a box must
  * have been touched first, and a non-numeric string throws NumberFormatException.
  */
 public void updateView(String h,String w){

	        	 RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)curent_view.getLayoutParams();

        	 lParams.height = Integer.parseInt(h);

        	 lParams.width = Integer.parseInt(w);

        	 Log.e("", h+":"+w);

        	 curent_view.setLayoutParams(lParams);



 }



 @Override

 public boolean onCreateOptionsMenu(Menu menu) {

     getMenuInflater().inflate(R.layout.menu, menu);

     return true;

 }



 @Override

 public boolean onOptionsItemSelected(MenuItem item) {

     switch(item.getItemId()){

         case R.id.new_men :

        	 _view = new TextView(this); // new editable view

        	 _view.setBackgroundResource(R.drawable.bgr_popup);

	             // 100 x 100 view placed 50 from the left and top.

        	 RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(100, 100);

             lParams.leftMargin = 50;

             lParams.topMargin = 50;

             lParams.bottomMargin = 0;

             lParams.rightMargin = 0;

             _view.setLayoutParams(lParams);

             _view.setOnTouchListener(this);

             _root.addView(_view);

             registerForContextMenu(_view);

        	 break;

	        case R.id.help:

	        	// Help clears every box and then falls through into Save, so the file is rewritten
	        	// with no lines.
	        	_root.removeAllViews();

	        case R.id.save:

	        	// write the size and position of each view into a file

	        	try {

					// The false flag truncates any earlier layoutPref file.
					FileOutputStream fos = new FileOutputStream(new File(OBDCardoctorApplication.getRootDirFullName(getApplicationContext())+"/layoutPref"),false);

					String source = "";

					// Each child adds one line height:width:left:top, so a box 100 high, 100 wide
					// at left 50 and top 50 writes 100:100:50:50.
					for(int i=0;i< _root.getChildCount();i++)

						source = source + _root.getChildAt(i).getHeight()+":" + _root.getChildAt(i).getWidth()+":" + _root.getChildAt(i).getLeft()+":" +_root.getChildAt(i).getTop()+"\n";

					fos.write(source.getBytes());

					fos.flush();

					fos.close();

				} catch (Exception e) {

					e.printStackTrace();

				}        	

	        	

	        	break;

	        default: return super.onOptionsItemSelected(item);

     }

     return true;

 }



 @Override

 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

     super.onCreateContextMenu(menu, v, menuInfo);

     getMenuInflater().inflate(R.layout.context_menu, menu);

 }



 @Override

 public boolean onContextItemSelected(MenuItem item) {

     AdapterContextMenuInfo info = (AdapterContextMenuInfo) item

             .getMenuInfo();

     switch (item.getItemId()) {

              case R.id.edit:

            	 editviewdialog editDialog = new editviewdialog(this);

            	 editDialog.setCanceledOnTouchOutside(true);

            	 editDialog.show();

            	 break;

	        case  R.id.move:

	        	// This only arms the move; the box added last shows MOVE until the next touch down
	        	// starts the drag.
	        	isnextMoveView= true;

	        	_view.setText("MOVE");

	        	break;

	        default:

             return super.onContextItemSelected(item);

     }



     return true;

 }

}
