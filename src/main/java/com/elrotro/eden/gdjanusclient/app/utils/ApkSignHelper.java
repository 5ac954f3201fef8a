/*
 * Derives a fingerprint of the app's signing certificate. The package's first signature is parsed
 * as an X.509 certificate, the modulus text is cut from its public key's string form, and that
 * text is hashed with MD5 into lowercase hex. Failures are logged and yield an empty string
 * instead of an exception.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * APK签名校验
 */
public class ApkSignHelper {
    public static final String TAG = ApkSignHelper.class.getName();

    public static String getSignInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Uses only the first signature, even if the package lists more.
            byte[] signature = packageInfo.signatures[0].toByteArray();

            String sign = parseSignature(signature);
            sign = sign.toLowerCase();
            return encryptionMD5(sign.getBytes());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return "";
    }

    protected static String parseSignature(byte[] signature) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
            String pubKey = cert.getPublicKey().toString();
            pubKey = subString(pubKey);
            pubKey = pubKey.replace(",", "");
            pubKey = pubKey.toLowerCase();
            // Keeps the text between the words modulus and publicexponent; the +8 skips the seven
            // letters of modulus plus one more character. If publicexponent is missing, substring
            // throws, and getSignInfo catches that and returns an empty string.
            pubKey = pubKey.substring(pubKey.indexOf("modulus") + 8, pubKey.indexOf("publicexponent"));
            return pubKey;
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return "";
    }

    /**
     * Each alternative matches whitespace, so replaceAll in subString deletes every space, tab and
     * line break.
     */
    private final static Pattern pp = Pattern.compile("\\s*|\t|\r|\n");

    public static String subString(String str) {
        Matcher m = pp.matcher(str);
        StringBuffer sb = new StringBuffer();
        sb.append(m.replaceAll(""));
        return sb.toString();
    }

    private static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;

        StringBuffer md5StrBuff = new StringBuffer();

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(byteStr);

            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                // Pads single-digit bytes with a leading zero, so 0x0a becomes 0a and the digest
                // is always 32 characters.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5StrBuff.toString();
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application flags; unlike the other members, this is an
     * instance method.
     */
    public boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {

        }
        return false;

    }

}
