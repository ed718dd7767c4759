package com.torrorel.app4android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageManagerUtil {

    /** Gets the SHA-1 signature for the given package. */
    @SuppressWarnings("deprecation")
    public static String getSignature(@NonNull PackageManager pm, @NonNull String packageName) {
        try {
            PackageInfo packageInfo =
                    pm.getPackageInfo(
                            packageName,
                            PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null) {
                return null;
            }
            return signatureDigest(packageInfo.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Returns the SHA-1 signature (40 lowercase ascii chars) for the given packageSignature. */
    private static String signatureDigest(Signature packageSignature) {
        byte[] sig = packageSignature.toByteArray();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");
            byte[] signature = digest.digest(sig);
            // The 20-byte digest becomes 40 lowercase hex characters.
            return BaseEncoding.base16().lowerCase().encode(signature);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Checks if any of the specified packages are installed.
     *
     * @param ctx A context to check packages in.
     * @param packageNames A list of package names to check for installation.
     * @return If any of the packages are installed.
     */
    public static boolean isAnyPackageInstalled(Context ctx, String... packageNames) {
        for (String packageName : packageNames) {
            try {
                // An installed but disabled package does not count.
                if (ctx.getPackageManager().getApplicationInfo(packageName, 0).enabled) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // App was not found.
            }
        }
        return false;
    }
}
