/*
 * Starts the activity that the manifest's launcher intent names, as Android would, and offers that
 * as launch for AndroidExtrasTest. Its one test runs the licence check in the language given by
 * the language system property. It then prints the title, the dialog message and the button text
 * that the refused check shows.
 */
package com.pelvara.starter.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the app's C++ side under Robolectric, the Android host here: starts the launcher activity
 * of the manifest as Android does, makes the calls made at start and prints what the screen shows.
 * Run by mvn test -Dtest=StartApp -Dlanguage=hu (default en).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    /** Starts the activity that the manifest's launcher intent names. */
    static Activity launch() throws ClassNotFoundException
    {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's MAIN/LAUNCHER entry; without one the intent is null and the
        // next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws if the named class is not an Activity; setup drives create, start and
        // resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception
    {
        Activity activity = launch();
        AndroidExtras.initializeLicenseChecker();
        AndroidExtras.doCheck(System.getProperty("language", "en"));
        // The latest dialog is the one doCheck just showed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Started " + activity.getTitle() + "; the screen shows:");
        System.out.println(shadowOf(dialog).getMessage());
        System.out.println("[" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    }
}
