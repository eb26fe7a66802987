/*
 * Launches the app's launcher activity under Robolectric with the local channel-check server
 * already running. It waits until the game WebView is visible, then prints the application and
 * activity classes, the background drawable's name and the last loaded URL. waitFor is also used
 * by the other test classes as their shared polling helper.
 */
package com.oblarex.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.oblarex.channel.GameWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import gameserver.ChannelCheckServer;

/**
 * The app's start: Robolectric hosts it as Android would (mvn test -Dtest=GameStart). The system
 * property hms.playerId chooses the player that the HMS stand-in signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each draining the main looper and then sleeping 10 ms, so callbacks
        // that background HTTP work posts to the main thread get run. A condition that turns true
        // after about 35 ms ends the loop in roughly four rounds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when the condition is still false after the last round, instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void start() throws Exception {
        // Must run before the app's first HTTPS call, so that the proxy and trust store properties
        // it sets are in place.
        ChannelCheckServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent names the activity class, so the test needs no compile-time
        // reference to it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GameWebView webView = activity.findViewById(R.id.web_view);
        waitFor(() -> webView.getVisibility() == View.VISIBLE);

        // getCreatedFromResId recovers which drawable resource built the background, and its entry
        // name is printed below.
        int background = shadowOf(activity.findViewById(R.id.game_bg).getBackground()).getCreatedFromResId();
        System.out.println("Application: " + app.getClass().getName() + ", activity: " + activity.getClass().getName());
        System.out.println("Background: " + app.getResources().getResourceEntryName(background));
        System.out.println("Web view shows: " + (webView.getVisibility() == View.VISIBLE));
        System.out.println("Game loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
