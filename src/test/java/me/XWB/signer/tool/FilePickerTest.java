/*
 * Drives the screen's file buttons under Robolectric. Each click starts a picker for a result, the
 * test answers it with a URI, and then it checks the field that the answer fills. Open buttons
 * wrap ACTION_GET_CONTENT in a chooser, and save buttons send ACTION_CREATE_DOCUMENT with a
 * suggested title. A content URI is copied into the cache dir under its display name, and a
 * cancelled pick leaves the field as it was.
 */
package me.XWB.signer.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class FilePickerTest extends ScreenTest {

    /** Clicks the button and answers the picker that it started. */
    Intent pick(int button, int resultCode, Uri uri) {
        activity.findViewById(button).performClick();
        // receiveResult finds the request code by matching the started intent, so that same intent
        // is passed back. The reply carries the URI as its data even when the result is cancelled.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent().setData(uri));
        return started.intent;
    }

    @Test
    public void browseButtonsFillTheFieldThatAsked() {
        // Each row pairs a browse button with the field it fills. The field id also names the
        // file, so each path is different, for example "/sdcard/Download/" followed by the id's
        // number.
        int[][] openers = {{R.id.btnSelectInputApk, R.id.etInputApk}, {R.id.btnSelectKeystore, R.id.etKeystore},
                {R.id.btnSelectVerifyApk, R.id.etVerifyApk}};
        for (int[] opener : openers) {
            String path = "/sdcard/Download/" + opener[1];
            Intent chooser = pick(opener[0], Activity.RESULT_OK, Uri.fromFile(new File(path)));
            // The started intent is a chooser, so the ACTION_GET_CONTENT request is read from its
            // EXTRA_INTENT.
            assertEquals(Intent.ACTION_GET_CONTENT,
                    chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            assertEquals(path, text(opener[1]));
        }
        // Save rows add the suggested file name, which must come back as EXTRA_TITLE. The row
        // mixes ints and a String, hence the casts below.
        Object[][] savers = {{R.id.btnSelectOutputApk, R.id.etOutputApk, "signed.apk"},
                {R.id.btnSelectGeneratePath, R.id.etGeneratePath, "mykey.p12"}};
        for (Object[] saver : savers) {
            String path = "/sdcard/Documents/" + saver[2];
            Intent create = pick((int) saver[0], Activity.RESULT_OK, Uri.fromFile(new File(path)));
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
            assertEquals(saver[2], create.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals(path, text((int) saver[1]));
        }
    }

    @Test
    public void contentIsCopiedIntoTheCacheUnderItsName() throws Exception {
        Uri uri = Uri.parse("content://downloads/document/42");
        // The content URI serves three bytes, and its one-row cursor gives DISPLAY_NAME "app.apk",
        // which the screen uses as the cache file's name.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"app.apk"}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);

        pick(R.id.btnSelectInputApk, Activity.RESULT_OK, uri);
        File copy = new File(activity.getCacheDir(), "app.apk");
        assertEquals(copy.getAbsolutePath(), text(R.id.etInputApk));
        // A length of 3 shows the whole stream was copied, not only opened.
        assertEquals(3, Files.readAllBytes(copy.toPath()).length);
    }

    @Test
    public void cancelledPickChangesNothing() {
        type(R.id.etKeystore, "/sdcard/old.p12");
        // The URI differs from the typed path, so any write to the field would show.
        pick(R.id.btnSelectKeystore, Activity.RESULT_CANCELED, Uri.fromFile(new File("/sdcard/new.p12")));
        assertEquals("/sdcard/old.p12", text(R.id.etKeystore));
    }
}
