package com.ixlevio.mymoto.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens on Robolectric as a user reaches them, and reads what they show.
 * Shared by Start and the tests.
 */
public class Screens {
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts an activity the way the system would, and lets its main looper run. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Leaves a screen as the back key does: it finishes, is paused, stopped and destroyed. */
	public static void back(Activity activity) {
		activity.finish();
		CONTROLLERS.remove(activity).pause().stop().destroy();
		idle();
	}

	/** Leaves a screen for another app and comes back to it: it is paused, stopped, restarted and resumed. */
	public static void awayAndBack(Activity activity) {
		CONTROLLERS.get(activity).pause().stop().restart().start().resume();
		idle();
	}

	/** Opens the activity that the given one last asked the system to start, or null. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(cls, next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the result of a finished activity to the one that started it for a result. */
	public static void deliverResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's threads run until the condition holds, or fails. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			idle();
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps the first row of a list whose shown text contains the given text. */
	public static void tapRow(Activity activity, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		int i = rowOf(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Long-presses the first row of a list whose shown text contains the given text. */
	public static void longPressRow(Activity activity, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		int i = rowOf(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, (ViewGroup) list), i,
				list.getAdapter().getItemId(i));
		idle();
	}

	private static int rowOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list.getAdapter().getView(i, null, (ViewGroup) list)).contains(text)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no row " + text);
	}

	private static String rowText(View row) {
		StringBuilder sb = new StringBuilder();
		describe(row, sb);
		return sb.toString();
	}

	/** Taps a preference of a preference screen, as a tap on its row does. */
	public static void clickPreference(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new IllegalArgumentException("no preference " + key);
	}

	/** Text of the shown views of a screen, one per line, list rows included, and the open dialog. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
			sb.append("-- dialog\n");
			describe(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static Activity ownerOf(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private static void describe(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				StringBuilder rowText = new StringBuilder();
				describe(row, rowText);
				sb.append("  * ").append(rowText.toString().trim().replace("\n", " | ")).append("\n");
			}
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append("\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), sb);
			}
		}
	}
}
