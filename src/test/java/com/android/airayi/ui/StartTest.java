package com.android.airayi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.system.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start as a user runs it: the launcher's splash, then the main screen's tabs. */
public class StartTest extends BackendTestBase {

    private MainActivity startFromLauncher() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> AppState.tags.size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void coldStartAsGuestOpensHomeWithTheServersTags() {
        MainActivity main = startFromLauncher();
        final ViewPager pager = main.findViewById(R.id.hp_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        assertEquals("活动", pager.getAdapter().getPageTitle(3));
    }
}
