/*
 * Makes service calls in Robolectric behave as on a device. validateServiceIntent throws
 * IllegalArgumentException for an intent with neither component nor package, and only when the
 * running application targets SDK 21 or later. startService keeps the superclass's handling and
 * its returned name, then has Host create the service and post its start. bindService validates
 * the intent and leaves creation and the connection callback wholly to Host.
 */
package com.mivorio.dev86290.app246546;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's part for every run: a real device refuses implicit service intents only from targetSdk 21 on,
 * and it creates the services that startService and bindService name (see {@link Host}).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceContextShadow extends ShadowContextImpl {

    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            throw new IllegalArgumentException("Service Intent must be explicit: " + service);
        }
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        // Host posts onStartCommand to the main looper, so the service sees the intent only once
        // the test idles that looper.
        Host.start(service);
        return name;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Checked first, so an implicit intent under targetSdk 21 or later throws before Host
        // resolves it.
        validateServiceIntent(service);
        return Host.bind(service, conn);
    }
}
