package me.XWB.signer.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** MainActivity started as on a device whose user has granted all-files access (Robolectric allows every app op). */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    ActivityController<MainActivity> screen;
    MainActivity activity;

    @Before
    public void startScreen() {
        // A device always has an external storage dir; Environment.isExternalStorageManager() needs one.
        ShadowEnvironment.addExternalDir("storage");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the button and, if that started a job, waits until the job has given the button back. */
    void clickAndWait(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        waitForJob(id);
    }

    void waitForJob(int id) throws InterruptedException {
        View button = activity.findViewById(id);
        long end = System.currentTimeMillis() + 120_000;
        while (!button.isEnabled()) {
            assertTrue("the job did not finish", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
