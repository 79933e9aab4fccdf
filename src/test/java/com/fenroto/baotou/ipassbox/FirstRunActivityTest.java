/*
 * Tests the launcher's permission check. On a fresh device with everything granted, it opens the
 * welcome screen and finishes itself. When any requested permission is denied, it stays open,
 * shows permBtn, and a click on that button issues a fresh request with the same request code.
 */
package com.fenroto.baotou.ipassbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The launcher checks its permissions, and starts the app or asks again. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunActivityTest {

    @Test
    public void allPermissionsGrantedStartsWelcome() {
        TestBook.freshDevice();
        FirstRunActivity first = Robolectric.setupActivity(FirstRunActivity.class);

        assertEquals(WelcomActivity.class.getName(), TestBook.next(first).getComponent().getClassName());
        assertTrue(first.isFinishing());
    }

    @Test
    public void refusedPermissionShowsPermBtnWhichAsksAgain() {
        // The request is captured from the shadow so the result below can reuse its code and
        // permission order. SEND_SMS is expected fourth in that order.
        FirstRunActivity first = Robolectric.setupActivity(FirstRunActivity.class);
        PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, asked.requestedPermissions[3]);
        View permBtn = first.findViewById(R.id.permBtn);
        assertEquals(View.GONE, permBtn.getVisibility());

        int g = PackageManager.PERMISSION_GRANTED;
        // The result array lines up with requestedPermissions by index. Denying only the third
        // permission is enough to show permBtn and keep the activity from finishing.
        first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{g, g, PackageManager.PERMISSION_DENIED, g});
        assertEquals(View.VISIBLE, permBtn.getVisibility());
        assertFalse(first.isFinishing());

        permBtn.performClick();
        assertEquals(FirstRunActivity.REQUEST_EXTERNAL_STORAGE, shadowOf(first).getLastRequestedPermission().requestCode);
        // Comparing by reference shows the click made a new request instead of leaving the first
        // one in place.
        assertTrue(shadowOf(first).getLastRequestedPermission() != asked);
    }
}
