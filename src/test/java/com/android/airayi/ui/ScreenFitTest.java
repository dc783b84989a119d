package com.android.airayi.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.system.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ways in by touch from the start, on a phone of 360 by 740 dp: on each screen reached, every
 * control (a view the code listens on, a field, a choice) has room, lies on the screen and takes a
 * touch.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenFitTest extends BackendTestBase {

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView
                || view.getClass().getName().contains("ViewPager");
    }

    private static boolean inScroller(View view) {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (scrolls((View) p)) {
                return true;
            }
        }
        return false;
    }

    private static List<View> controls(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // A listener makes a control; so does a field or a choice with an id of the app's own.
        boolean field = (view instanceof CompoundButton || view instanceof EditText) && view.getId() >>> 24 == 0x7f;
        if ((view.hasOnClickListeners() || field) && view.isClickable() && view.isEnabled()) {
            found.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static MotionEvent touch(View root, int action, Rect where) {
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, where.exactCenterX() - origin[0], where.exactCenterY() - origin[1], 0);
    }

    /** Scrolls the control into view, lets scrolls and animations end and draws a frame, as a phone does. */
    private static void bringIntoView(View control) {
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        View root = control.getRootView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Scrolls the control into view; whether some of it then shows in its window. */
    private static boolean shows(View control) {
        bringIntoView(control);
        Rect seen = new Rect();
        View root = control.getRootView();
        return control.getGlobalVisibleRect(seen) && seen.intersect(0, 0, root.getWidth(), root.getHeight());
    }

    /** Whether the views that took the touch now going on, from the root down, pass through the control. */
    private static boolean touchGoesThrough(View root, View control) throws ReflectiveOperationException {
        Field target = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        target.setAccessible(true);
        for (View view = root; view != control; ) {
            Object next = view instanceof ViewGroup ? target.get(view) : null;
            if (next == null) {
                return false;
            }
            Field child = next.getClass().getDeclaredField("child");
            child.setAccessible(true);
            view = (View) child.get(next);
        }
        return true;
    }

    /** Puts a finger on the middle of the control, already in view; whether it, or a view inside it, takes it. */
    private static boolean reaches(View control) {
        View root = control.getRootView();
        Rect seen = new Rect();
        control.getGlobalVisibleRect(seen);
        boolean taken = root.dispatchTouchEvent(touch(root, MotionEvent.ACTION_DOWN, seen));
        try {
            return taken && touchGoesThrough(root, control);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            root.dispatchTouchEvent(touch(root, MotionEvent.ACTION_CANCEL, seen));
        }
    }

    /** Taps the control as a finger does. */
    private static void tap(View control) {
        bringIntoView(control);
        assertTrue(name(control) + " takes no touch on " + control.getRootView(), reaches(control));
        Rect seen = new Rect();
        control.getGlobalVisibleRect(seen);
        View root = control.getRootView();
        root.dispatchTouchEvent(touch(root, MotionEvent.ACTION_DOWN, seen));
        root.dispatchTouchEvent(touch(root, MotionEvent.ACTION_UP, seen));
        settleNetwork();
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }

    /** Fails on a shown control that is 0 px, off the screen or not reached by a touch. */
    private static void assertUsable(String screen, View root) {
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        for (View control : controls(root, new ArrayList<>())) {
            String where = screen + ": " + name(control);
            assertTrue(where + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
            boolean shows = shows(control);
            if (inScroller(control)) {
                if (!shows) {
                    continue;
                }
            } else {
                int[] at = new int[2];
                control.getLocationInWindow(at);
                assertTrue(where + " is off the screen", shows && window.contains(
                        new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight())));
            }
            assertTrue(where + " takes no touch", reaches(control));
        }
    }

    private static void assertUsable(Activity activity) {
        assertUsable(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    /** Taps each control of the part; checks the screen, dialog or page each one brings, and so on to the depth. */
    private static void followEach(Activity from, View part, int depth) {
        for (View control : controls(part, new ArrayList<>())) {
            if (inScroller(control) && !shows(control)) {
                continue; // on a page that an earlier tap turned away
            }
            Dialog before = ShadowDialog.getLatestDialog();
            tap(control);
            Intent started = shadowOf(from).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (started != null && started.getComponent() != null) {
                try {
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity next = Robolectric.buildActivity(type, started).setup().get();
                    settleNetwork();
                    assertUsable(next);
                    if (depth > 1) {
                        followEach(next, next.getWindow().getDecorView(), depth - 1);
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            } else if (dialog != null && dialog != before && dialog.isShowing()) {
                assertUsable(name(control) + "'s dialog", dialog.getWindow().getDecorView());
                dialog.dismiss();
            } else {
                assertUsable(from);
            }
        }
    }

    @Test
    public void everyScreenWithinReachOfTheStartFitsAPhone() {
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> AppState.tags.size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity guest = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settleNetwork();
        tap(guest.findViewById(R.id.greenhand_close));
        assertUsable(guest);
        for (int tab : new int[] {R.id.bnt_message, R.id.bnt_find, R.id.bnt_mine}) {
            tap(guest.findViewById(tab));
            assertUsable(guest);
        }
        followEach(guest, guest.findViewById(R.id.loginbtn), 1);

        loginAs("13800000002");
        Activity aunt = Robolectric.buildActivity(MainActivity.class).setup().get();
        settleNetwork();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertUsable("gift", gift.getWindow().getDecorView());
        tap(gift.findViewById(R.id.register_gift_close_btn));
        tap(aunt.findViewById(R.id.bnt_homepage));
        followEach(aunt, aunt.findViewById(R.id.indicator), 1);
        for (int item : new int[] {R.id.ll_issue_order, R.id.ll_issue_activity}) {
            tap(aunt.findViewById(R.id.bnt_release));
            followEach(aunt, ShadowDialog.getLatestDialog().findViewById(item), 2);
        }
        for (int tab : new int[] {R.id.bnt_find, R.id.bnt_mine}) {
            tap(aunt.findViewById(tab));
            followEach(aunt, aunt.findViewById(R.id.fragment_container), 2);
        }

        // A company's Mine tab holds the entries an aunt's does not (statistics, apprentices, approvals).
        loginAs("13800000004");
        Activity company = Robolectric.buildActivity(MainActivity.class).setup().get();
        settleNetwork();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.register_gift_close_btn));
        followEach(company, company.findViewById(R.id.fragment_container), 2);
    }
}
