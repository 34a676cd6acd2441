/*
 * Launch test that denies all-files access before MainActivity is created. It starts the activity
 * with the package's launch intent and checks that each control exists with the expected type and
 * defaults. It then accepts the prompt dialog and expects the all-files-access settings screen to
 * be started. It builds its own activity instead of using ScreenTest, because the app op must be
 * set before setup.
 */
package me.XWB.signer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithEveryControlAndAsksForAllFilesAccess() {
        // Environment.isExternalStorageManager needs an external storage dir to exist.
        ShadowEnvironment.addExternalDir("storage");
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED for this uid and package makes the app see all-files access as not granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // findViewById returns null for an id the layout lacks, and instanceof is false for null,
        // so each missing control fails the test.
        int[] edits = {R.id.etInputApk, R.id.etOutputApk, R.id.etKeystore, R.id.etStorePass, R.id.etAlias,
                R.id.etKeyPass, R.id.etGeneratePath, R.id.etGenStorePass, R.id.etGenKeyPass, R.id.etGenAlias,
                R.id.etGenValidity, R.id.etGenCn, R.id.etGenOu, R.id.etGenO, R.id.etGenL, R.id.etGenSt,
                R.id.etGenC, R.id.etVerifyApk};
        int[] buttons = {R.id.btnSign, R.id.btnSelectInputApk, R.id.btnSelectOutputApk, R.id.btnSelectKeystore,
                R.id.btnGenerateKeystore, R.id.btnSelectGeneratePath, R.id.btnSelectVerifyApk, R.id.btnVerify};
        for (int id : edits) assertTrue(activity.findViewById(id) instanceof EditText);
        for (int id : buttons) assertTrue(activity.findViewById(id) instanceof Button);
        for (int id : new int[]{R.id.cbV1, R.id.cbV2, R.id.cbV3, R.id.cbV4})
            assertTrue(activity.findViewById(id) instanceof CheckBox);
        assertTrue(activity.findViewById(R.id.progressBar) instanceof ProgressBar);
        assertTrue(activity.findViewById(R.id.tvStatus) instanceof TextView);
        assertTrue(activity.findViewById(R.id.tvVerifyResult) instanceof TextView);
        // The progress bar stays hidden until a job runs.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("PKCS12", ((Spinner) activity.findViewById(R.id.spinnerKeystoreType)).getSelectedItem());
        assertEquals("SHA256withRSA", ((Spinner) activity.findViewById(R.id.spinnerAlgorithm)).getSelectedItem());
        assertEquals("2048", ((Spinner) activity.findViewById(R.id.spinnerKeySize)).getSelectedItem());

        // The latest dialog is the access prompt shown during setup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click is handled through the main looper, which must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
