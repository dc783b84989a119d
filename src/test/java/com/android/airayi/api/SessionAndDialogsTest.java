/*
 * Covers two process-wide singletons: UserSession as loginAs fills it from the backend's account
 * data, and DialogManager's queue, which shows one dialog at a time.
 */
package com.android.airayi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.android.airayi.BackendTestBase;
import com.android.airayi.ui.dialog.DialogManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The session kept in prefs, and the dialog queue that start-up prompts share. */
public class SessionAndDialogsTest extends BackendTestBase {

    @Test
    public void aSavedLoginReadsBackAndLogoutClearsIt() {
        // The stored account for this phone has user id 105 and role 4, and the session reports
        // that account as a boss.
        loginAs("13800000005");
        UserSession session = UserSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals(105, session.getUserId());
        assertEquals(4, session.getRole());
        assertTrue(session.isBoss());
        assertEquals("13800000005", session.getPhone());
        // Logging out leaves no login, and the token then reads as the string 0.
        session.logout(0);
        assertFalse(session.isLoggedIn());
        assertEquals("0", session.getToken());
    }

    @Test
    public void queuedDialogsShowOneAfterAnother() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialog first = new Dialog(activity);
        Dialog second = new Dialog(activity);
        // Enqueueing shows the first dialog at once and holds the second; the second shows once
        // the first is dismissed and the looper has run.
        DialogManager.getInstance().enqueue(first);
        DialogManager.getInstance().enqueue(second);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isShowing());
    }
}
