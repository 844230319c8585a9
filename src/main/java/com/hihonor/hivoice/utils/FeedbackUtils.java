/*
 * Opens the feedback detail page of the com.hihonor.detectrepair app by broadcast, after two
 * checks on that app. openComplaintView first compares the SHA-256 fingerprint of the installed
 * app's first signing certificate with an expected value read from an asset properties file,
 * choosing the key by whether this is the China version. A mismatch or any lookup failure stops
 * with only a log. It then asks the shared static provider whether the installed version code is
 * acceptable, and shows an upgrade dialog leading to the app market if not. Only when both checks
 * pass is the package-restricted broadcast sent, carrying the provider's classify value.
 */
package com.hihonor.hivoice.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ConcurrentModificationException;
import java.util.Properties;

/**
 * 反馈报问题入口类
 */
public class FeedbackUtils {
    /**
     * host 进入到详情页面
     */
    private static final int JUMP_TO_DETAIL = 2;

    private static final String TAG = "FeedbackUtils";

    /**
     * 服务端反馈分类
     */
    private static final String CALL_AISSIT_CLASSIFY = "1060";

    private static final String EXTRA_CLIENT_ID = "clientId";

    private static final String EXTRA_CLASSIFY = "classify";

    private static final String EXTRA_JUMP = "jumpTo";

    private static final String EXTRA_PAGE_TITLE = "pageTitle";

    private static final String EXTRA_EXTRA = "extra";

    public static final String APK_CERT_CONFIG_FILE = "hivoice/apk_cert_config.properties";

    private static final String DETECT_CERT_KEY = "detectrepair_cert_sha256";

    private static final String DETECT_CERT_KEY_OVERSEA = "detectrepair_cert_oversea_sha256";

    private static final String CERT_TYPE = "X509";

    private static final String SHA_NAME = "SHA-256";

    private static final String FEEDBACK_ENTRY_BROADCAST = "com.hihonor.detectrepair.FEEDBACK_ENTRY";

    private static final String DETECTREPAIR_PACKAGE_NAME = "com.hihonor.detectrepair";

    private static final int DOUBLE = 2;

    /**
     * Shared provider used for the version check and the classify extra. It starts as the
     * call-assist provider, and setInfoProvider never replaces it with null, so it is never null.
     */
    private static IFeedbackInfoProvider sInfoProvider = new CallAssistInfoProvider();

    /**
     * 安静地关闭对象，忽略关闭时的IO异常
     *
     * @param closeable 需要关闭的对象
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is a no-op, so callers can pass a stream that never opened; close errors are
        // logged, not thrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                Log.e(TAG, "closing occur io exception");
            }
        }
    }

    /**
     * Returns the expected fingerprint text for the current region. A null context or an
     * unreadable asset gives an empty string, and a missing key gives null because
     * Properties.getProperty returns null then; the caller treats both as missing through
     * TextUtils.isEmpty.
     */
    private static String getRightSignCertInfo(Context context) {
        if (context == null) {
            Log.e(TAG, "get sign cert info context is null");
            return "";
        }
        String certkey;
        if (CommonUtils.getIsChinaVersion()) {
            certkey = DETECT_CERT_KEY;
        } else {
            certkey = DETECT_CERT_KEY_OVERSEA;
        }
        InputStream inStream = null;
        Properties pro = new Properties();
        String signCertInfo = "";
        try {
            inStream = context.getAssets().open(APK_CERT_CONFIG_FILE);
            pro.load(inStream);
            signCertInfo = pro.getProperty(certkey);
        } catch (IOException ioe) {
            Log.e(TAG, "get sign cert info exception");
        } finally {
            closeQuietly(inStream);
        }
        return signCertInfo;
    }

    /**
     * Formats bytes as upper-case two-digit hex pairs joined by colons; a null or empty array
     * yields an empty string.
     */
    public static String byte2HexFormatted(byte[] arr) {
        if (arr == null) {
            Log.e(TAG, "byte to hex formatted array is null");
            return "";
        }
        StringBuilder sb = new StringBuilder(arr.length * DOUBLE);
        for (int index = 0; index < arr.length; index++) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives ffffffff and is cut to
            // its last two digits, ff. 10 gives a and is padded to 0a, and 0 becomes 00.
            String singlestr = Integer.toHexString(arr[index]);
            int strLen = singlestr.length();
            if (strLen == 1) {
                singlestr = '0' + singlestr;
            } else if (strLen > DOUBLE) {
                singlestr = singlestr.substring(strLen - DOUBLE, strLen);
            } else {
                Log.d(TAG, "byte to hex format two length");
            }
            sb.append(singlestr.toUpperCase());
            // A colon goes only between pairs, so {10, -1} becomes 0A:FF with no trailing
            // separator.
            if (index < arr.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Hashes the whole encoded X.509 certificate of the package's first signature with SHA-256 and
     * formats the digest with byte2HexFormatted. It returns an empty string when the package is
     * absent, has no signatures, the certificate cannot be parsed or is not X.509, or SHA-256 is
     * unavailable.
     */
    private static String getCertSha256Fingerprint(@NonNull Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "Package not found.");
            return "";
        }

        Signature[] signatures = packageInfo.signatures;
        if (signatures == null || signatures.length < 1) {
            Log.e(TAG, "signatures null.");
            return "";
        }
        String fingerprint = "";
        // Only the first signer is used; any further signatures are ignored.
        byte[] certsbytes = signatures[0].toByteArray();
        InputStream inputstream = null;
        try {
            inputstream = new ByteArrayInputStream(certsbytes);
            X509Certificate x509cert;
            CertificateFactory certfactory = CertificateFactory.getInstance(CERT_TYPE);
            Certificate certificate = certfactory.generateCertificate(inputstream);
            if (certificate instanceof X509Certificate) {
                x509cert = (X509Certificate) certificate;
                MessageDigest md = MessageDigest.getInstance(SHA_NAME);
                byte[] publickey = md.digest(x509cert.getEncoded());
                fingerprint = byte2HexFormatted(publickey);
            }
        } catch (CertificateException exception) {
            Log.e(TAG, "getCertificateSHA256Fingerprint CertificateException");
        } catch (ConcurrentModificationException exception) {
            Log.e(TAG, "ConcurrentModificationException");
        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, "NoSuchAlgorithmException");
        } finally {
            closeQuietly(inputstream);
        }
        return fingerprint;
    }

    /**
     * Both the expected value and the installed fingerprint must be non-empty. The comparison is
     * exact after trimming, so spaces around the properties value do not matter. Letter case does
     * matter, because byte2HexFormatted always emits upper case.
     */
    private static boolean checkDetectPairSign(@NonNull Context context) {
        Log.i(TAG, "begin to check sign");
        String rightCertSha256 = getRightSignCertInfo(context);
        if (TextUtils.isEmpty(rightCertSha256)) {
            Log.e(TAG, "sign cert info is null from props : " + DETECTREPAIR_PACKAGE_NAME);
            return false;
        }

        String fingerprint = getCertSha256Fingerprint(context, DETECTREPAIR_PACKAGE_NAME);
        if (TextUtils.isEmpty(fingerprint)) {
            Log.e(TAG, "get apk certificate failed.");
            return false;
        }

        boolean valid = TextUtils.equals(fingerprint.trim(), rightCertSha256.trim());
        Log.i(TAG, "check detect sign cert : " + valid);
        return valid;
    }

    /**
     * Builds a cancel/go dialog naming the detect-repair app; go opens the app market for that
     * package and cancel only logs.
     */
    private static void showUpgradeApkVersionTips(@NonNull final Context context) {
        final String appDisplayName = CommonUtils.getAppDisplayName(
            context, DETECTREPAIR_PACKAGE_NAME);
        String message = context.getString(R.string.complain_app_upgrade_tips,
            appDisplayName);
        // 33947691 为系统对话框主题资源
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 33947691);
        builder.setTitle(R.string.notepad_version_note)
            .setMessage(message)
            .setNegativeButton(R.string.cancel,
                (dialogInterface, which) -> Log.i(TAG, "user cancel to upgrade apk."))
            .setPositiveButton(R.string.complain_app_upgrade_go, (dialogInterface, which) -> {
                Log.i(TAG, "User agree to upgrade, go to app market.");
                CommonUtils.launchAppMarket(context, DETECTREPAIR_PACKAGE_NAME);
            });
        Dialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
            // Button colours are updated after show(), because an AlertDialog creates its buttons
            // only when it is shown.
            DialogUtils.updateDialogButtonColors(context, dialog, false);
        }
    }

    /**
     * 检测权限和版本无误后，拉起详情界面，用户反馈问题
     *
     * @param context 上下文
     * @param extra 额外数据
     */
    public static void openComplaintView(Context context, String extra) {
        if (context == null) {
            Log.e(TAG, "null context.");
            return;
        }

        // The signature check comes first, so an app with an unexpected signer never gets the
        // upgrade prompt or the broadcast.
        if (!checkDetectPairSign(context)) {
            Log.e(TAG, "check detect pair sign false.");
            return;
        }

        if (!checkDetectVersion(context)) {
            showUpgradeApkVersionTips(context);
            return;
        }

        // setPackage limits delivery to the detect-repair package. The page title comes from this
        // app's own resources.
        Intent data = new Intent(FEEDBACK_ENTRY_BROADCAST);
        data.setPackage(DETECTREPAIR_PACKAGE_NAME);
        data.putExtra(EXTRA_CLASSIFY, sInfoProvider.getClassify());
        data.putExtra(EXTRA_JUMP, JUMP_TO_DETAIL);
        data.putExtra(EXTRA_PAGE_TITLE, context.getString(R.string.aigc_report));
        // The extra is left out entirely when null rather than sent as an empty value.
        if (extra != null) {
            data.putExtra(EXTRA_EXTRA, extra);
        }
        // A SecurityException is logged and swallowed, so the caller gets no signal that nothing
        // was sent.
        try {
            context.sendBroadcast(data);
        } catch (SecurityException e) {
            Log.e(TAG, "Broadcast failed due to security error.");
        }
    }

    /**
     * An uninstalled package never reaches this point, because the signature lookup already fails
     * for it.
     */
    private static boolean checkDetectVersion(Context context) {
        long version = CommonUtils.getAppVersionCode(context, DETECTREPAIR_PACKAGE_NAME);
        if (sInfoProvider.isVersionValid(version)) {
            Log.i(TAG, "DetectPair version is satisfied : " + version);
            return true;
        }
        Log.e(TAG, "DetectPair version is not satisfied : " + version);
        return false;
    }

    /**
     * 设置自定义分类信息
     *
     * @param provider 提供信息接口
     */
    public static void setInfoProvider(IFeedbackInfoProvider provider) {
        // Null is ignored, so the previous provider stays in effect.
        if (provider != null) {
            sInfoProvider = provider;
        }
    }

    /**
     * 提供自定义信息接口
     */
    public interface IFeedbackInfoProvider {
        /**
         * 检查版本是否支持
         *
         * @param version 版本序号
         * @return true 支持的版本
         */
        boolean isVersionValid(long version);

        /**
         * 获取服务端上传的Classify
         *
         * @return Classify
         */
        String getClassify();

    }

    /**
     * 通话语音智能助手信息
     */
    public static class CallAssistInfoProvider implements IFeedbackInfoProvider {
        /**
         * The constructor is private, so instances can only be made inside FeedbackUtils, which
         * creates the default one.
         */
        private CallAssistInfoProvider() {
        }

        @Override
        public boolean isVersionValid(long version) {
            // Accepts version codes at or above the fixed minimum: the minimum itself passes and
            // one less fails.
            return version >= 150000015L;
        }

        @Override
        public String getClassify() {
            return CALL_AISSIT_CLASSIFY;
        }
    }
}
