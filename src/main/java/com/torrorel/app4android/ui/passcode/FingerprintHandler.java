/*
 * Runs one fingerprint authentication at a time through FingerprintManager and reports the outcome
 * to a DialogCallBack. startAuth cancels any earlier attempt, creates a fresh CancellationSignal
 * and, if USE_FINGERPRINT is granted, registers this object as the callback. The framework then
 * calls the overrides. Success calls onAuthentSuccess, an unrecognised finger shows a toast and
 * calls onAuthentFailed, and help and error messages are only shown as toasts. stopAuth and
 * onAuthenticationError share cancellationSignal, so the error that a cancel produces is not
 * shown.
 */
package com.torrorel.app4android.ui.passcode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private Context context;
    private DialogCallBack callBack;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context global,DialogCallBack fingerprintCallBack) {
        context = global;
        callBack = fingerprintCallBack;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // Cancels the previous request so that a repeated startAuth does not leave two attempts
        // listening.
        stopAuth();
        cancellationSignal = new CancellationSignal();

        // Without the permission it returns quietly, but the new signal already exists, so
        // stopAuth still works.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags are 0, and a null handler delivers the callbacks on the main thread.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Stops the sensor listening; the error that the cancel reports is not shown.
     */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancelling makes the framework report an error; the cancelled signal marks it as
        // expected and skips the toast.
        if (cancellationSignal != null && cancellationSignal.isCanceled())
            return;
        Toast.makeText(context, "Authentication error\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger was read but not matched; the sensor keeps listening for another try.
        Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
        callBack.onAuthentFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(context, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callBack.onAuthentSuccess();
    }

    public interface DialogCallBack{
        void onAuthentFailed();

        void onAuthentSuccess();
    }
}
