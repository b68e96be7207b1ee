/*
 * A base Activity for the app's screens. onCreate stores the application object and default
 * preferences and installs a process-wide uncaught-exception handler. dispatchTouchEvent turns a
 * drag into one of four directions and offers it to the Scroll hooks; by default these return
 * false, so the event goes on through normal dispatch. Dialogs are built in onCreateDialog from a
 * Bundle passed to showDialog. The progress and Message-toast helpers do nothing once
 * OBDCardoctorApplication.isUncaughtException is set.
 */
package com.ixlevio.mymoto.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.ixlevio.mymoto.CarDoctorUncaughtExceptionHandler;
import com.ixlevio.mymoto.OBDCardoctorApplication;
import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.exeption.SdCardNotAccessibleExeption;
import com.ixlevio.mymoto.io.ScheduledSetCmdWrite;
import com.ixlevio.mymoto.service.CmdExecuter;
import com.ixlevio.mymoto.service.Connector;
import com.ixlevio.mymoto.share.SupportSenderMail;
import com.ixlevio.mymoto.command.Base;
import com.ixlevio.mymoto.command.BaseCMDInt;
import com.ixlevio.mymoto.util.CmdListItem;
import com.ixlevio.mymoto.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MyActivity extends Activity {
	private static String tag = "MyActivity";
	private SharedPreferences prefs;
	private OBDCardoctorApplication app;
	/**
	 * Static, so it is shared by every instance of this class and its subclasses for the life of
	 * the process. Only the first successful requestEnableBT call launches the system enable
	 * prompt.
	 */
	public static boolean isFirstTryConnectBT = true;
	public static final String EXTRA_COMBIN_FILE_NAME_READFROM = "com.ixlevio.mymoto.combinationNameReadFrom";
	public static final String EXTRA_COMBIN_FILE_NAME_SAVETO = "com.ixlevio.mymoto.combinationNameSaveTo";
	public static final String EXTRA_COMBIN_FILE_NAME = "com.ixlevio.mymoto.combinationName";
	public static final String EXTRA_CMD = "com.ixlevio.mymoto.cmd";
	public static final String EXTRA_CMD_NAME = "com.ixlevio.mymoto.cmdName";
	public static final String EXTRA_CMD_COMBIN_NAME = "com.ixlevio.mymoto.cmdCombinName";
	public static final String EXTRA_HISTORY_FILE_NAME = "com.ixlevio.mymoto.histortyFileName";

	public static final int RESULT_CODE_OK = 0;

	public static final int RESULT_CODE_FAIL = 1;

	public static final int RESULT_CODE_NOTHING = 2;

	public static final int REQUEST_CODE_GET_COMBIN = 0;

	public static final int REQUEST_CODE_SELECT_CMDS = 1;

	/**
	 * Dialog ids that select the branch taken in onCreateDialog.
	 */
	public static final int DIALOG_TYPE_IPROGRESS = 0;

	public static final int DIALOG_TYPE_CMD_ITEM_INFO = 1;

	/**
	 * REST means no direction has been chosen yet. Once another state is set, later MOVE events
	 * skip classification until UP or CANCEL resets it.
	 */
	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_SCROLLING_RIGHT = 1;
	private static final int TOUCH_STATE_SCROLLING_LEFT = 2;
	private static final int TOUCH_STATE_SCROLLING_UP = 3;
	private static final int TOUCH_STATE_SCROLLING_DOWN = 4;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Set only on ACTION_DOWN, so each drag distance is measured from where the finger first
	 * touched.
	 */
	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Being an inner class, it uses the enclosing activity as its context. show() applies the
	 * title and list resources and passes each tapped index, with the stored what object, to
	 * handleItemClick.
	 */
	public abstract class MyChoiseDialogBuilder extends AlertDialog.Builder {
		int titleResId = 0;
		int itemsResId = 0;
		Object what;

		public MyChoiseDialogBuilder(int titleResId, int itemsResId,
				Object what) {
			super(MyActivity.this);
			this.what = what;
			this.titleResId = titleResId;
			this.itemsResId = itemsResId;
		}

		@Override
		public AlertDialog show() {
			this.setTitle(titleResId);
			this.setItems(itemsResId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleItemClick(dialog, which, what);
				}
			});
			return super.show();
		}

		public abstract void handleItemClick(DialogInterface dialog, int which,
				Object what);
	}

	/**
	 * Both the OK and Cancel buttons forward the same what object, so one subclass can act on the
	 * item the user confirmed or declined.
	 */
	public abstract class MyConfirmDialogBuilder extends AlertDialog.Builder {
		int confirmationMsgResId = 0;
		Object what = null;

		public MyConfirmDialogBuilder(int confirmationMsgResId, Object what) {
			super(MyActivity.this);
			this.confirmationMsgResId = confirmationMsgResId;
			this.what = what;
		}

		@Override
		public AlertDialog show() {
			this.setMessage(confirmationMsgResId);
			this.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleOnPositiveClick(dialog, which, what);
						}
					});
			this.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleOnNegativeClick(dialog, which, what);
						}
					});
			return super.show();
		}

		public abstract void handleOnNegativeClick(DialogInterface dialog,
				int which, Object what);

		public abstract void handleOnPositiveClick(DialogInterface dialog,
				int which, Object what);

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be an OBDCardoctorApplication; any other
		// type throws ClassCastException here.
		this.app = ((OBDCardoctorApplication) getApplicationContext());
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This sets the default handler for every thread in the process, and each new instance of
		// any subclass replaces it.
		Thread.setDefaultUncaughtExceptionHandler(new CarDoctorUncaughtExceptionHandler(
				this));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		boolean res = false;
		// After a direction is locked, further MOVE events go straight to normal dispatch. The
		// scroll hook therefore fires only on the one MOVE that first sets the direction in each
		// gesture.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			res = super.dispatchTouchEvent(ev);
		} else {
			final float x = ev.getX();
			final float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchState == TOUCH_STATE_REST) {
					checkStartScroll(x, y);
				}
				break;
			}
			if (mTouchState != TOUCH_STATE_REST) {
				res = dispath(mTouchState);
				// If the hook returns true, the triggering event is consumed and never reaches the
				// views.
				res = res ? res : super.dispatchTouchEvent(ev);

			} else {
				res = super.dispatchTouchEvent(ev);
			}
		}
		return res;
	}

	private void checkStartScroll(float x, float y) {
		// Example: a drag of 40 px right and 10 px down passes the 30 px threshold with x dominant
		// and y under 20, giving RIGHT. At 40 right and 25 down, no state is set and the next MOVE
		// is checked again. Equal moves go to the vertical branch, where xMoved is already over
		// 20, so no state is set.
		int xMoved = (int) Math.abs(x - mLastMotionX);
		int yMoved = (int) Math.abs(y - mLastMotionY);
		boolean isStrated = Math.max((int) Math.abs(x - mLastMotionX),
				(int) Math.abs(y - mLastMotionY)) > 30;
		if (!isStrated) {
			return;
		}
		if (xMoved > yMoved) {
			if (yMoved < 20) {
				if (x - mLastMotionX > 0) {
					mTouchState = TOUCH_STATE_SCROLLING_RIGHT;
				} else {
					mTouchState = TOUCH_STATE_SCROLLING_LEFT;
				}
			}
		} else {
			if (xMoved < 20) {
				if (y - mLastMotionY > 0) {
					mTouchState = TOUCH_STATE_SCROLLING_DOWN;
				} else {
					mTouchState = TOUCH_STATE_SCROLLING_UP;
				}
			}
		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whenever CmdExecuter.typeState equals 1, every screen built on this class closes as soon
		// as it resumes.
		if (CmdExecuter.typeState == 1) {
			finish();
		}
		return;
	}

	/**
	 * Maps the locked touch state to its hook. REST or any other value returns false, so the event
	 * falls back to normal dispatch.
	 */
	private boolean dispath(int action) {
		boolean res = false;
		switch (action) {
		case TOUCH_STATE_SCROLLING_RIGHT:
			res = ScrollRight();
			break;
		case TOUCH_STATE_SCROLLING_LEFT:
			res = ScrollLeft();
			break;
		case TOUCH_STATE_SCROLLING_DOWN:
			res = ScrollDown();
			break;
		case TOUCH_STATE_SCROLLING_UP:
			res = ScrollUp();
			break;
		}
		return res;
	}

	/**
	 * Default hooks consume nothing. Subclasses override them and return true to take the gesture.
	 */
	public boolean ScrollUp() {
		return false;
	}

	public boolean ScrollDown() {
		return false;
	}

	public boolean ScrollLeft() {
		return false;
	}

	public boolean ScrollRight() {
		return false;
	}

	public SharedPreferences prefs() {
		return this.prefs;
	}

	public OBDCardoctorApplication app() {
		return this.app;
	}

	public void showIntermediateProgressDialog(int title, int message) {
		showIntermediateProgressDialog(getString(title), getString(message));
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog result = null;
		switch (id) {
		case DIALOG_TYPE_IPROGRESS:
			ProgressDialog _progress = new ProgressDialog(MyActivity.this);
			_progress.setCancelable(true);
			// Cancelling the progress dialog, for example with Back, closes the whole activity
			// rather than only the dialog.
			_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
					return;
				}
			});
			_progress.setIndeterminate(true);
			_progress.setTitle(b.getString("title"));
			_progress.setMessage(b.getString("message"));
			result = _progress;
			break;
		case DIALOG_TYPE_CMD_ITEM_INFO:
			// "cmdItem" holds a CmdListItem or another command; the others are shown by what they tell.
			BaseCMDInt item = (BaseCMDInt) b.getSerializable("cmdItem");
			// For types other than Base, the timeout text is "0". The class shown is the runtime
			// simple name of the command object.
			CmdListItem cmdItem = item instanceof CmdListItem ? (CmdListItem) item : new CmdListItem(item.getCmd(),
					item.getClass().getSimpleName(), item.getDesc(), item.getUnit(), item.getUnit(),
					String.valueOf(item instanceof Base ? ((Base) item).getTimeOutMillis() : 0), "", "", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setNeutralButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(true);
			// Each line is a label resource followed by the value, ending in a newline, in the
			// order code, class, description, import type, result type and timeout.
			builder.setMessage(getString(R.string.cmd_info_msg) + "\n"
					+ getString(R.string.cmd_info_code) + cmdItem.cmdCode
					+ "\n" + getString(R.string.cmd_info_cls)
					+ cmdItem.cmdClassName + "\n"
					+ getString(R.string.cmd_info_desc) + cmdItem.cmdDesc
					+ "\n" + getString(R.string.cmd_info_imp)
					+ cmdItem.cmdImpType + "\n"
					+ getString(R.string.cmd_info_res) + cmdItem.cmdResType
					+ "\n" + getString(R.string.cmd_info_to)
					+ cmdItem.cmdTimeOut + "\n");
			result = builder.create();
			// Made anew for the next item once it is closed.
			result.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_TYPE_CMD_ITEM_INFO);
				}
			});
			break;
		default:
			// An unknown id is logged, and null is returned as the dialog.
			Logger.debug(getApplicationContext(), tag,
					"onCreateDialog switch default");
			break;
		}
		return result;
	}

	public void showIntermediateProgressDialog(String title, String message) {
		// Once a crash has been recorded, no new progress dialog is shown.
		if (!OBDCardoctorApplication.isUncaughtException) {
			Bundle b = new Bundle();
			b.putString("title", title);
			b.putString("message", message);
			showDialog(DIALOG_TYPE_IPROGRESS, b);
		}
	}

	public void showToast(Message msg) {
		if (!OBDCardoctorApplication.isUncaughtException) {
			// Example: arg1 is a string resource and obj is ": 12", so the toast shows the
			// resolved text followed by ": 12". With obj alone, it is shown as is. Otherwise arg1
			// alone is used as a resource id. obj must be a String, or the cast throws.
			if (msg.arg1 > 0 && msg.obj != null) {
				showToast(getString(msg.arg1) + (String) msg.obj);
			} else if (msg.obj != null) {
				showToast((String) msg.obj);
			} else {
				showToast(msg.arg1);
			}
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG)
				.show();
	}
	
	public void createBackGround() {
		// The listener removes itself on its first callback, so the background is built once per
		// attach. It waits for layout so the content view has a real width and height for the
		// bounds.
		getWindow().getDecorView().findViewById(android.R.id.content)
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout(){
						View v=getWindow().getDecorView().findViewById(android.R.id.content);
						v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						BitmapDrawable bgr = new BitmapDrawable(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.bgr));
						v.setBackgroundDrawable(bgr);
	            		bgr.setBounds(0, 0, v.getWidth(), v.getHeight());
	           			// REPEAT on both axes tiles the bitmap across the whole content area
	           			// instead of stretching it.
	           			bgr.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	           			bgr.setAntiAlias(true);
	           			bgr.setFilterBitmap(true);
					}
				});
	}

	@Override
	public void onAttachedToWindow() {
		// Registered before the superclass call, so the listener is in place before the first
		// layout of the attached window.
		createBackGround();
		super.onAttachedToWindow();
	}

	public void requestEnableBT() {
		try {
			Logger.debug(this, tag, "EnableBT");
			if (MyActivity.isFirstTryConnectBT) {
				Intent eIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The outcome comes back to onActivityResult with request code 2. The flag is
				// cleared only after the launch succeeds; if the launch throws, the catch shows a
				// failure toast and a later call tries again.
				startActivityForResult(eIntent, 2);
				MyActivity.isFirstTryConnectBT = false;
			} else {
				showToast(R.string.disaledBT);
			}
		} catch (Exception e) {
			Logger.error(getApplicationContext(), tag, e.getMessage(), e);
			showToast(R.string.bt_enable_failed);
			return;
		}
	}

	public ScheduledSetCmdWrite initWriterCmds(String folderName) {
		try {
			// Builds the writer in the app's log directory, with a name of "#sr#" plus the folder
			// name and the current time in milliseconds. Any of the three caught failures is
			// logged, and null is returned, so callers must check for null.
			return new ScheduledSetCmdWrite(
					this,
					OBDCardoctorApplication.getLogDirFullName(this),
					"#sr#" + folderName,
					String.valueOf(System.currentTimeMillis()));
		} catch (FileNotFoundException fnfe) {
			Logger.error(this, tag, fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
			Logger.error(this, tag, ioe.getMessage(), ioe);
		} catch (SdCardNotAccessibleExeption e) {
			Logger.error(this, tag, "Failed to retrieve scheduled commands.", e);
		}
		return null;
	}

	// 執行SENDING EMAIL動作
	public void createMail(String bodyText, String EmailAdress, String Subject) {

		// The debuglog preference decides whether the log Uri from Connector.getLog is attached.
		// Otherwise the same plain-text mail is sent with no attachment.
		if (prefs().getBoolean("debuglog", OBDCardoctorApplication.DEF_PREF_DEBUG_LOG)) {
			Uri adbLog = Connector.getLog(this);
			SupportSenderMail.sendEmail(this, bodyText, "text/plain",
					getString(R.string.chooser_title),
					new String[] { "support@mail.example" }, Subject,
					adbLog);

		} else {
			SupportSenderMail
					.sendEmail(this, bodyText, "text/plain",
							getString(R.string.chooser_title),
							new String[] { "support@mail.example" },
							Subject, null);
		}
		return;

	}
	/**
	 * Marks the intent as a MAIN/LAUNCHER start before launching it. Calling super.startActivity
	 * bypasses any startActivity override in a subclass.
	 */
	public void selfStartActivity(Intent intent) {
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		super.startActivity(intent);
	}
}
