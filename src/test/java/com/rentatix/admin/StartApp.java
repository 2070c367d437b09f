/*
 * Launches MainActivity from the package's launch intent through create, start and resume only,
 * then prints the launched component, each channel with its handler's class, whether the plugin
 * registrant ran and the calls made to Dart so far. It asserts nothing, so it fails only if the
 * launch throws.
 */
package com.rentatix.admin;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EngineMessenger;

/**
 * Starts the app in its host (Robolectric plays Android, the engine stand-in plays Flutter) and
 * prints what it registered. Run: mvn -o -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch)
                .create().start().resume().get();
        EngineMessenger messenger = (EngineMessenger) main.binding.executor.messenger;
        System.out.println("Started " + launch.getComponent().flattenToShortString());
        System.out.println("Channels with handlers:");
        // Channels print in the handlers map's iteration order, which MainActivityTest checks
        // matches registration order.
        messenger.handlers.forEach((channel, handler) ->
                System.out.println("  " + channel + " -> " + handler.getClass().getSimpleName()));
        System.out.println("Plugin registrant ran: " + main.binding.pluginsRegistered);
        System.out.println("Invoked on Dart: " + messenger.invoked);
    }
}
