package com.fenroto.baotou.ipassbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.fenroto.baotou.ipassbox.DB.DBHelp;
import com.fenroto.baotou.ipassbox.dataCrypto.DES3Utils;
import com.fenroto.baotou.ipassbox.dataCrypto.DatetimeUtils;
import com.fenroto.baotou.ipassbox.dataCrypto.FileUtils;
import com.fenroto.baotou.ipassbox.entity.AppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Test helper: a device as the app finds it, and the first-time setup and login as a user does them. */
final class TestBook {
    static final String NICK = "小明";
    static final String PASS = "open123";
    static final String KEY = "key45678";
    /**
     * The device id the telephony shadow reports for every test.
     */
    static final String DEVICE_ID = "860000000000001";

    /** Permissions granted, a phone with its device id, no app state left from another test, the network time unreachable. */
    static Application freshDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so no screen stops to ask for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId(DEVICE_ID);
        // the phone's SMS service, which SmsManager.divideMessage asks for the SIM to send with
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISmsImplBase() {
            @Override
            public int getPreferredSmsSubscription() {
                // Only these two calls are overridden. Every other ISms call keeps the
                // ISmsImplBase default.
                return 1;
            }

            @Override
            public boolean isImsSmsSupportedForSubscriber(int subId) {
                return false;
            }
        });
        // AppData and DatetimeUtils hold static state that outlives a single test, so each field
        // is reset here.
        AppData.setUserId("");
        AppData.setUserKey("");
        AppData.setRegFlag(0);
        AppData.setLastUseDate("1970-01-01");
        AppData.setLastKeyDate("");
        AppData.setLastKeyValue("");
        DatetimeUtils.realToday = "";
        // listFiles returns null when the folder does not exist yet. Only files directly inside it
        // are deleted.
        File[] files = bookDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        return app;
    }

    /** The folder under external storage where FileUtils keeps insdata, lastdata and bakdata. */
    static File bookDir() {
        try {
            // Reads the private static path by reflection. If the field is renamed, the test fails
            // with an AssertionError rather than a wrong folder.
            Field path = FileUtils.class.getDeclaredField("path");
            path.setAccessible(true);
            return new File((String) path.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** First-time setup through SetActivity; returns the screen it starts. */
    static Intent setUp(String nick, String pass, String key) {
        SetActivity set = Robolectric.setupActivity(SetActivity.class);
        ((EditText) set.findViewById(R.id.loginText)).setText(nick);
        ((EditText) set.findViewById(R.id.passText)).setText(pass);
        ((EditText) set.findViewById(R.id.keyText)).setText(key);
        set.findViewById(R.id.btnOk).performClick();
        // Null when setup rejected the input and started nothing.
        return next(set);
    }

    /** Moves the install date (ulog and the insdata file, encrypted as SetActivity writes them) by some days. */
    static void installedDaysAgo(int days) {
        // Negative days move the date into the future. The L keeps the millisecond product from
        // overflowing an int.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
        // Encrypting with "" uses the built-in key, then hex-encodes the result, which is the form
        // SetActivity stores.
        String code = DES3Utils.byte2hex(DES3Utils.encryptMode(date.getBytes(), ""));
        ContentValues values = new ContentValues();
        values.put("insdate", code);
        // A null where clause updates every ulog row.
        DBHelp.newInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().update("ulog", values, null, null);
        new File(bookDir(), "insdata").delete();
        FileUtils.writeInsfile(code);
    }

    /** Password login through LoginActivity; returns the screen it starts. */
    static Intent login(String nick, String pass) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtName)).setText(nick);
        ((EditText) login.findViewById(R.id.txtPass)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    /** A book set up and logged into, as the app leaves it on the main screen. */
    static IndexActivity loggedIn() {
        freshDevice();
        setUp(NICK, PASS, KEY);
        Intent index = login(NICK, PASS);
        // IndexActivity is built from the intent the login produced, so it sees the same extras as
        // after a real login.
        return Robolectric.buildActivity(IndexActivity.class, index).setup().get();
    }

    /** A fingerprint sensor with a secure screen lock and the given number of enrolled fingers. */
    static ShadowFingerprintManager fingerprint(boolean sensor, boolean secure, int fingers) {
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag and hardware detection both follow the sensor flag, so the app finds
        // either both present or both absent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, sensor);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(secure);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(sensor);
        // The shadow is returned so a test can adjust the sensor further.
        fm.setDefaultFingerprints(fingers);
        return fm;
    }

    /** Opens a tab and returns the listView of its own fragment (the password tab has a listView too). */
    static ListView tabList(IndexActivity index, Class<? extends Fragment> tab, int tabId) {
        index.findViewById(tabId).performClick();
        idle();
        // The password tab also has an R.id.listView, so the fragment is found by class rather
        // than through the activity.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /**
     * Runs every task queued on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only the latest toast is seen; earlier ones are overwritten for this check.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The view a dialog was given with setView. */
    static View dialogView(AlertDialog dialog) {
        // The AppCompat AlertDialog puts the setView view inside the FrameLayout with id custom,
        // as its first child.
        return ((FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    /** Types into the EditText a dialog was given, then presses its positive button. */
    static void answer(AlertDialog dialog, String text) {
        ((EditText) dialogView(dialog)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private TestBook() {
    }
}
