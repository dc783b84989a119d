/*
 * Drives the activity screens against the test backend as a user would: a test logs in a fixture
 * account, opens screens from MainActivity or from an intent, clicks and confirms pickers, then
 * reads the backend's tables to check what was stored and the lists to check what is shown. The
 * helpers follow the app's own navigation: open and forResult build whichever activity the
 * previous screen started, pick works the latest picker dialog, and myActivities walks from Mine
 * to one tab of the user's list. publishedByAunt and asUser call the server directly, as another
 * phone's app would.
 */
package com.android.airayi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.homepage.ActivityDetailWebviewActivity;
import com.android.airayi.ui.homepage.ActivityVideoActivity;
import com.android.airayi.ui.mine.ActivityCheckDataActivity;
import com.android.airayi.ui.mine.ActivityListFragment;
import com.android.airayi.ui.mine.MineActivityListActivity;
import com.android.airayi.ui.release.ActivityAddressEdit;
import com.android.airayi.ui.release.ActivityCostActivity;
import com.android.airayi.ui.release.ActivityTimeActivity;
import com.android.airayi.ui.release.CreateActivityActivity;
import com.android.airayi.ui.release.EditInfoActivity;
import com.android.airayi.ui.view.AYWebView;
import com.android.airayi.ui.view.CustomJZView;
import com.android.airayi.ui.view.TitleLayout;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.tools.PictureFileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Activities as their users run them: create, edit, broadcast, detail, sign-up and its data. */
public class ActivityTest extends BackendTestBase {

    /**
     * The picker values and time() both use next year, so times entered in the UI match the times
     * compared against the store.
     */
    private static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    /**
     * Takes the intent that screen started last, asserts its target class, and builds the activity
     * from that same intent through to resumed, so the child sees the intent's extras.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the caller started for a result, lets the user work in it, hands the result back. */
    private static <T extends Activity> void forResult(Activity from, Class<T> type, Consumer<T> work) {
        // Pops the last startActivityForResult call, so the screen must have been started for a
        // result, not with plain startActivity.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        // After the work is done the child must be finishing; its result code and intent are then
        // delivered to the caller, and the looper runs so the caller's handling takes effect.
        work.accept(child);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk of the view tree; once a view matches, its own children are not searched.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Turns the wheels of the picker that shows (a negative value leaves a wheel) and confirms. */
    private static void pick(int... values) {
        // The picker is the latest dialog shown, and values go to its wheels in layout order:
        // pick(NEXT_YEAR, 3, 1, 9, 0) sets five wheels, while pick(-1, 5) would leave the first
        // wheel alone.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= 0) {
                wheels.get(i).setValue(values[i]);
            }
        }
        List<Button> buttons = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            // A button is clicked only if its text is exactly the confirm label, which singles it
            // out among the dialog's buttons.
            if (button.getText().toString().equals("确定")) {
                button.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startMain() {
        // Prefs outlive each simulated process, so this flag is set before every build to give
        // MainActivity the same value whatever earlier tests left behind.
        AppState.prefs.putBoolean("is_just_install", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Mine → my activities, on the tab of this position (1 published, 2 joined), once its list has n rows. */
    private static ListView myActivities(int position, int rows) {
        // Clicks the bottom Mine button, then the my-activities entry, and looks in the opened
        // screen for the ActivityListFragment whose intent_key_position argument matches; if
        // several match, the last one wins.
        MainActivity main = startMain();
        main.findViewById(R.id.bnt_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_activity).performClick();
        MineActivityListActivity mine = open(main, MineActivityListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment fragment : mine.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActivityListFragment && fragment.getArguments().getInt("intent_key_position") == position) {
                list = fragment.getView().findViewById(R.id.list);
            }
        }
        // A final copy, so the lambda below can read it.
        final ListView shown = list;
        assertNotNull(shown);
        // The rows come from a network reply, so the count is awaited; a list that never reaches
        // this count fails after waitFor's ten seconds.
        waitFor(() -> shown.getAdapter().getCount() == rows);
        return shown;
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter, so reading its text does not depend on layout
        // having run.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** What the account of this phone's own app sends: its user id and a token the server issued. */
    private static JSONObject asUser(String phone) {
        // Sends the user id from the store and a token the store issues for it, so the backend
        // treats the call as that account's.
        int uid = backend.store.accountByPhone(phone).getIntValue("UserId");
        JSONObject body = new JSONObject();
        body.put("userId", uid);
        body.put("token", backend.store.issueToken(uid));
        return body;
    }

    /** An activity the aunt published from her phone: its id. */
    private static int publishedByAunt(String title, String video) throws Exception {
        // Posts to the server as this account, with tag 61, city code 310100, 09:00 to 11:00 on 1
        // March next year, cost type 0 and the given video; the new id is read from the last row
        // of the activities table.
        JSONObject body = asUser("13800000002");
        body.put("title", title);
        body.put("activityType", 1);
        body.put("tagId", 61);
        body.put("startTime", time(9));
        body.put("endTime", time(11));
        body.put("city", "上海市上海市");
        body.put("address", "人民广场");
        body.put("CityCode", 310100);
        body.put("detail", "带孩子做手工");
        body.put("cover", new String[] {"http://example-bucket.oss.example/cover.jpg"});
        body.put("costType", 0);
        body.put("VideoResource", video);
        body.put("IsOpen", 1);
        http("POST", "/2.0/activity/createactivity", body.toJSONString());
        List<JSONObject> rows = backend.store.table("activities");
        return rows.get(rows.size() - 1).getIntValue("Id");
    }

    /**
     * Seconds since the epoch in the default time zone; clear() zeroes the seconds and
     * milliseconds. The picker's month wheel counts from 1, so pick(NEXT_YEAR, 3, 1, 9, 0) gives
     * the same moment as time(9), as the StartTime check confirms.
     */
    private static long time(int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(NEXT_YEAR, Calendar.MARCH, 1, hour, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void createFromTheReleaseMenuIsStoredAndListedAsPublished() throws Exception {
        loginAs("13800000002");
        // A 64×48 PNG becomes the gallery's only entry, so the picture step below has exactly this
        // file to hand back.
        File photo = File.createTempFile("cover", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        PictureSelectorActivity.GALLERY.clear();
        PictureSelectorActivity.GALLERY.add(photo.getAbsolutePath());

        MainActivity main = startMain();
        main.findViewById(R.id.bnt_release).performClick();
        // The release button shows a menu dialog, and its issue-activity entry starts the create
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_issue_activity).performClick();
        final CreateActivityActivity create = open(main, CreateActivityActivity.class);
        assertEquals("创建活动", text(create, R.id.text_title_content));
        waitFor(() -> text(create, R.id.tv_classify).equals("选择活动种类"));

        create.findViewById(R.id.ll_activity_classify).performClick();
        // Wheel index 0 is the kind later stored as TagId 61.
        pick(0);
        assertEquals("亲子活动", text(create, R.id.tv_classify));
        create.findViewById(R.id.ll_activity_time).performClick();
        forResult(create, ActivityTimeActivity.class, time -> {
            time.findViewById(R.id.ll_start_date).performClick();
            // Start at 9:00 and end at 11:00 on 1 March next year; the time screen's title button
            // confirms the times and finishes that screen with the result.
            pick(NEXT_YEAR, 3, 1, 9, 0);
            time.findViewById(R.id.ll_end_date).performClick();
            pick(NEXT_YEAR, 3, 1, 11, 0);
            time.findViewById(R.id.title_ope).performClick();
        });
        create.findViewById(R.id.ll_activity_address).performClick();
        forResult(create, ActivityAddressEdit.class, address -> {
            address.findViewById(R.id.text_city).performClick();
            // First province and first city on the two wheels; with the typed street this shows as
            // the city text plus the street, and CityCode 110100 is stored.
            pick(0, 0);
            ((EditText) address.findViewById(R.id.et_address)).setText("朝阳公园");
            address.findViewById(R.id.title_ope).performClick();
        });
        assertEquals("北京市北京市朝阳公园", text(create, R.id.tv_address));
        create.findViewById(R.id.create_activity_upload_image_layout).performClick();
        forResult(create, PictureSelectorActivity.class, picker -> { });
        assertEquals(View.VISIBLE, create.findViewById(R.id.create_activity_image_layout).getVisibility());
        create.findViewById(R.id.ll_activity_manner).performClick();
        // Wheel index 1 gives the charged label and CostType 1.
        pick(1);
        assertEquals("收费", text(create, R.id.tv_chco));

        // No title yet: refused, nothing sent.
        create.findViewById(R.id.title_ope).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        // Lets any request run to completion, so an empty table proves that none was sent.
        settleNetwork();
        assertTrue(backend.store.table("activities").isEmpty());
        assertFalse(create.isFinishing());

        create.findViewById(R.id.ll_activity_title).performClick();
        // The title is typed in the edit screen, and that screen's option text confirms it.
        forResult(create, EditInfoActivity.class, edit -> {
            ((EditText) edit.findViewById(R.id.info_content_et)).setText("周末亲子手工");
            ((TitleLayout) edit.findViewById(R.id.title_layout)).getOptionTextView().performClick();
        });
        ((EditText) create.findViewById(R.id.et_activity_describe)).setText("一起做灯笼");
        create.findViewById(R.id.title_ope).performClick();
        // Waiting for the screen to finish waits out its network calls before the table is read.
        waitFor(create::isFinishing);

        JSONObject row = backend.store.table("activities").get(0);
        assertEquals("周末亲子手工", row.getString("Title"));
        assertEquals(61, row.getIntValue("TagId"));
        assertEquals(110100, row.getIntValue("CityCode"));
        assertEquals(1, row.getIntValue("CostType"));
        assertEquals(time(9), row.getLongValue("StartTime"));
        assertEquals("一起做灯笼", row.getString("Detail"));
        // The cover URL points at the backend; the bytes it serves must equal the first file in
        // the picture selector's cache directory.
        String cover = row.getJSONArray("Cover").getString(0);
        assertTrue(cover, cover.startsWith("http://example-bucket.oss.example/"));
        File[] cut = PictureFileUtils.cacheDir(create).listFiles();
        assertArrayEquals(Files.readAllBytes(cut[0].toPath()), http("GET", new URL(cover).getPath(), null));

        // The published tab, position 1, now lists this single activity with its title and the
        // charged label.
        ListView published = myActivities(1, 1);
        View item = row(published, 0);
        assertEquals("周末亲子手工", text(item, R.id.activity_title));
        assertEquals("收费", text(item, R.id.activity_price_type));
    }

    /** The detail page as the activity lists open it. */
    private static ActivityDetailWebviewActivity detailOf(int id) {
        // Opens the detail page by id, with the extra a list would put, and waits until the web
        // view has loaded a URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailWebviewActivity.class)
                .putExtra("intent_activity_id_key", id);
        ActivityDetailWebviewActivity detail = Robolectric.buildActivity(ActivityDetailWebviewActivity.class, intent).setup().get();
        waitFor(() -> pageShown(detail) != null);
        return detail;
    }

    private static android.webkit.WebView webView(ActivityDetailWebviewActivity detail) {
        // The platform WebView inside AYWebView is cast out so Robolectric's web view shadow can
        // be used on it.
        return (android.webkit.WebView) ((AYWebView) detail.findViewById(R.id.activity_detail_webview)).getView();
    }

    /** The page the detail's web view loaded, as the server serves it. */
    private static String pageShown(ActivityDetailWebviewActivity detail) throws Exception {
        // Null until something has loaded; after that the page is fetched again from the backend
        // on every call, so it shows the store's current state, which the applicant-count checks
        // rely on.
        String url = shadowOf(webView(detail)).getLastLoadedUrl();
        return url == null ? null : new String(http("GET", new URL(url).getPath(), null), StandardCharsets.UTF_8);
    }

    /** What the page's script reaches as window.android. */
    private static ActivityDetailWebviewActivity.ActivityJsBridge bridge(ActivityDetailWebviewActivity detail) {
        // The object registered under the name android for the page's script; tests call its
        // methods as the page would.
        return (ActivityDetailWebviewActivity.ActivityJsBridge) shadowOf(webView(detail)).getJavascriptInterface("android");
    }

    @Test
    public void editFromMyPublishedListStoresTheChange() throws Exception {
        // Published over HTTP before the login, so it already exists when the list loads.
        int id = publishedByAunt("读绘本", null);
        loginAs("13800000002");
        ListView published = myActivities(1, 1);
        row(published, 0).findViewById(R.id.activity_modify).performClick();
        // The list's context is the hosting MineActivityListActivity, which is the screen that
        // started the edit.
        final CreateActivityActivity edit = open((Activity) published.getContext(), CreateActivityActivity.class);
        assertEquals("修改活动", text(edit, R.id.text_title_content));
        waitFor(() -> text(edit, R.id.tv_classify).equals("亲子活动"));
        assertEquals("读绘本", text(edit, R.id.tv_title));

        edit.findViewById(R.id.ll_activity_manner).performClick();
        pick(2);
        ((EditText) edit.findViewById(R.id.et_activity_describe)).setText("改在下午");
        edit.findViewById(R.id.title_ope).performClick();
        waitFor(edit::isFinishing);

        // Saving updates the same row: still one activity with the same id, the same title and
        // city code, and the new cost type and detail.
        assertEquals(1, backend.store.table("activities").size());
        JSONObject row = backend.store.table("activities").get(0);
        assertEquals(id, row.getIntValue("Id"));
        assertEquals("读绘本", row.getString("Title"));
        assertEquals(2, row.getIntValue("CostType"));
        assertEquals("改在下午", row.getString("Detail"));
        assertEquals(310100, row.getIntValue("CityCode"));
    }

    @Test
    public void clearingEveryFeeTierSendsTheEmptyListBack() {
        // A single empty tier is passed in; after the click on the title's right image, leaving by
        // back still returns RESULT_OK with an empty list rather than none.
        ArrayList<ActivityCostActivity.CostEntry> tiers = new ArrayList<>();
        tiers.add(new ActivityCostActivity.CostEntry());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCostActivity.class);
        intent.putExtra("INTENT_KEY_DATA", tiers);
        ActivityCostActivity cost = Robolectric.buildActivity(ActivityCostActivity.class, intent).setup().get();
        ((TitleLayout) cost.findViewById(R.id.title_layout)).getRightImageView().performClick();
        cost.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(cost).getResultCode());
        assertEquals(0, ((List<?>) shadowOf(cost).getResultIntent().getSerializableExtra("INTENT_KEY_RESULT_DATA")).size());
    }

    @Test
    public void broadcastFromTheDetailPageOpensTheCreateScreenInBroadcastMode() throws Exception {
        int id = publishedByAunt("读绘本", null);
        // Another account, user 104, opens the activity; calling broadcast on the bridge starts
        // the create screen with the original's fields filled in.
        loginAs("13800000004");
        ActivityDetailWebviewActivity detail = detailOf(id);
        bridge(detail).broadcast();
        final CreateActivityActivity broadcast = open(detail, CreateActivityActivity.class);
        waitFor(() -> text(broadcast, R.id.tv_classify).equals("亲子活动"));
        assertEquals("读绘本", text(broadcast, R.id.tv_title));
        assertEquals("上海市上海市人民广场", text(broadcast, R.id.tv_address));
        broadcast.findViewById(R.id.title_ope).performClick();
        waitFor(broadcast::isFinishing);

        // The broadcast becomes a second row: ActivityType 2, BroadcastId set to the original's
        // id, owned by the broadcaster, with the title copied.
        JSONObject row = backend.store.table("activities").get(1);
        assertEquals(2, row.getIntValue("ActivityType"));
        assertEquals(id, row.getIntValue("BroadcastId"));
        assertEquals(104, row.getIntValue("UserId"));
        assertEquals("读绘本", row.getString("Title"));
    }

    @Test
    public void detailOpensFromHomeAndTheSignUpIsStoredAndListedAsJoined() throws Exception {
        int id = publishedByAunt("读绘本", null);
        loginAs("13800000003");
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.hp_pager);
        // The home pager fills from the network; its fourth page holds the activity list.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Each fragment's children are appended while the list is walked, so nested pager
        // fragments are reached too; only the homepage ActivityListFragment is wanted.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        ListView list = null;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            if (fragments.get(i) instanceof com.android.airayi.ui.homepage.ActivityListFragment) {
                list = fragments.get(i).getView().findViewById(R.id.list);
            }
        }
        final ListView home = list;
        assertNotNull(home);
        // Header views count as adapter rows, so the one activity sits at index
        // getHeaderViewsCount().
        waitFor(() -> home.getAdapter().getCount() == home.getHeaderViewsCount() + 1);
        int position = home.getHeaderViewsCount();
        assertEquals("读绘本", text(row(home, position), R.id.activity_title));
        home.performItemClick(row(home, position), position, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The click starts the detail screen with the activity's id, and the detail screen is then
        // built from that same intent.
        assertEquals(id, opened.getIntExtra("intent_activity_id_key", 0));
        final ActivityDetailWebviewActivity detail =
                Robolectric.buildActivity(ActivityDetailWebviewActivity.class, opened).setup().get();
        waitFor(() -> pageShown(detail) != null);
        assertTrue(pageShown(detail).contains("读绘本"));
        assertTrue(pageShown(detail).contains("上海市上海市人民广场"));
        assertTrue(pageShown(detail).contains("http://example-bucket.oss.example/cover.jpg"));
        // The page starts with a count of 0; opeBtn on the bridge signs up the logged-in user 103
        // as one activityApplies row, and the page fetched again shows 1.
        assertTrue(pageShown(detail).contains("报名人数：0"));

        bridge(detail).opeBtn();
        waitFor(() -> backend.store.table("activityApplies").size() == 1);
        assertEquals(103, backend.store.table("activityApplies").get(0).getIntValue("UserId"));
        assertTrue(pageShown(detail).contains("报名人数：1"));

        // The joined tab, position 2, now lists the activity.
        ListView joined = myActivities(2, 1);
        assertEquals("读绘本", text(row(joined, 0), R.id.activity_title));
    }

    @Test
    public void theSignUpDataOfMyActivityListsItsApplicants() throws Exception {
        int id = publishedByAunt("读绘本", null);
        // Two other accounts sign up over HTTP, each with its own token, before the owner logs in.
        for (String phone : new String[] {"13800000003", "13800000004"}) {
            JSONObject apply = asUser(phone);
            apply.put("activityId", id);
            http("POST", "/activity/apply", apply.toJSONString());
        }
        loginAs("13800000002");
        ListView published = myActivities(1, 1);
        row(published, 0).findViewById(R.id.activity_data).performClick();
        final ActivityCheckDataActivity data = open((Activity) published.getContext(), ActivityCheckDataActivity.class);
        final ListView applicants = data.findViewById(R.id.list);
        // Applicants are listed in sign-up order: the first row shows the first account's stored
        // nickname and the second row the second account's phone.
        waitFor(() -> applicants.getAdapter().getCount() == 2);
        assertEquals("进场人数：2", text(data, R.id.check_data_enter));
        assertEquals(backend.store.accountByPhone("13800000003").getString("NickName"), text(row(applicants, 0), R.id.apply_name));
        assertEquals("13800000004", text(row(applicants, 1), R.id.apply_phone));
    }

    @Test
    public void theDetailPagesVideoCallPlaysTheVideoFullScreen() throws Exception {
        int id = publishedByAunt("读绘本", "http://example-bucket.oss.example/clip.mp4");
        ActivityDetailWebviewActivity detail = detailOf(id);
        // The page served for an activity with a video calls android.palyVideo; calling it on the
        // bridge opens the video screen, whose first content child is the player holding the same
        // URL.
        assertTrue(pageShown(detail).contains("android.palyVideo()"));
        bridge(detail).palyVideo();
        ActivityVideoActivity video = open(detail, ActivityVideoActivity.class);
        View player = ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player instanceof CustomJZView);
        assertEquals("http://example-bucket.oss.example/clip.mp4", ((CustomJZView) player).getCurrentUrl().toString());
    }
}
