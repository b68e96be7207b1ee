package com.ixlevio.mymoto.host;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Services as Android runs them: one instance of a service while it is started or bound. Each
 * started intent reaches onStartCommand (an IntentService handles it on its worker thread); a
 * service is destroyed once it is not started, or has stopped itself, and its last client has
 * unbound. Creating, starting, connecting and destroying run on the main thread, as on a phone.
 * Robolectric's own records started services without running them. Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowRealServices extends ShadowContextImpl {
	private static final Map<ComponentName, Running> RUNNING = new HashMap<ComponentName, Running>();

	/** A service of the app with its clients; its instance comes once the main thread runs. */
	private static class Running {
		final ComponentName name;
		Service service;
		IBinder binder;
		boolean started;
		int lastStartId;
		final List<ServiceConnection> clients = new ArrayList<ServiceConnection>();

		Running(ComponentName name) {
			this.name = name;
		}

		Service create() {
			if (service == null) {
				service = (Service) Shadow.newInstanceOf(name.getClassName());
				ServiceController.of(service, new Intent().setComponent(name));
				service.onCreate();
			}
			return service;
		}

		/** Destroys the service once nothing keeps it. */
		void release() {
			if (!started && clients.isEmpty()) {
				RUNNING.remove(name);
				if (service != null) {
					service.onDestroy();
				}
			}
		}
	}

	/** A new process runs none of the last one's services. */
	static void newProcess() {
		RUNNING.clear();
	}

	private static Running running(ComponentName name) {
		Running running = RUNNING.get(name);
		if (running == null) {
			running = new Running(name);
			RUNNING.put(name, running);
		}
		return running;
	}

	private static void onMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Implementation
	protected ComponentName startService(final Intent intent) {
		onMainThread(new Runnable() {
			public void run() {
				Running running = running(intent.getComponent());
				running.started = true;
				running.create().onStartCommand(intent, 0, ++running.lastStartId);
			}
		});
		return intent.getComponent();
	}

	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection client, int flags) {
		final Running running = running(intent.getComponent());
		running.clients.add(client);
		onMainThread(new Runnable() {
			public void run() {
				// a client that unbound before this ran is not connected
				if (running.clients.contains(client)) {
					if (running.binder == null) {
						running.binder = running.create().onBind(intent);
					}
					client.onServiceConnected(running.name, running.binder);
				}
			}
		});
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection client) {
		for (Running running : RUNNING.values()) {
			if (running.clients.remove(client)) {
				if (running.clients.isEmpty() && running.binder != null) {
					running.service.onUnbind(new Intent().setComponent(running.name));
					running.binder = null;
				}
				running.release();
				return;
			}
		}
		throw new IllegalArgumentException("Service not registered: " + client);
	}

	/** stopSelf of a started service, as Android takes it: a start id older than the last is ignored. */
	@Implements(Service.class)
	public static class Self extends ShadowService {
		@RealObject
		private Service service;

		@Implementation
		protected void stopSelf() {
			stopSelf(-1);
		}

		@Implementation
		protected void stopSelf(final int startId) {
			onMainThread(new Runnable() {
				public void run() {
					for (Running running : RUNNING.values()) {
						if (running.service == service && (startId < 0 || startId == running.lastStartId)) {
							running.started = false;
							running.release();
							return;
						}
					}
				}
			});
		}
	}

	/** The same for an IntentService, which stops itself after each intent. */
	@Implements(IntentService.class)
	public static class IntentSelf extends Self {
	}
}
