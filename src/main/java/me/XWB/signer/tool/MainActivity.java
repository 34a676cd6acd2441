/*
 * Drives three tasks from one screen: signing an APK, generating a keystore, and checking an APK's
 * V1 signature. Each "select" button stores a tag in currentFilePickerTag or currentSavePickerTag
 * and then launches a system picker. The matching launcher callback turns the returned Uri into a
 * path with FileUtils and writes it into the field the tag names. Each action button reads and
 * checks its fields, disables itself, shows progressBar and runs the helper call on a new Thread.
 * The outcome is then posted back with runOnUiThread. Signing and generation share tvStatus, and
 * all three tasks share progressBar.
 */
package me.XWB.signer.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    // 签名控件
    private EditText etInputApk, etOutputApk, etKeystore, etStorePass, etAlias, etKeyPass;
    private CheckBox cbV1, cbV2, cbV3, cbV4;
    private Button btnSign, btnSelectInputApk, btnSelectOutputApk, btnSelectKeystore;
    private ProgressBar progressBar;
    private TextView tvStatus;

    // 生成控件
    private EditText etGeneratePath, etGenStorePass, etGenKeyPass, etGenAlias, etGenValidity;
    private Spinner spinnerKeystoreType, spinnerAlgorithm, spinnerKeySize;
    private EditText etGenCn, etGenOu, etGenO, etGenL, etGenSt, etGenC;
    private Button btnGenerateKeystore, btnSelectGeneratePath;

    // V1校验控件
    private EditText etVerifyApk;
    private Button btnSelectVerifyApk, btnVerify;
    private TextView tvVerifyResult;

    /**
     * Routing key for filePickerLauncher. openFilePicker sets it to "inputApk", "keystore" or
     * "verifyApk" before launching, and the callback clears it on every exit path. Null means no
     * open-file pick is pending; a path arriving with any other tag is dropped.
     */
    private String currentFilePickerTag = null; 
    /**
     * Same role for saveFileLauncher, holding "outputApk" or "genKeystore" while a save-location
     * pick is pending.
     */
    private String currentSavePickerTag = null; 

    // 选择文件Launcher
    private final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled picker or a result without data leaves every text field unchanged;
                // only the tag is cleared at the end.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    // The tag has to be cleared here because the early return skips the reset at
                    // the end of the callback.
                    if (uri == null) { currentFilePickerTag = null; return; }
                    // The signing and generation code below takes plain file paths, so the content
                    // Uri is converted first. A null result means no usable path, and the user is
                    // told so.
                    String realPath = FileUtils.getPathFromUri(this, uri);
                    if (realPath == null) {
                        Toast.makeText(this, "无法获取文件路径", Toast.LENGTH_SHORT).show();
                        currentFilePickerTag = null;
                        return;
                    }
                    // The tag written by openFilePicker decides which field receives the path.
                    if ("inputApk".equals(currentFilePickerTag)) {
                        etInputApk.setText(realPath);
                    } else if ("keystore".equals(currentFilePickerTag)) {
                        etKeystore.setText(realPath);
                    } else if ("verifyApk".equals(currentFilePickerTag)) {
                         etVerifyApk.setText(realPath);
                    }
                }
                // Clearing the tag stops a later result from being routed to an earlier target.
                currentFilePickerTag = null;
            }
    );

    // 保存路径Launcher
    private final ActivityResultLauncher<Intent> saveFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Mirrors filePickerLauncher, but for ACTION_CREATE_DOCUMENT results from
                // openSavePicker.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri == null) { currentSavePickerTag = null; return; }
                    String realPath = FileUtils.getPathFromUri(this, uri);
                    if (realPath == null) {
                        Toast.makeText(this, "获取路径失败", Toast.LENGTH_SHORT).show();
                        currentSavePickerTag = null;
                        return;
                    }
                    // "outputApk" fills the signed-APK destination and "genKeystore" fills the
                    // keystore destination; any other tag drops the path.
                    if ("outputApk".equals(currentSavePickerTag)) {
                        etOutputApk.setText(realPath);
                    } else if ("genKeystore".equals(currentSavePickerTag)) {
                        etGeneratePath.setText(realPath);
                    }
                }
                currentSavePickerTag = null;
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, otherwise they return
        // null.
        setContentView(R.layout.activity_main);

        // 绑定所有控件
        etInputApk = findViewById(R.id.etInputApk);
        etOutputApk = findViewById(R.id.etOutputApk);
        etKeystore = findViewById(R.id.etKeystore);
        etStorePass = findViewById(R.id.etStorePass);
        etAlias = findViewById(R.id.etAlias);
        etKeyPass = findViewById(R.id.etKeyPass);
        cbV1 = findViewById(R.id.cbV1);
        cbV2 = findViewById(R.id.cbV2);
        cbV3 = findViewById(R.id.cbV3);
        cbV4 = findViewById(R.id.cbV4);
        btnSign = findViewById(R.id.btnSign);
        btnSelectInputApk = findViewById(R.id.btnSelectInputApk);
        btnSelectOutputApk = findViewById(R.id.btnSelectOutputApk);
        btnSelectKeystore = findViewById(R.id.btnSelectKeystore);
        progressBar = findViewById(R.id.progressBar);
        tvStatus = findViewById(R.id.tvStatus);

        etGeneratePath = findViewById(R.id.etGeneratePath);
        etGenStorePass = findViewById(R.id.etGenStorePass);
        etGenKeyPass = findViewById(R.id.etGenKeyPass);
        etGenAlias = findViewById(R.id.etGenAlias);
        spinnerKeystoreType = findViewById(R.id.spinnerKeystoreType);
        spinnerAlgorithm = findViewById(R.id.spinnerAlgorithm);
        spinnerKeySize = findViewById(R.id.spinnerKeySize);
        etGenValidity = findViewById(R.id.etGenValidity);
        etGenCn = findViewById(R.id.etGenCn);
        etGenOu = findViewById(R.id.etGenOu);
        etGenO = findViewById(R.id.etGenO);
        etGenL = findViewById(R.id.etGenL);
        etGenSt = findViewById(R.id.etGenSt);
        etGenC = findViewById(R.id.etGenC);
        btnGenerateKeystore = findViewById(R.id.btnGenerateKeystore);
        btnSelectGeneratePath = findViewById(R.id.btnSelectGeneratePath);
        
        // V1校验控件
        etVerifyApk = findViewById(R.id.etVerifyApk);
        btnSelectVerifyApk = findViewById(R.id.btnSelectVerifyApk);
        btnVerify = findViewById(R.id.btnVerify);
        tvVerifyResult = findViewById(R.id.tvVerifyResult);


        // 全文件权限提示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later the dialog appears whenever all-files access is not granted.
            // It cannot be dismissed without pressing its button, which only opens the system
            // settings screen. The result is not re-checked, and onCreate carries on either way.
            if (!Environment.isExternalStorageManager()) {
                new AlertDialog.Builder(this)
                        .setTitle("权限提示")
                        .setMessage("需要开启【所有文件访问权限】，用于读写APK、密钥文件")
                        .setPositiveButton("去设置", (dialog, which) -> startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)))
                        .setCancelable(false)
                        .show();
            }
        }

        // 选择按钮回调
        btnSelectInputApk.setOnClickListener(v -> openFilePicker("inputApk"));
        // All three open-file buttons share one launcher; only the tag tells their results apart.
        btnSelectKeystore.setOnClickListener(v -> openFilePicker("keystore"));
        btnSelectVerifyApk.setOnClickListener(v -> openFilePicker("verifyApk"));

        // The second argument is only the suggested file name shown in the save dialog; the user
        // may change it.
        btnSelectOutputApk.setOnClickListener(v -> openSavePicker("outputApk", "signed.apk"));
        btnSelectGeneratePath.setOnClickListener(v -> openSavePicker("genKeystore", "mykey.p12"));

        // 签名按钮
        btnSign.setOnClickListener(v -> {
            // Paths and alias are trimmed, but passwords are taken verbatim, so leading or
            // trailing spaces count as part of the password.
            String inputPath = etInputApk.getText().toString().trim();
            String outputPath = etOutputApk.getText().toString().trim();
            String keystorePath = etKeystore.getText().toString().trim();
            String storePass = etStorePass.getText().toString();
            String alias = etAlias.getText().toString().trim();
            String keyPass = etKeyPass.getText().toString();
            boolean v1 = cbV1.isChecked();
            boolean v2 = cbV2.isChecked();
            boolean v3 = cbV3.isChecked();
            boolean v4 = cbV4.isChecked();

            // Every one of the six signing fields is required; an empty password is rejected like
            // an empty path.
            if (inputPath.isEmpty() || outputPath.isEmpty() || keystorePath.isEmpty() ||
                    storePass.isEmpty() || alias.isEmpty() || keyPass.isEmpty()) {
                Toast.makeText(this, "请完整填写签名参数", Toast.LENGTH_SHORT).show();
                return;
            }
            // At least one scheme box must be ticked, for example V2 alone is accepted. With all
            // four unticked the request never reaches the helper.
            if (!v1 && !v2 && !v3 && !v4) {
                Toast.makeText(this, "至少勾选一种签名方案", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "开始签名，若闪退是apksigner内部错误", Toast.LENGTH_LONG).show();
            // The button stays disabled until the worker posts back, so a second tap cannot start
            // a parallel signing thread.
            progressBar.setVisibility(View.VISIBLE);
            btnSign.setEnabled(false);
            tvStatus.setText("正在签名...");
            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));

            // Signing runs off the main thread. The one-element arrays let the worker lambda fill
            // in values that the inner UI lambda reads, because captured locals must be
            // effectively final.
            new Thread(() -> {
                final String[] msg = new String[1];
                final boolean[] isSuccess = new boolean[1];
                try {
                    // The activity is passed as the Context, and each path string is wrapped in a
                    // File here.
                    ApkSignerHelper.signApk(this, new File(inputPath), new File(outputPath),
                            new File(keystorePath), storePass, alias, keyPass, v1, v2, v3, v4);
                    isSuccess[0] = true;
                    msg[0] = "✅签名成功！输出：" + outputPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess[0] = false;
                    // String concatenation turns a null exception message into the text "null", so
                    // a message-less failure shows "❌签名失败：null".
                    msg[0] = "❌签名失败：" + e.getMessage();
                }
                
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    btnSign.setEnabled(true);
                    // Progress, button and status text are restored before the lifecycle check, so
                    // they update even when no dialog will be shown.
                    tvStatus.setText(msg[0]);
                    // A screen closed or recreated meanwhile has no window left for a dialog.
                    if (isFinishing() || isDestroyed()) return;
                    // The flag set in the worker picks the status colour and the dialog title;
                    // both dialogs show the same text as tvStatus.
                    if (isSuccess[0]) {
                        tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                        new AlertDialog.Builder(this)
                                .setTitle("完成")
                                .setMessage(msg[0])
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        new AlertDialog.Builder(this)
                                .setTitle("失败")
                                .setMessage(msg[0])
                                .setPositiveButton("确定", null)
                                .show();
                    }
                });
            }).start();
        });

        // 生成密钥库按钮
        btnGenerateKeystore.setOnClickListener(v -> {
            String genPath = etGeneratePath.getText().toString().trim();
            String storePass = etGenStorePass.getText().toString();
            String keyPass = etGenKeyPass.getText().toString();
            String alias = etGenAlias.getText().toString().trim();
            // Keystore type and algorithm are passed on exactly as the spinner items read.
            String keystoreType = spinnerKeystoreType.getSelectedItem().toString();
            String signAlgo = spinnerAlgorithm.getSelectedItem().toString();
            int keySize, validity;
            try {
                // Both numbers are parsed in one try, so either failing gives the same toast. For
                // example "3650" gives validity 3650, while "" or "10y" throws
                // NumberFormatException and nothing is started.
                keySize = Integer.parseInt(spinnerKeySize.getSelectedItem().toString());
                validity = Integer.parseInt(etGenValidity.getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入合法数字", Toast.LENGTH_SHORT).show();
                return;
            }
            String cn = etGenCn.getText().toString().trim();
            String ou = etGenOu.getText().toString().trim();
            String o = etGenO.getText().toString().trim();
            String l = etGenL.getText().toString().trim();
            String st = etGenSt.getText().toString().trim();
            String c = etGenC.getText().toString().trim();

            // Only path, passwords, alias and common name are required; the other five name parts
            // may be empty strings.
            if (genPath.isEmpty() || storePass.isEmpty() || keyPass.isEmpty()
                    || alias.isEmpty() || cn.isEmpty()) {
                Toast.makeText(this, "请填写完整证书信息", Toast.LENGTH_SHORT).show();
                return;
            }
            // Parsing accepts "0" and "-5", so the range is checked separately here.
            if (validity <= 0) { Toast.makeText(this, "有效期必须大于0", Toast.LENGTH_SHORT).show(); return; }

            // The chosen file must sit directly inside the generator's save directory. With that
            // directory as D, "D/mykey.p12" passes but "D/sub/mykey.p12" fails. A bare "mykey.p12"
            // has a null parent and also fails.
            File allowDir = KeyStoreGenerator.getSaveDirectory();
            File selectedFile = new File(genPath);
            File parent = selectedFile.getParentFile();
            // The check compares the absolute path strings for exact equality; no canonical form
            // is taken.
            if (parent == null || !parent.getAbsolutePath().equals(allowDir.getAbsolutePath())) {
                Toast.makeText(this, "密钥只能保存到：" + allowDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
                return;
            }

            progressBar.setVisibility(View.VISIBLE);
            btnGenerateKeystore.setEnabled(false);
            tvStatus.setText("正在生成密钥库...");
            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));

            // Same worker and post-back pattern as signing, with this task's own button re-enabled
            // afterwards.
            new Thread(() -> {
                final String[] msg = new String[1];
                final boolean[] isSuccess = new boolean[1];
                try {
                    // All fourteen values read above are passed in one call, with the name parts
                    // in CN, OU, O, L, ST, C order.
                    KeyStoreGenerator.generateKeyStore(genPath, storePass, keyPass, alias,
                            keystoreType, signAlgo, keySize, validity, cn, ou, o, l, st, c);
                    isSuccess[0] = true;
                    msg[0] = "✅密钥库生成成功：" + genPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess[0] = false;
                    msg[0] = "❌生成失败：" + e.getMessage();
                }
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    btnGenerateKeystore.setEnabled(true);
                    tvStatus.setText(msg[0]);
                    // A screen closed or recreated meanwhile has no window left for a dialog.
                    if (isFinishing() || isDestroyed()) return;
                    if (isSuccess[0]) {
                        tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                        new AlertDialog.Builder(this)
                                .setTitle("完成")
                                .setMessage(msg[0])
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        new AlertDialog.Builder(this)
                                .setTitle("失败")
                                .setMessage(msg[0])
                                .setPositiveButton("确定", null)
                                .show();
                    }
                });
            }).start();
        });
        
        // --- V1签名校验逻辑 ---
        btnVerify.setOnClickListener(v -> {
            String apkPath = etVerifyApk.getText().toString().trim();
            // Only emptiness is checked; whether the file exists is left to the verifier.
            if (apkPath.isEmpty()) {
                Toast.makeText(this, "请选择待校验APK", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The File is built on the UI thread so the worker captures a ready object rather than
            // the text field.
            File verifyApk = new File(apkPath);
            
            // The shared progressBar is used, but status goes to tvVerifyResult, so tvStatus keeps
            // its last sign or generate message.
            progressBar.setVisibility(View.VISIBLE);
            btnVerify.setEnabled(false);
            tvVerifyResult.setText("正在校验...");
            
            new Thread(() -> {
                final String[] result = new String[1];
                try {
                    // Whatever the verifier returns is shown through its toString, and a thrown
                    // exception becomes a "校验异常：" line instead.
                    result[0] = ApkSignatureVerifier.verifyV1Only(verifyApk).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    result[0] = "校验异常：" + e.getMessage();
                }
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    btnVerify.setEnabled(true);
                    // Only text is set here and no dialog is shown, so no finishing check is
                    // needed.
                    tvVerifyResult.setText(result[0]);
                });
            }).start();
        });
        
    }

    // 打开文件选择器
    private void openFilePicker(String tag) {
        // The tag must be stored before launch, because the callback reads it to pick the target
        // field.
        currentFilePickerTag = tag;
        // Any MIME type is allowed, and CATEGORY_OPENABLE limits results to content that can be
        // opened as a stream. The chooser wrapper lets the user pick which app to browse with.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerLauncher.launch(Intent.createChooser(intent, "选择文件"));
    }

    // 打开保存路径选择
    private void openSavePicker(String tag, String defaultName) {
        currentSavePickerTag = tag;
        // ACTION_CREATE_DOCUMENT asks the user for a new file location. EXTRA_TITLE pre-fills the
        // name, for example "mykey.p12" for keystore generation.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, defaultName);
        // The result is handled by saveFileLauncher, which routes it by currentSavePickerTag.
        saveFileLauncher.launch(intent);
    }
}
