/*
 * Checks PermissionUtils' requests through PermissionActivity: a request for a permission not held
 * starts PermissionActivity, which asks the system and passes the result to the callback,
 * collected here in mAnswers. answer drives one such round: it takes the started
 * PermissionActivity, checks that exactly the expected permission was requested, grants it in the
 * shadow application when the result is a grant, delivers the result and checks that the activity
 * finishes. A refusal is stored in SpUtil's shared preferences under the permission's name with a
 * time, and within seven days a repeat request is refused without asking.
 */
package com.dalmetix.video.util;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.activity.PermissionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtilsTest extends AppTest {
    /**
     * Callback results in arrival order: true for granted, false for refused.
     */
    private final List<Boolean> mAnswers = new ArrayList<>();

    private PermissionActivity answer(Activity host, String permission, int result) {
        PermissionActivity perm = launchNext(host, PermissionActivity.class);
        ShadowActivity.PermissionsRequest req = shadowOf(perm).getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(req.requestedPermissions));
        // Granting in the shadow application makes later checks see the permission as held; the
        // second reqExternalStorage in asksThenReportsGrant relies on this to answer without a new
        // PermissionActivity.
        if (result == PERMISSION_GRANTED) shadowOf(host.getApplication()).grantPermissions(permission);
        perm.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{result});
        assertTrue(perm.isFinishing());
        // Clears the started activities, so the next round or a null check sees only activities
        // started after this point.
        shadowOf(host).clearNextStartedActivities();
        return perm;
    }

    /** PermissionActivity shows the description, requests, reports the grant; granted already answers at once. */
    @Test
    public void asksThenReportsGrant() {
        Activity host = launch(Activity.class, null);
        PermissionUtils.getInstance().reqExternalStorage(host, mAnswers::add);
        PermissionActivity perm = answer(host, WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        // The storage description shown by PermissionActivity begins with 需要申请储存权限.
        assertTrue(((TextView) perm.findViewById(R.id.ys_tv_permission_frg)).getText().toString().startsWith("需要申请储存权限"));
        assertEquals(Arrays.asList(true), mAnswers);
        PermissionUtils.getInstance().reqExternalStorage(host, mAnswers::add);
        assertEquals(Arrays.asList(true, true), mAnswers);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** Within 7 days a second request is refused without asking, per permission; after 7 days it asks again. */
    @Test
    public void sevenDayRule() {
        Activity host = launch(Activity.class, null);
        PermissionUtils.getInstance().reqPhoneState(host, mAnswers::add);
        answer(host, READ_PHONE_STATE, PERMISSION_DENIED);
        // Inside the seven-day window, the repeat request answers false at once and starts no
        // PermissionActivity.
        PermissionUtils.getInstance().reqPhoneState(host, mAnswers::add);
        assertEquals(Arrays.asList(false, false), mAnswers);
        assertNull(shadowOf(host).getNextStartedActivity());
        // Storage has its own record, so the phone-state refusal does not block it and a real
        // request is made.
        PermissionUtils.getInstance().reqExternalStorage(host, mAnswers::add);
        answer(host, WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);

        // Back-dates the stored phone-state refusal by 8 days (8 × 86400000 ms), just past the
        // seven-day window, so the next request asks again and is granted this time.
        SpUtil.getSharedPreferences(host).edit().putLong(READ_PHONE_STATE, System.currentTimeMillis() - 8L * 86400000).commit();
        PermissionUtils.getInstance().reqPhoneState(host, mAnswers::add);
        answer(host, READ_PHONE_STATE, PERMISSION_GRANTED);
        assertEquals(Arrays.asList(false, false, false, true), mAnswers);
    }
}
