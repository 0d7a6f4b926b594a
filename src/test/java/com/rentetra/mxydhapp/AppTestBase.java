/*
 * Base for the app's Robolectric tests. It points update checks and HTTP/HTTPS proxies at the
 * local machine and clears FileProvider's cached roots before each test. It also provides helpers
 * to launch the main view, follow started intents, feed URLs to the WebViewClient, read dialogs,
 * and run the main looper. waitFor polls a condition while idling the looper, for work that
 * finishes on background threads.
 */
package com.rentetra.mxydhapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the app as a user does and drives its pages, all on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Set in a static block, so the values are in place before any test class touches the app.
        // Update requests and all proxied HTTP and HTTPS traffic go to the local machine.
        System.setProperty(UpdateMangerNew.UPDATE_URL_PROPERTY, "http://127.0.0.1:9/");
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
    }

    //FileProvider caches roots statically, but each test has its own folders
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected MXYDHApp app() {
        return (MXYDHApp) RuntimeEnvironment.getApplication();
    }

    protected MainActivity startManage() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    protected MainActivity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Builds the activity that the given view last started; it fails if that view started
        // nothing.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    protected boolean page(MainActivity view, String url) {
        return shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, url);
    }

    protected String lastUrl(MainActivity view) {
        return shadowOf(view.webView).getLastLoadedUrl();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static int visibility(Activity view, int id) {
        return view.findViewById(id).getVisibility();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds, idling the main looper before each check, so that Handler
        // messages posted by background threads get handled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
