package me.XWB.signer.tool;

public final class R {

    private R() {}

    public static final class id {
        private id() {}
        public static final int etInputApk = 0x7f0900ca;
        public static final int btnSelectInputApk = 0x7f090064;
        public static final int etKeystore = 0x7f0900cc;
        public static final int btnSelectKeystore = 0x7f090065;
        public static final int etAlias = 0x7f0900be;
        public static final int etStorePass = 0x7f0900ce;
        public static final int etKeyPass = 0x7f0900cb;
        public static final int spinnerAlgorithm = 0x7f0901b2;
        public static final int cbV1 = 0x7f09006f;
        public static final int cbV2 = 0x7f090070;
        public static final int cbV3 = 0x7f090071;
        public static final int cbV4 = 0x7f090072;
        public static final int etOutputApk = 0x7f0900cd;
        public static final int btnSelectOutputApk = 0x7f090066;
        public static final int btnSign = 0x7f090068;
        public static final int tvStatus = 0x7f0901f8;
        public static final int progressBar = 0x7f09016f;
        public static final int etVerifyApk = 0x7f0900cf;
        public static final int btnSelectVerifyApk = 0x7f090067;
        public static final int btnVerify = 0x7f090069;
        public static final int tvVerifyResult = 0x7f0901f9;
        public static final int etGeneratePath = 0x7f0900c9;
        public static final int btnSelectGeneratePath = 0x7f090063;
        public static final int spinnerKeySize = 0x7f0901b3;
        public static final int spinnerKeystoreType = 0x7f0901b4;
        public static final int etGenAlias = 0x7f0900bf;
        public static final int etGenKeyPass = 0x7f0900c2;
        public static final int etGenStorePass = 0x7f0900c7;
        public static final int etGenValidity = 0x7f0900c8;
        public static final int etGenCn = 0x7f0900c1;
        public static final int etGenOu = 0x7f0900c5;
        public static final int etGenO = 0x7f0900c4;
        public static final int etGenL = 0x7f0900c3;
        public static final int etGenSt = 0x7f0900c6;
        public static final int etGenC = 0x7f0900c0;
        public static final int btnGenerateKeystore = 0x7f090062;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f10001c;
        public static final int label_input_apk = 0x7f10003f;
        public static final int label_keystore = 0x7f100041;
        public static final int label_alias = 0x7f10003d;
        public static final int label_store_pass = 0x7f100044;
        public static final int label_key_pass = 0x7f100040;
        public static final int label_sign_scheme = 0x7f100043;
        public static final int scheme_v1 = 0x7f1000ae;
        public static final int scheme_v2 = 0x7f1000af;
        public static final int scheme_v3 = 0x7f1000b0;
        public static final int scheme_v4 = 0x7f1000b1;
        public static final int label_output_apk = 0x7f100042;
        public static final int btn_sign = 0x7f10002f;
        public static final int hint_input_apk = 0x7f100035;
        public static final int hint_keystore = 0x7f100037;
        public static final int hint_alias = 0x7f100033;
        public static final int hint_store_pass = 0x7f100039;
        public static final int hint_key_pass = 0x7f100036;
        public static final int hint_output_apk = 0x7f100038;
        public static final int btn_browse = 0x7f10002c;
        public static final int title_sign = 0x7f1000be;
        public static final int label_verify_apk = 0x7f100045;
        public static final int btn_verify = 0x7f100030;
        public static final int hint_verify_apk = 0x7f10003a;
        public static final int toast_select_apk = 0x7f1000c4;
        public static final int toast_select_keystore = 0x7f1000c6;
        public static final int toast_enter_alias = 0x7f1000bf;
        public static final int toast_enter_store_pass = 0x7f1000c1;
        public static final int toast_enter_key_pass = 0x7f1000c0;
        public static final int toast_select_scheme = 0x7f1000c8;
        public static final int toast_select_output = 0x7f1000c7;
        public static final int toast_sign_success = 0x7f1000cb;
        public static final int toast_sign_failed = 0x7f1000ca;
        public static final int toast_select_verify_apk = 0x7f1000c9;
        public static final int toast_verify_success = 0x7f1000cd;
        public static final int toast_verify_failed = 0x7f1000cc;
        public static final int status_ready = 0x7f1000ba;
        public static final int status_signing = 0x7f1000bb;
        public static final int status_verify_ready = 0x7f1000bc;
        public static final int status_verifying = 0x7f1000bd;
        public static final int label_generate_keystore = 0x7f10003e;
        public static final int btn_generate = 0x7f10002d;
        public static final int btn_save_to = 0x7f10002e;
        public static final int hint_generate_path = 0x7f100034;
        public static final int toast_select_generate_path = 0x7f1000c5;
        public static final int toast_generate_success = 0x7f1000c3;
        public static final int toast_generate_failed = 0x7f1000c2;
        public static final int status_generating = 0x7f1000b9;
    }

    public static final class array {
        private array() {}
        public static final int algorithm_types = 0x7f030000;
        public static final int key_sizes = 0x7f030001;
        public static final int keystore_types = 0x7f030002;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0c001c;
    }

    public static final class style {
        private style() {}
        public static final int AppTheme = 0x7f110009;
        public static final int AppTheme_NoActionBar = 0x7f11000a;
    }

    public static final class color {
        private color() {}
        public static final int colorPrimary = 0x7f060030;
        public static final int colorPrimaryDark = 0x7f060031;
        public static final int colorAccent = 0x7f06002e;
        public static final int colorSuccess = 0x7f060032;
        public static final int colorError = 0x7f06002f;
        public static final int colorWarning = 0x7f060033;
        public static final int light_gray = 0x7f060065;
        public static final int gray = 0x7f060062;
        public static final int white = 0x7f0602ed;
        public static final int black = 0x7f060021;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
    }

}
