/*
 * Runs the app under Robolectric by resolving the launcher activity from the package's launch
 * intent and starting it. It prints the title and class, then one line per app-defined control in
 * depth-first view order. Each line gives the resource entry name and class, plus text and hint
 * for text views, or the selection and item count for spinners.
 */
package me.XWB.signer.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start under Robolectric, its host here (README): launches the manifest's launcher
 * activity and prints its screen, one control a line.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name comes from the launch intent's component and is loaded and
        // checked as an Activity subclass.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(activity.getTitle() + " (" + launcher.getName() + ")");
        // Starting at the content view leaves out the window's own decoration views.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Only ids whose top byte is 0x7f, the app's own resources, are printed; 0x7f0a0012 >>> 24
        // gives 0x7f. NO_ID (-1) and framework ids are skipped.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String line = view.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getSimpleName();
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // The hint is added only when one is set.
                line += " [" + text.getText() + "]" + (text.getHint() != null ? " hint: " + text.getHint() : "");
            } else if (view instanceof Spinner) {
                line += " [" + ((Spinner) view).getSelectedItem() + "] of " + ((Spinner) view).getCount();
            }
            System.out.println(line);
        }
        // Children are visited whether or not their parent was printed, so unnamed containers
        // still expose their controls.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
