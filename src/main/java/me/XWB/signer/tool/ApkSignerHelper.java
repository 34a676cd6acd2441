/*
 * Signs an APK by running ApkSignerTool, which ships as an asset dex. signApk checks its inputs
 * and copies the dex into the cache directory. It loads the class through a DexClassLoader whose
 * optimization directory sits under the code cache. It then builds the tool's argument list from
 * its parameters and calls the static main reflectively.
 */
package me.XWB.signer.tool;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApkSignerHelper {
    private static final String TAG = "ApkSignerHelper";

    private static File copyAssetDex(Context context, String assetDexName) throws Exception {
        File dexFile = new File(context.getCacheDir(), assetDexName);
        // Any earlier copy is deleted and rewritten on every call, so the dex always matches the
        // current asset.
        if (dexFile.exists()) dexFile.delete();
        try (InputStream in = context.getAssets().open(assetDexName); FileOutputStream out = new FileOutputStream(dexFile)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        }
        return dexFile;
    }

    private static File getOptDir(Context context, String optDirName) {
        File baseDir = context.getCodeCacheDir();
        // 创建专属 optDir
        File optDir = new File(baseDir, optDirName);
        // The directory is reused across calls and is only created when missing.
        if (!optDir.exists()) optDir.mkdirs();
        return optDir;
    }

    /**
     * 全参数签名方法。
     */
    public static void signApk(Context context, File inputApk, File outputApk, File keystoreFile, String keystorePass, String keyAlias, String keyPass,
                               boolean v1Enabled, boolean v2Enabled, boolean v3Enabled, boolean v4Enabled
    ) throws Exception {
        if (!inputApk.exists() || !inputApk.isFile()) throw new Exception("inputApk not exists: " + inputApk.getAbsolutePath());
        if (!keystoreFile.exists() || !keystoreFile.isFile()) throw new Exception("keystore file not exists: " + keystoreFile.getAbsolutePath());
        // Missing parent directories of the output are created; an output with no parent is left
        // as is.
        if (outputApk.getParentFile() != null && !outputApk.getParentFile().exists()) outputApk.getParentFile().mkdirs();

        // BKS is detected only from the ".bks" extension, ignoring case; S is Android 12.
        boolean isBKS = keystoreFile.getName().toLowerCase().endsWith(".bks");
        // This check runs before the dex is copied, so a rejected keystore causes no file work.
        if (isBKS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            throw new Exception("Android12及以上系统不支持BKS密钥库，请使用PKCS12(.p12)");

        File dexFile = copyAssetDex(context, "apksig.dex");
        File optDir = getOptDir(context, "opt_apksig");

        // The app's class loader is the parent, so classes it already has resolve there before the
        // dex; no native library path is given.
        ClassLoader loader = new DexClassLoader(dexFile.getAbsolutePath(), optDir.getAbsolutePath(), null, context.getClassLoader());
        Class<?> cls = loader.loadClass("com.android.apksigner.ApkSignerTool");
        Method main = cls.getDeclaredMethod("main", String[].class);

        List<String> args = new ArrayList<>();
        args.add("sign");
        args.add("--ks");
        args.add(keystoreFile.getAbsolutePath());
        // Only a .bks keystore gets the BC provider name; every other keystore goes to the tool
        // without one.
        if (isBKS) {
            args.add("--ks-provider-name");
            args.add("BC");
        }
        args.add("--ks-key-alias");
        args.add(keyAlias);
        args.add("--ks-pass");
        // The pass: prefix gives each password inline in the argument list.
        args.add("pass:" + keystorePass);
        args.add("--key-pass");
        args.add("pass:" + keyPass);
        args.add("--v1-signing-enabled");
        args.add(String.valueOf(v1Enabled));
        args.add("--v2-signing-enabled");
        args.add(String.valueOf(v2Enabled));
        args.add("--v3-signing-enabled");
        args.add(String.valueOf(v3Enabled));
        args.add("--v4-signing-enabled");
        args.add(String.valueOf(v4Enabled));
        args.add("--out");
        args.add(outputApk.getAbsolutePath());
        // The input APK goes last, as the positional argument after all options.
        args.add(inputApk.getAbsolutePath());

        // 日志中隐藏密码
        List<String> logArgs = new ArrayList<>(args);
        // Masks each token whose predecessor in args is a password flag. Without BKS, indices 6
        // and 8 become pass:***, while args itself keeps the real passwords for the call.
        for (int i = 1; i < logArgs.size(); i++) {
            String prev = args.get(i - 1);
            if ("--ks-pass".equals(prev) || "--key-pass".equals(prev)) logArgs.set(i, "pass:***");
        }
        Log.i(TAG, "Start signing, args: " + String.join(" ", logArgs));
        // The cast passes the String array as main's single argument instead of spreading it as
        // varargs. A failure inside the tool arrives as an InvocationTargetException and skips the
        // success log.
        main.invoke(null, (Object) args.toArray(new String[0]));
        Log.i(TAG, "Sign completed successfully");
    }
}
