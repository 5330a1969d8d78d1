/*
 * Runs the app's launcher activity once and prints its visible text, using JUnit only to get the
 * Robolectric environment. main starts StandInServer and sets the dawncloud.base_url property
 * before the activity starts. It then runs the single start test through JUnitCore in the same
 * JVM, prints any failure traces, stops the server and exits with 0 on success or 1 otherwise.
 * start resolves the launcher intent's class and builds the activity through setup, and print
 * walks the decor view tree.
 */
package com.torrilin.dawncloud;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * The README's start command, not a test: starts the stand-in server, then, in the host
 * (Robolectric), the activity that the launcher intent names, and prints what its first screen
 * shows. Arguments: [port] of the server (default 8085).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8085,
                Paths.get("stubs/server/seed.json"), Files.createTempDirectory("dawncloud-uploads"));
        System.setProperty("dawncloud.base_url", server.baseUrl());
        System.out.println("stand-in server: " + server.baseUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Requires the manifest to declare a launcher activity; a class that is not an Activity
        // makes asSubclass throw.
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        System.out.println("screen: " + first.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Hidden views are skipped with their whole subtree. EditText is tested before TextView
     * because it is one, so fields show their hint. Buttons print their label as TextViews, and
     * only ViewGroups are descended.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [field] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
