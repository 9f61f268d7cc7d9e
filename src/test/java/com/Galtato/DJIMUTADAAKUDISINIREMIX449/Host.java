/*
 * Acts as the Android system for the app's services under Robolectric. A static map keeps one
 * Service per class: install resets it and the static singletons between tests, start hands an
 * intent to the matching instance, and pump repeats idle and start until the app asks for no more
 * starts. idle settles three kinds of pending work (the main looper, each IntentService's worker
 * looper and the AsyncTask serial executor), and it repeats because each can queue work on the
 * others. record registers with LocalBroadcastManager, so it must be called after install, which
 * drops the manager instance.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Plays Android's part for the app under Robolectric: it runs the services the app starts (one
 * instance per class, as Android keeps one), binds AudioCacheService, and lets broadcasts,
 * AsyncTask results and IntentService work complete. Shared by the tests and the start command.
 */
final class Host {

    /**
     * Static, so it outlives one test; install clears it at the start of each run.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();

    private Host() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the host for one run: ends the services of an earlier run of this test, forgets them,
     * their broadcast receivers and cache maps, creates AudioCacheService and serves its binder to
     * bindService, and lets MediaPlayer take any source.
     */
    static AudioCacheService install() {
        for (Service service : services.values()) {
            // Only services built for the current application are destroyed; those from an earlier
            // test's application are dropped without onDestroy.
            if (service.getApplication() == app()) service.onDestroy();
        }
        services.clear();
        // The next getInstance builds a fresh manager for this application, with no receivers left
        // from earlier tests.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Without this, maps loaded by an earlier test would still be visible to the new service.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        // Every source is reported with a 1000 ms duration and no preparation delay, so playback
        // never fails on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final AudioCacheService cacheService = service(AudioCacheService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AudioCacheService.class), cacheService.onBind(new Intent()));
        return cacheService;
    }

    /**
     * @return the running instance of the service class, created on first use
     */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(final Class<T> serviceClass) {
        Service service = services.get(serviceClass);
        if (service == null) {
            // create() runs onCreate once; later calls return the same instance.
            service = Robolectric.buildService(serviceClass).create().get();
            services.put(serviceClass, service);
        }
        return (T) service;
    }

    /**
     * Delivers one start intent to its service, as Android does; an IntentService's work then runs
     * on its own worker thread.
     */
    static void start(final Intent intent) {
        try {
            // The intent needs an explicit component; a class that is not a Service makes
            // asSubclass throw ClassCastException.
            final Class<? extends Service> serviceClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Every start is delivered with flags 0 and start id 1.
            service(serviceClass).onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs every service start the app asks for until none is left, waiting each time for the
     * IntentService workers, the AsyncTasks and the main looper (broadcasts and callbacks).
     */
    static void pump() {
        while (true) {
            idle();
            final Intent next = shadowOf(app()).getNextStartedService();
            // Stops once idle has run and the app has asked for no further start.
            if (next == null) return;
            start(next);
        }
    }

    /**
     * Waits until the IntentService workers and AsyncTasks are done and the main looper is idle.
     */
    static void idle() {
        // Three rounds, so work that one kind of queue posts onto another is still run before idle
        // returns.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Service service : new ArrayList<>(services.values())) {
                if (service instanceof IntentService) {
                    // The worker looper is read by reflection from the IntentService's private
                    // field.
                    final Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
                    shadowOf(worker).idle();
                }
            }
            // An empty task on the serial executor runs only after every task queued before it, so
            // waiting for it waits for those tasks.
            final FutureTask<Void> drain = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(drain);
            try {
                drain.get();
            } catch (Exception e) {
                // Any failure or interruption while waiting turns into an unchecked exception,
                // which fails the test.
                throw new IllegalStateException(e);
            }
        }
        // A last pass runs results that the final round posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the local broadcasts of these actions, in the order they are delivered
     */
    static List<Intent> record(final String... actions) {
        final List<Intent> received = new ArrayList<>();
        final IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // An intent matches only if all its categories are in the filter, so adding
        // CATEGORY_DEFAULT lets broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Filled on the main looper as each broadcast arrives, so callers read the list
                // only after pump or idle.
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
