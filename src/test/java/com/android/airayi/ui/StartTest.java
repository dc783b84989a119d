/*
 * Drives the app's start through Robolectric against the test backend, first along the launcher
 * path (splash screen, then the main screen) and then by building the main screen directly. The
 * splash helper runs the looper to the moment of hand-off, and the main screen it returns is used
 * to check which single tab fragment shows, which activity a click queues, and which dialog
 * appears last. Several tests build a second main screen in the same test to check what carries
 * over between instances: the last tab chosen, and whether the first-run guide shows.
 */
package com.android.airayi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.dialog.ApkUpdateDialog;
import com.android.airayi.ui.dialog.NotificationOpenDialog;
import com.android.airayi.ui.find.FindFragment;
import com.android.airayi.ui.homepage.HomePageFragment;
import com.android.airayi.ui.message.MessageFragment;
import com.android.airayi.ui.mine.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

/** The start as a user runs it: the launcher's splash, then the main screen's tabs and prompts. */
public class StartTest extends BackendTestBase {

    /**
     * Returns the main screen that the splash screen hands off to, built from the very intent the
     * splash queued.
     */
    private MainActivity startFromLauncher() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash's timer is measured only after the server's tags are in, so the looper clock
        // starts from this point.
        waitFor(() -> AppState.tags.size() == 4);
        // 2900 ms and then 200 ms more pin the hand-off into that 200 ms window: too early fails
        // the null check, too late fails the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The one of the four tab screens that shows. */
    private static Fragment shownTab(MainActivity main) {
        // The assertNull inside the loop fails if two tab fragments show at once. A null result,
        // when none shows, makes each caller's instanceof check fail.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && (fragment instanceof HomePageFragment || fragment instanceof MessageFragment
                    || fragment instanceof FindFragment || fragment instanceof MineFragment)) {
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so two calls in a row report two
     * separate starts. A null means no start happened since the last call.
     */
    private static String startedActivity(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void coldStartAsGuestOpensHomeWithTheServersTags() {
        MainActivity main = startFromLauncher();
        assertTrue(shownTab(main) instanceof HomePageFragment);
        final ViewPager pager = main.findViewById(R.id.hp_pager);
        // The pager is filled from the server's tags asynchronously, so this waits for four pages
        // before reading their titles.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("活动", pager.getAdapter().getPageTitle(3));
    }

    @Test
    public void tabsSwitchTheLastOneComesBackAndAGuestIsAskedToLogIn() {
        MainActivity main = startFromLauncher();
        main.findViewById(R.id.bnt_message).performClick();
        // Idling lets the fragment transaction started by the click run before the shown tab is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof MessageFragment);
        main.findViewById(R.id.bnt_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof FindFragment);
        main.findViewById(R.id.bnt_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(main) instanceof MineFragment);

        View login = main.findViewById(R.id.loginbtn);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // A guest's tap on the login button and on the release button each queue a login screen.
        // Each check consumes its own intent.
        assertEquals(LoginActivity.class.getName(), startedActivity(main));
        main.findViewById(R.id.bnt_release).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity(main));

        // A fresh main screen opens on Mine, the last tab chosen in the first instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shownTab(again) instanceof MineFragment);
    }

    @Test
    public void theFirstRunGuideShowsOnAFreshInstallOnly() {
        MainActivity main = startFromLauncher();
        assertNotNull(main.findViewById(R.id.greenhand_next));
        // By the second build the first run is over, so the guide's view is no longer in the
        // layout.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.findViewById(R.id.greenhand_next));
    }

    @Test
    public void notificationsOffBringTheirPrompt() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        // Stores the fresh-install flag as false, so the screen starts as on a later run rather
        // than a first one.
        AppState.prefs.putBoolean("is_just_install", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotificationOpenDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedAndOffered() {
        AppState.prefs.putBoolean("is_just_install", false);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        final ShadowDownloadManager downloads = shadowOf(dm);
        Robolectric.buildActivity(MainActivity.class).setup();
        settleNetwork();
        // With the server's stored version unchanged, setting up the main screen queues no
        // download.
        assertEquals(0, downloads.getRequestCount());

        // Raising the server's version code to 2 makes the next main screen see an update. The
        // check above with the unchanged value shows that 2 is newer.
        backend.store.data.getJSONObject("app").put("VersionCode", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> downloads.getRequestCount() == 1);
        // The download's id is read back from the same preferences the app wrote it to, then used
        // to look up the queued request.
        long id = AppState.prefs.getLong("apk_download_task_id", -1);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals("https://api.example/download/airayi.apk",
                ((ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(request)).getUri().toString());
        // The update dialog must wait for the download to finish, not just for it to start.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ApkUpdateDialog);

        ((ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(request))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and then broadcasting completion follows a real download.
        // Idling then lets the receiver run and show the dialog.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ApkUpdateDialog);
        assertTrue(dialog.isShowing());
    }
}
