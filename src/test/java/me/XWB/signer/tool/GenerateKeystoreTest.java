/*
 * Tests the key-generation form and KeyStoreGenerator. Each test fills the form, generates, and
 * reads the PKCS12 file back to check the certificate's subject, self-signature, algorithm, key
 * size and validity. Invalid input must end in a toast, with no file written and the button left
 * enabled. The five-argument overload must produce the default subject.
 */
package me.XWB.signer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.X509Certificate;

public class GenerateKeystoreTest extends ScreenTest {

    /**
     * Opens the file as PKCS12 with the store password and closes the stream before returning. It
     * throws on a wrong password or format.
     */
    static KeyStore load(File file, String storePass) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keyStore.load(in, storePass.toCharArray());
        }
        return keyStore;
    }

    /**
     * Key password equals store password and the alias is "release". The optional name fields are
     * left as the fresh screen has them.
     */
    void fillGenerating(String path, String validity, String cn) {
        type(R.id.etGeneratePath, path);
        type(R.id.etGenStorePass, "storepw");
        type(R.id.etGenKeyPass, "storepw");
        type(R.id.etGenAlias, "release");
        type(R.id.etGenValidity, validity);
        type(R.id.etGenCn, cn);
    }

    @Test
    public void generatesTheChosenKeystoreInTheSaveDirectory() throws Exception {
        File file = new File(KeyStoreGenerator.getSaveDirectory(), "mykey.p12");
        fillGenerating(file.getPath(), "30", "Test Signer");
        type(R.id.etGenOu, "Dev");
        type(R.id.etGenL, "Shenzhen");
        type(R.id.etGenC, "CN");
        ((Spinner) activity.findViewById(R.id.spinnerAlgorithm)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinnerKeySize)).setSelection(1);
        // Generation runs as a job that disables the button, so the test waits until the button is
        // enabled again.
        clickAndWait(R.id.btnGenerateKeystore);

        assertEquals("✅密钥库生成成功：" + file.getPath(), text(R.id.tvStatus));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        X509Certificate cert = (X509Certificate) load(file, "storepw").getCertificate("release");
        // Only the typed name parts appear, so there is no O or ST part in the name.
        assertEquals("C=CN,L=Shenzhen,OU=Dev,CN=Test Signer", cert.getSubjectX500Principal().getName());
        assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
        // verify throws unless the certificate was signed by its own key.
        cert.verify(cert.getPublicKey());
        assertEquals("SHA512WITHRSA", cert.getSigAlgName().toUpperCase());
        // The spinner picks at indexes 2 and 1 are expected to give SHA512withRSA and a 3072-bit
        // modulus.
        assertEquals(3072, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        // 30 days is 43200 minutes, and integer division truncates. The check accepts 43196 to
        // 43200, which leaves up to five minutes between generation and this line.
        long minutesLeft = (cert.getNotAfter().getTime() - System.currentTimeMillis()) / 60_000;
        assertTrue(minutesLeft > 30 * 1440 - 5 && minutesLeft <= 30 * 1440);
    }

    @Test
    public void refusesBadFieldsAndPathsOutsideTheSaveDirectory() throws Exception {
        File saveDir = KeyStoreGenerator.getSaveDirectory();
        File inside = new File(saveDir, "key.p12");
        // The validity "一年" ("one year") is not a number, so parsing it fails.
        fillGenerating(inside.getPath(), "一年", "Test");
        activity.findViewById(R.id.btnGenerateKeystore).performClick();
        assertEquals("请输入合法数字", ShadowToast.getTextOfLatestToast());

        fillGenerating(inside.getPath(), "365", "");
        activity.findViewById(R.id.btnGenerateKeystore).performClick();
        assertEquals("请填写完整证书信息", ShadowToast.getTextOfLatestToast());

        fillGenerating(inside.getPath(), "0", "Test");
        activity.findViewById(R.id.btnGenerateKeystore).performClick();
        assertEquals("有效期必须大于0", ShadowToast.getTextOfLatestToast());

        // A subdirectory of the save directory is refused as well; only files directly in it pass.
        File nested = new File(saveDir, "sub/key.p12");
        fillGenerating(nested.getPath(), "365", "Test");
        activity.findViewById(R.id.btnGenerateKeystore).performClick();
        assertEquals("密钥只能保存到：" + saveDir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        assertFalse(inside.exists() || nested.exists());
        // An enabled button means no job was started by any of the four clicks.
        assertTrue(activity.findViewById(R.id.btnGenerateKeystore).isEnabled());
    }

    @Test
    public void defaultsOverloadMakesAStandardKeystore() throws Exception {
        File file = new File(KeyStoreGenerator.getSaveDirectory(), "default.p12");
        // Type is given in lowercase here.
        KeyStoreGenerator.generateKeyStore(file.getPath(), "storepw", "release", "storepw", "pkcs12");
        KeyStore keyStore = load(file, "storepw");
        assertTrue(keyStore.isKeyEntry("release"));
        X509Certificate cert = (X509Certificate) keyStore.getCertificate("release");
        assertEquals("C=CN,ST=Guangdong,L=Shenzhen,O=MyCompany,OU=Dev,CN=APKSigner",
                cert.getSubjectX500Principal().getName());
        // getSigAlgName's case is not fixed, so both sides are upper-cased.
        assertEquals(KeyStoreGenerator.DEFAULT_SIGN_ALGORITHM.toUpperCase(), cert.getSigAlgName().toUpperCase());
    }
}
