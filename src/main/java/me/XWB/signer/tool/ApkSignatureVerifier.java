/*
 * Checks an APK's v1 (JAR) signature with a verifying JarFile and reports certificate details in a
 * SignatureInfo. verifyApkSignature opens the archive and treats a manifest as a sign of a v1
 * signature. It then reads the first META-INF .RSA/.DSA/.EC block it finds as an X.509
 * certificate. Finally, verifyAllEntries reads every entry so JarFile checks the digests and
 * signers. Certificate fields stay null whenever the method returns early.
 */
package me.XWB.signer.tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * APK V1签名校验工具类
 */
public class ApkSignatureVerifier {

    /**
     * 封装APK签名校验结果
     */
    public static class SignatureInfo {
        // 是否存在V1签名（存在MANIFEST）
        public boolean hasV1Signature;
        // V1签名是否有效（所有条目摘要与签名者校验通过）
        public boolean v1Valid;

        // 签名证书信息
        public String subjectDN;
        public String issuerDN;
        public String serialNumber;
        public String notBefore;
        public String notAfter;

        @Override
        public String toString() {
            // Missing certificate fields print as 无, so a result from an early return still
            // formats fully.
            return "==== APK V1签名校验结果 ====\n" +
                    "是否存在V1签名：" + (hasV1Signature ? "是" : "否") + "\n" +
                    "V1签名有效性：" + (v1Valid ? "✅有效" : "❌无效") + "\n" +
                    "主体DN：" + (subjectDN != null ? subjectDN : "无") + "\n" +
                    "颁发者DN：" + (issuerDN != null ? issuerDN : "无") + "\n" +
                    "证书序列号：" + (serialNumber != null ? serialNumber : "无") + "\n" +
                    "证书生效时间：" + (notBefore != null ? notBefore : "无") + "\n" +
                    "证书过期时间：" + (notAfter != null ? notAfter : "无") + "\n";
        }
    }

    /**
     * 仅校验APK的V1签名
     * @param apkFile 待校验的APK文件
     * @return 校验结果
     */
    public static SignatureInfo verifyV1Only(File apkFile) throws Exception {
        // Delegates unchanged, so both entry points give the same result.
        return verifyApkSignature(apkFile);
    }

    public static SignatureInfo verifyApkSignature(File apkFile) throws Exception {
        SignatureInfo info = new SignatureInfo();
        if (!apkFile.exists()) {
            throw new IOException("文件不存在：" + apkFile.getAbsolutePath());
        }

        // 以verify=true打开
        JarFile jarFile = new JarFile(apkFile, true);
        try {
            // ---------- 校验V1签名（存在MANIFEST即视为存在V1） ----------
            Manifest manifest = jarFile.getManifest();
            // With no manifest both flags stay false, and the finally block still closes the
            // archive.
            if (manifest == null) {
                info.hasV1Signature = false;
                info.v1Valid = false;
                return info;
            }
            // This is set before the block search, so a manifest with no signature block reports a
            // signature that is present but invalid.
            info.hasV1Signature = true;

            JarEntry certEntry = null;
            Enumeration<JarEntry> entries = jarFile.entries();
            // 查找META-INF/下的.RSA/.DSA/.EC
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only the first match in entry order is used, so with several signers the other
                // certificates are never reported.
                if (name.startsWith("META-INF/") && (
                        name.endsWith(".RSA") ||
                                name.endsWith(".DSA") ||
                                name.endsWith(".EC")
                )) {
                    certEntry = entry;
                    break;
                }
            }

            if (certEntry == null) {
                info.v1Valid = false;
                return info;
            }

            // 读取证书
            InputStream certIs = jarFile.getInputStream(certEntry);
            // The certificate is parsed before verifyAllEntries runs, so a block that can't be
            // parsed throws out of the method instead of setting v1Valid to false.
            X509Certificate cert = readX509Certificate(certIs);
            certIs.close();

            info.v1Valid = verifyAllEntries(jarFile);
            info.subjectDN = cert.getSubjectDN().toString();
            info.issuerDN = cert.getIssuerDN().toString();
            // The serial is written as lowercase hex with no leading zeros; for example, 255
            // becomes ff.
            info.serialNumber = cert.getSerialNumber().toString(16);
            // Dates come from Date.toString, so they follow the device's default time zone.
            info.notBefore = cert.getNotBefore().toString();
            info.notAfter = cert.getNotAfter().toString();

        } finally {
            jarFile.close();
        }
        return info;
    }

    /**
     * 辅助方法：完整读取每个条目以触发JarFile的摘要与签名校验，
     * 并确认META-INF签名文件之外的条目都带有签名者
     */
    private static boolean verifyAllEntries(JarFile jarFile) throws IOException {
        // Returns true only if each non-directory entry reads to the end without a
        // SecurityException and each entry outside META-INF's top level has code signers. An
        // archive holding only directories and top-level META-INF files yields true.
        byte[] buffer = new byte[8192];
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (entry.isDirectory()) continue;
            try (InputStream is = jarFile.getInputStream(entry)) {
                // Code signers are only known once the stream has been read to the end, so each
                // entry must be drained before getCodeSigners is checked.
                while (is.read(buffer) != -1) {
                    // 读取完毕后JarFile才会校验该条目
                }
            } catch (SecurityException e) {
                // JarFile throws SecurityException when an entry's bytes don't match its manifest
                // digest.
                return false;
            }
            String name = entry.getName();
            // Files directly in META-INF, such as META-INF/CERT.RSA, skip the signer check, but
            // META-INF/services/x still needs a signer.
            if (name.startsWith("META-INF/") && name.indexOf('/', "META-INF/".length()) < 0) continue;
            if (entry.getCodeSigners() == null) return false;
        }
        return true;
    }

    /**
     * 辅助方法：从输入流读取X509证书
     */
    private static X509Certificate readX509Certificate(InputStream is) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(is);
    }
}
