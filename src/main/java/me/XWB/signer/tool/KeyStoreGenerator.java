package me.XWB.signer.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class KeyStoreGenerator {
    static {
        // Registers BouncyCastle once; every getInstance call below names "BC" and would fail
        // without it.
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
    }

    public static final String DEFAULT_SIGN_ALGORITHM = "SHA384withRSA";

    /**
     * 获取保存目录：公共文档目录下的 "签名证书"
     */
    public static File getSaveDirectory() {
        File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File saveDir = new File(documentsDir, "签名证书");

        // 确保目录存在
        if (!saveDir.exists()) {
            // A failed mkdirs throws rather than returning a missing directory.
            boolean success = saveDir.mkdirs(); // 创建目录
            if (!success) {
                throw new RuntimeException("目录创建失败：" + saveDir.getAbsolutePath());
            }
        }
        return saveDir;
    }

    /**
     * 默认证书信息：生成默认填充的证书subject
     * @param filePath 密钥库完整保存路径
     * @param storePass 密钥库密码
     * @param alias 密钥别名
     * @param keyPass 密钥密码
     * @param format 密钥库格式：JKS / KEYSTORE / BKS / 其他按PKCS12
     */
    public static void generateKeyStore(String filePath, String storePass, String alias, String keyPass, String format) throws Exception {
        // Defaults are 2048-bit RSA, 365 days and fixed subject fields; the core overload takes
        // keyPass before alias, unlike this one.
        generateKeyStore(filePath, storePass, keyPass, alias, format, DEFAULT_SIGN_ALGORITHM, 2048, 365, "APKSigner", "Dev", "MyCompany", "Shenzhen", "Guangdong", "CN");
    }

    /**
     * 生成密钥库核心方法
     * @param filePath 密钥库完整保存路径
     * @param storePass 密钥库密码
     * @param keyPass 密钥密码
     * @param alias 密钥别名
     * @param format 密钥库格式：JKS / KEYSTORE / BKS / 其他按PKCS12
     * @param signAlgo 签名算法，如 SHA256withRSA / SHA384withRSA / SHA512withRSA
     * @param keySize 密钥位数
     * @param expireDays 证书有效期（天）
     * @param cn Subject CN字段
     * @param ou Subject OU字段
     * @param o Subject O字段
     * @param l Subject L字段
     * @param st Subject ST字段
     * @param c Subject C字段
     */
    public static void generateKeyStore(String filePath, String storePass, String keyPass, String alias, String format, String signAlgo, int keySize, int expireDays, String cn, String ou, String o, String l, String st, String c) throws Exception {
        // ----------------------- 标准化密钥库格式大写 ----------------------------
        String normalizedFormat = format.toUpperCase();
        // format must be non-null; matching ignores case and any unknown value becomes PKCS12.
        String keystoreType = switch (normalizedFormat) {
            case "JKS", "KEYSTORE" -> "JKS"; // 标准JKS格式
            case "BKS" -> "BKS-V1"; // BouncyCastle V1版本
            default -> "PKCS12"; // PKCS12/其他默认
        };

        // ----------------------- 构建证书Subject ----------------------------
        StringBuilder subjectBuilder = new StringBuilder();
        // Null or empty fields are skipped in CN, OU, O, L, ST, C order; "CN=A" with no C leaves
        // "CN=A, ", trimmed below. Values are escaped, so a comma or plus stays inside its field.
        if (cn != null && !cn.isEmpty())
            subjectBuilder.append("CN=").append(IETFUtils.valueToString(new DERUTF8String(cn))).append(", ");
        if (ou != null && !ou.isEmpty())
            subjectBuilder.append("OU=").append(IETFUtils.valueToString(new DERUTF8String(ou))).append(", ");
        if (o != null && !o.isEmpty())
            subjectBuilder.append("O=").append(IETFUtils.valueToString(new DERUTF8String(o))).append(", ");
        if (l != null && !l.isEmpty())
            subjectBuilder.append("L=").append(IETFUtils.valueToString(new DERUTF8String(l))).append(", ");
        if (st != null && !st.isEmpty())
            subjectBuilder.append("ST=").append(IETFUtils.valueToString(new DERUTF8String(st))).append(", ");
        if (c != null && !c.isEmpty())
            subjectBuilder.append("C=").append(IETFUtils.valueToString(new DERUTF8String(c)));

        String subject = subjectBuilder.toString();

        // 去除结尾多余的", "
        if (subject.endsWith(", "))
            subject = subject.substring(0, subject.length() - 2);

        // 兜底：避免空字符串
        if (subject.isEmpty())
            subject = "CN=APKSigner, OU=Dev, O=MyCompany, C=CN";

        // 1. 生成密钥对
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "BC");
        keyGen.initialize(keySize);
        KeyPair keyPair = keyGen.generateKeyPair();

        // 2. 构造自签名证书
        Date notBefore = new Date(System.currentTimeMillis() - 86400000L);
        // notBefore is set one day back so a device clock up to a day behind still accepts the
        // certificate; the long multiply keeps 365 days at 31,536,000,000 ms without int overflow.
        Date notAfter = new Date(System.currentTimeMillis() + expireDays * 86400000L);
        // Non-negative serial of at most 64 bits.
        BigInteger serial = new BigInteger(64, new Random());
        // Issuer equals subject, making the certificate self-signed.
        X500Name issuer = new X500Name(subject);
        X500Name subjectName = new X500Name(subject);

        X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(issuer, serial, notBefore, notAfter, subjectName, keyPair.getPublic());

        // signAlgo must be an RSA scheme to match the key pair.
        JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(signAlgo).setProvider("BC");
        ContentSigner signer = signerBuilder.build(keyPair.getPrivate());

        X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certBuilder.build(signer));

        // 3. 创建密钥库并保存
        KeyStore keyStore = KeyStore.getInstance(keystoreType, "BC");
        // Loading with null creates an empty keystore; setKeyEntry fails on an unloaded one.
        keyStore.load(null, null);
        // The entry holds a one-certificate chain; keyPass protects the key and may differ from
        // storePass.
        keyStore.setKeyEntry(alias, keyPair.getPrivate(), keyPass.toCharArray(), new X509Certificate[]{cert});

        // An existing file at filePath is overwritten.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            keyStore.store(fos, storePass.toCharArray());
        }
    }
}
