/*
 * Checks whether fingerprint authentication can run and, if it can, starts a scan whose outcomes
 * are relayed to a caller's listener. callFingerPrint first runs isFingerPrint. Codes 1 to 3 go to
 * a listener failure method and no scan starts. Otherwise the listener hears that the scan is
 * starting, a CancellationSignal is stored in a static field, and the scan runs without a crypto
 * object. cancel stops whichever scan that shared field currently holds.
 */
package com.fenroto.baotou.ipassbox.dataCrypto;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintUtil {
    private static CancellationSignal cancellationSignal;

    //0:可用指纹；1:不支持指纹；2:未设置锁屏；3:未录入指纹
    public static int isFingerPrint(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!manager.isHardwareDetected()) {
            return 1;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return 2;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return 3;
        }
        return 0;
    }

    public static void callFingerPrint(final OnCallBackListenr listener, Context context) {
        // isFingerPrint returns only 0 to 3, so code 0 is the only value that falls through to
        // start a scan.
        switch (isFingerPrint(context)) {
            case 1:
                listener.onSupportFailed();
                return;
            case 2:
                listener.onInsecurity();
                return;
            case 3:
                listener.onEnrollFailed();
                return;
        }
        listener.onAuthenticationStart();
        // A new signal replaces the stored one without cancelling it, so cancel() afterwards
        // reaches only the most recent scan.
        cancellationSignal = new CancellationSignal();
        // The scan uses no crypto object, flags 0 and the default handler. Each system callback is
        // passed to the listener unchanged.
        FingerprintManagerCompat.from(context).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        listener.onAuthenticationError(errMsgId, errString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        listener.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        listener.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        listener.onAuthenticationSucceeded(result);
                    }
                }, null);
    }

    public static void cancel() {
        // The null check makes cancel a no-op before any scan and on a second call. Clearing the
        // field means a cancelled signal is never cancelled again.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * When a scan cannot begin, exactly one of the first three methods is called. Otherwise
     * onAuthenticationStart comes first, followed by the forwarded scan results.
     */
    public interface OnCallBackListenr {
        void onSupportFailed();

        void onInsecurity();

        void onEnrollFailed();

        void onAuthenticationStart();

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }
}
