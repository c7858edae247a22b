/*
 * Stands in for the system's service handling during tests. create resolves an intent to a Service
 * class, builds one instance per class on first use and calls onCreate. start and bind then post
 * onStartCommand, or onBind plus onServiceConnected, to the main looper, so nothing runs until a
 * test idles it. The maps of instances, binders and last start ids belong to the current
 * Robolectric application, and reset clears them when it changes. idle and until drive the loopers
 * and destroy services that stopped themselves, and media registers playable sources with
 * ShadowMediaPlayer.
 */
package com.mivorio.dev86290.app246546;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the system's part in runs and tests: creates the service that an intent names in the manifest (one
 * instance per class, as Android keeps it), delivers started intents and hands binders to bindService callers
 * through the main looper, and gives Robolectric's MediaPlayer its media.
 */
public final class Host {
    private static Application application;
    /**
     * One instance per Service class; an entry is removed only when stopIfStopped destroys it.
     */
    private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * onBind's result per class, kept so later binds get the same binder; a class present here is
     * never destroyed by stopIfStopped.
     */
    private static final Map<Class<?>, IBinder> binders = new HashMap<Class<?>, IBinder>();
    private static final Map<Class<?>, Integer> lastStartIds = new HashMap<Class<?>, Integer>();
    /**
     * Shared by all service classes and not cleared by reset, so start ids keep rising across
     * services.
     */
    private static int startId;

    private Host() {
    }

    /** The running instance of a service class, or null before anything started or bound it. */
    public static <T extends Service> T service(Class<T> type) {
        // reset runs first, so under a new application the maps are empty and this returns null
        // instead of another test's instance.
        reset();
        return type.cast(services.get(type));
    }

    static void start(final Intent intent) {
        final Service service = create(intent);
        if (service != null) {
            post(new Runnable() {
                public void run() {
                    // Example: two starts of one class give ids 1 and 2 and record 2, so
                    // afterwards only stopSelf(2) or stopSelf() can destroy it.
                    lastStartIds.put(service.getClass(), ++startId);
                    service.onStartCommand(intent, 0, startId);
                    stopIfStopped(service);
                }
            });
        }
    }

    static boolean bind(final Intent intent, final ServiceConnection conn) {
        final Service service = create(intent);
        if (service == null) {
            return false;
        }
        post(new Runnable() {
            public void run() {
                // onBind runs only on the first bind of a class; the ComponentName below uses the
                // service itself as the Context.
                IBinder binder = binders.get(service.getClass());
                if (binder == null) {
                    binder = service.onBind(intent);
                    binders.put(service.getClass(), binder);
                }
                conn.onServiceConnected(new ComponentName(service, service.getClass()), binder);
            }
        });
        return true;
    }

    private static Service create(Intent intent) {
        // Without this, an instance created under an earlier test's application would be reused.
        reset();
        Application app = RuntimeEnvironment.getApplication();
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            // An implicit intent is matched against the manifest; with no match this returns null,
            // so start does nothing and bind returns false.
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            name = info.serviceInfo.name;
        }
        try {
            // A class that is not a Service makes asSubclass throw ClassCastException, which is
            // not caught here; only a missing class gives null.
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            Service service = services.get(type);
            if (service == null) {
                // attached and created here without the controller's create(), which idles the main looper: on a
                // device nothing else runs inside startService or bindService
                service = Robolectric.buildService(type, intent).get();
                services.put(type, service);
                service.onCreate();
            }
            return service;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void reset() {
        // A reference comparison, so each test's fresh Robolectric application empties all three
        // maps.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            services.clear();
            binders.clear();
            lastStartIds.clear();
        }
    }

    private static boolean stopIfStopped(Service s) {
        ShadowService shadow = shadowOf(s);
        // Destroys the service only when all of these hold: it is the registered instance,
        // stopSelf was called, no binder exists, and stopSelf had no id (0) or the last start id.
        // For example, starts 3 and 4 followed by stopSelf(3) keep the service.
        if (services.get(s.getClass()) == s && shadow.isStoppedBySelf() && !binders.containsKey(s.getClass())
                && (shadow.getStopSelfId() == 0
                || Integer.valueOf(shadow.getStopSelfId()).equals(lastStartIds.get(s.getClass())))) {
            services.remove(s.getClass());
            s.onDestroy();
            return true;
        }
        return false;
    }

    private static void post(Runnable r) {
        // Runs only when the main looper is idled, by idle or by the test.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Runs the main looper and the IntentServices' threads until nothing is left to do; destroys an unbound
     * service that stopped itself (stopSelf(), or stopSelf(id) with its last start id), as Android does.
     */
    public static void idle() {
        // Ends after three passes in a row find no work; any busy pass sets the count back to 0,
        // and the 5 ms sleep gives other threads time to queue work.
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            // Copied to an array because stopIfStopped removes entries during the loop.
            for (Service s : services.values().toArray(new Service[0])) {
                if (stopIfStopped(s)) {
                    continue;
                }
                if (s instanceof IntentService) {
                    // The IntentService's worker looper, read from its field; its pending state is
                    // taken before idling so queued work counts as busy.
                    Looper looper = ReflectionHelpers.getField(s, "mServiceLooper");
                    busy |= !shadowOf(looper).isIdle();
                    shadowOf(looper).idle();
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            sleep(5);
        }
    }

    /** Idles until the condition holds, at most ten seconds; returns whether it held. */
    public static boolean until(Callable<Boolean> condition) {
        // A ten-second deadline on the wall clock; the condition is checked before every idle, so
        // one already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                idle();
                sleep(20);
            }
            return true;
        } catch (Exception e) {
            // Any exception from the condition, checked or not, reaches the test wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /** The device's part for playback: lets MediaPlayer open this path or URL, with this duration. */
    public static void media(String pathOrUrl, int durationMs) {
        // The 0 is MediaInfo's preparation delay, so the source is registered with none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pathOrUrl),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which sleep cleared, so callers can still see it; the
            // loops go on.
            Thread.currentThread().interrupt();
        }
    }
}
