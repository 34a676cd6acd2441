/*
 * End-to-end signing and verifying through the screen. A generated keystore feeds the sign form,
 * clickAndWait lets the background job finish, and the output is checked both by the external
 * apksigner tool and by the screen's own verify report. The tests also cover field checks, the
 * failure dialog, and a job that outlives its activity. Verify reports are checked for missing,
 * unsigned, manifest-only and altered files.
 */
package me.XWB.signer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class SignAndVerifyTest extends ScreenTest {
    /** The build's resource apk: an APK with a binary manifest and no signature. */
    static final File UNSIGNED = new File("target/app.ap_");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PKCS12 keystore from KeyStoreGenerator; BC's PKCS12 keeps the key under the store password. */
    File keystore() throws Exception {
        // A fresh keystore in the temporary folder on each call: SHA256withRSA, 2048 bits, 365
        // days, with CN "Signer Test" and every other name part empty.
        File keystore = new File(tmp.getRoot(), "key.p12");
        KeyStoreGenerator.generateKeyStore(keystore.getPath(), "secret", "secret", "signer", "PKCS12",
                "SHA256withRSA", 2048, 365, "Signer Test", "", "", "", "", "");
        return keystore;
    }

    void fillSigning(String input, File output, File keystore) {
        type(R.id.etInputApk, input);
        type(R.id.etOutputApk, output.getPath());
        type(R.id.etKeystore, keystore.getPath());
        type(R.id.etStorePass, "secret");
        type(R.id.etAlias, "signer");
        type(R.id.etKeyPass, "secret");
    }

    /**
     * Fills the verify field, waits for the job and returns the report text.
     */
    String verify(String path) throws InterruptedException {
        type(R.id.etVerifyApk, path);
        clickAndWait(R.id.btnVerify);
        return text(R.id.tvVerifyResult);
    }

    @Test
    public void signsAnApkThatVerifiesAsV1AndV2Signed() throws Exception {
        // The out directory does not exist yet, so success shows that signing creates it.
        File signed = new File(tmp.getRoot(), "out/signed.apk");
        fillSigning(UNSIGNED.getPath(), signed, keystore());
        ((CheckBox) activity.findViewById(R.id.cbV1)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbV2)).setChecked(true);
        clickAndWait(R.id.btnSign);

        assertEquals("✅签名成功！输出：" + signed.getPath(), text(R.id.tvStatus));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Runs apksigner from the PATH with stderr merged, so the whole output becomes the
        // assertion message. A zero exit code is required.
        Process apksigner = new ProcessBuilder("apksigner", "verify", "-v", signed.getPath()).redirectErrorStream(true).start();
        String verdict = new String(apksigner.getInputStream().readAllBytes());
        assertEquals(verdict, 0, apksigner.waitFor());
        assertTrue(verdict, verdict.contains("(JAR signing): true") && verdict.contains("(APK Signature Scheme v2): true"));

        String report = verify(signed.getPath());
        // The screen's own report must find the V1 signature valid and name the signer.
        assertTrue(report, report.contains("是否存在V1签名：是\nV1签名有效性：✅有效\n主体DN：CN=Signer Test\n"));
    }

    @Test
    public void signingThatEndsAfterTheScreenIsClosedShowsNoDialogThere() throws Exception {
        File signed = new File(tmp.getRoot(), "signed.apk");
        fillSigning(UNSIGNED.getPath(), signed, keystore());
        ((CheckBox) activity.findViewById(R.id.cbV2)).setChecked(true);
        activity.findViewById(R.id.btnSign).performClick();
        // The activity is torn down while the job runs, and waitForJob keeps polling the button
        // until the job re-enables it.
        screen.pause().stop().destroy();
        waitForJob(R.id.btnSign);
        assertTrue(signed.isFile());
        // The file was written but no dialog was created, so the job must skip its dialog once the
        // screen is gone.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signingChecksItsFieldsBeforeStarting() {
        // With every field empty, the field check fires first.
        activity.findViewById(R.id.btnSign).performClick();
        assertEquals("请完整填写签名参数", ShadowToast.getTextOfLatestToast());
        // Any existing file passes as keystore here; no scheme is checked, so the scheme check
        // fires next. Neither check starts a job or sets the status.
        fillSigning(UNSIGNED.getPath(), new File(tmp.getRoot(), "signed.apk"), UNSIGNED);
        activity.findViewById(R.id.btnSign).performClick();
        assertEquals("至少勾选一种签名方案", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnSign).isEnabled());
        assertEquals("", text(R.id.tvStatus));
    }

    @Test
    public void signingFailuresEndInTheFailureDialog() throws Exception {
        // An empty .bks file. The first run fails on the missing input before the keystore
        // matters.
        File bks = tmp.newFile("key.bks");
        ((CheckBox) activity.findViewById(R.id.cbV2)).setChecked(true);
        fillSigning(new File(tmp.getRoot(), "missing.apk").getPath(), new File(tmp.getRoot(), "s.apk"), bks);
        clickAndWait(R.id.btnSign);
        // The status carries the failure text after its prefix, ending with the missing path.
        assertTrue(text(R.id.tvStatus).startsWith("❌签名失败：inputApk not exists: "));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Robolectric runs SDK 35, where BKS keystores are refused.
        type(R.id.etInputApk, UNSIGNED.getPath());
        clickAndWait(R.id.btnSign);
        // With a real input, the run reaches the keystore and fails on its BKS type.
        assertEquals("❌签名失败：Android12及以上系统不支持BKS密钥库，请使用PKCS12(.p12)", text(R.id.tvStatus));
        assertTrue(activity.findViewById(R.id.btnSign).isEnabled());
    }

    @Test
    public void verifyingReportsMissingUnsignedUncertifiedAndChangedApks() throws Exception {
        activity.findViewById(R.id.btnVerify).performClick();
        // An empty path is refused by toast before any job starts.
        assertEquals("请选择待校验APK", ShadowToast.getTextOfLatestToast());

        File missing = new File(tmp.getRoot(), "missing.apk");
        // The message gives the absolute path even though a relative one was typed.
        assertEquals("校验异常：文件不存在：" + missing.getAbsolutePath(), verify(missing.getPath()));

        // The unsigned resource apk has no V1 signature and no signer.
        assertTrue(verify(UNSIGNED.getPath()).contains("是否存在V1签名：否\nV1签名有效性：❌无效\n主体DN：无\n"));

        File manifestOnly = tmp.newFile("manifest-only.jar");
        // A jar holding only an empty manifest counts as V1 present, yet is invalid and has no
        // signer.
        new JarOutputStream(new FileOutputStream(manifestOnly), new Manifest()).close();
        assertTrue(verify(manifestOnly.getPath()).contains("是否存在V1签名：是\nV1签名有效性：❌无效\n主体DN：无\n"));

        File signed = new File(tmp.getRoot(), "signed.apk");
        // Signs directly through the helper, with the first scheme flag true and the rest false.
        ApkSignerHelper.signApk(activity, UNSIGNED, signed, keystore(), "secret", "signer", "secret",
                true, false, false, false);
        File changed = new File(tmp.getRoot(), "changed.apk");
        // Copies every entry, including the signature files, unchanged except that the lowest bit
        // of the layout's last byte is flipped. The fresh ZipEntry objects let sizes and CRCs be
        // recomputed, so only the signed digest no longer matches.
        try (ZipFile in = new ZipFile(signed); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(entry).readAllBytes();
                if (entry.getName().equals("res/layout/activity_main.xml")) data[data.length - 1] ^= 1;
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
        String report = verify(changed.getPath());
        // The altered file still names its signer but must be reported invalid.
        assertTrue(report, report.contains("是否存在V1签名：是\nV1签名有效性：❌无效\n主体DN：CN=Signer Test\n"));
        // The untouched original must carry no failure mark anywhere in its report.
        assertFalse(verify(signed.getPath()).contains("❌"));
    }
}
