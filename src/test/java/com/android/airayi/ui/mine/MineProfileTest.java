/*
 * Drives the Mine tab's header, the personal-profile editor and another user's page through real
 * screens, then checks both the stored account rows in backend.store and what the screens show
 * afterwards. Each test logs in, sometimes seeds backend.store first, and walks from screen to
 * screen by building the Intent the previous screen started, using the base class helpers. Field
 * editors and the picture picker are started for a result, and their results are passed back by
 * hand with handBack. The picker reads paths from its static GALLERY list, which a test fills
 * before opening it and the @After hook empties.
 */
package com.android.airayi.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.info.EditAddressActivity;
import com.android.airayi.ui.mine.info.EditAgeActivity;
import com.android.airayi.ui.mine.info.EditNickNameActivity;
import com.android.airayi.ui.mine.info.EditPersonalInfoActivity;
import com.android.airayi.ui.mine.info.EditSignActivity;
import com.android.airayi.ui.mine.info.EditWorkAgeActivity;
import com.android.airayi.ui.mine.resume.EditAyiResumeActivity;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The Mine tab's header, the profile editor, and another user's page. */
public class MineProfileTest extends MineTabTestBase {

    /**
     * GALLERY is static, so a path left in it would reach the picker in the next test; clearing it
     * after each test keeps the picker's contents local to one test.
     */
    @After
    public void emptyGallery() {
        PictureSelectorActivity.GALLERY.clear();
    }

    @Test
    public void headerShowsTheServersProfile() {
        // The name and organization are changed only after login, so the header can show them only
        // by reading the account again when the tab is shown.
        loginAs("13800000005");
        JSONObject boss = backend.store.accountByPhone("13800000005");
        boss.put("NickName", "刘总");
        boss.put("Organization", "安心家政");
        MainActivity main = showMineTab();
        final TextView name = main.findViewById(R.id.name);
        // The header fills in from an asynchronous reply, so the name is polled rather than read
        // at once.
        waitFor(() -> "刘总".equals(name.getText().toString()));
        assertEquals("安心家政", ((TextView) main.findViewById(R.id.organization)).getText().toString());
    }

    @Test
    public void editedProfileAndNewAvatarAreSavedAndShownAgain() throws Exception {
        // Each field editor is its own screen started for a result; editField types the value,
        // confirms and feeds the result back, so the profile editor holds all five values before
        // saving.
        MainActivity main = openMineTab("13800000002");
        EditPersonalInfoActivity edit = openProfileEditor(main);

        editField(edit, R.id.nickname_layout, EditNickNameActivity.class, R.id.nickname, "王秀英");
        editField(edit, R.id.age_layout, EditAgeActivity.class, R.id.age, "46");
        editField(edit, R.id.sign_layout, EditSignActivity.class, R.id.sign, "用心带娃");
        editField(edit, R.id.address_layout, EditAddressActivity.class, R.id.et_city, "北京朝阳");
        editField(edit, R.id.workyears_layout, EditWorkAgeActivity.class, R.id.workage, "8");
        // The image path is queued before the avatar row is clicked, so the picker started for a
        // result has a file to hand back.
        PictureSelectorActivity.GALLERY.add(imageFile());
        edit.findViewById(R.id.avatar_layout).performClick();
        handBack(edit, nextForResult(edit, PictureSelectorActivity.class));

        // The save goes through the backend, so the test waits for the editor to finish before it
        // reads the account row.
        edit.findViewById(R.id.title_ope).performClick();
        waitFor(edit::isFinishing);

        JSONObject aunt = backend.store.accountByPhone("13800000002");
        assertEquals("王秀英", aunt.getString("NickName"));
        // Age and work years are typed as text but must be stored as numbers: the typed "46"
        // becomes 46.
        assertEquals(46, aunt.getIntValue("Age"));
        assertEquals("用心带娃", aunt.getString("Sign"));
        assertEquals("北京朝阳", aunt.getString("Area"));
        assertEquals(8, aunt.getIntValue("WorkAge"));
        String avatar = aunt.getString("AvatarUrl");
        // The URL is passed as the message, so a failure shows the actual value.
        assertTrue(avatar, avatar.startsWith("http://example-bucket.oss.example/"));
        assertEquals(avatar, UserSession.getInstance().getAvatarUrl());
        // The object key is the URL's last path segment: for a URL ending "/abc.jpg" the key is
        // "abc.jpg". It must appear among the stored objects, which shows the image was uploaded
        // and not only linked.
        String key = avatar.substring(avatar.lastIndexOf('/') + 1);
        assertTrue(backend.store.table("ossObjects").stream().anyMatch(o -> key.equals(o.getString("Key"))));

        // Back on the Mine tab, and in the editor opened again.
        mainController.pause().resume();
        // Pausing and resuming the main screen runs its resume path again, and that brings the new
        // nickname into the header.
        final TextView name = main.findViewById(R.id.name);
        waitFor(() -> "王秀英".equals(name.getText().toString()));
        EditPersonalInfoActivity again = openProfileEditor(main);
        assertEquals("王秀英", text(again, R.id.nickname_text));
        assertEquals("46", text(again, R.id.age_text));
        assertEquals("用心带娃", text(again, R.id.sign_text));
        assertEquals("北京朝阳", text(again, R.id.address_text));
        // The work-years row shows the stored 8 with the unit appended, as "8年".
        assertEquals("8年", text(again, R.id.workyears_text));
    }

    @Test
    public void savingWithoutANewAvatarKeepsTheOldOne() {
        // The URL is set before the tab opens, so the editor starts with an avatar already on the
        // account.
        backend.store.accountByPhone("13800000002").put("AvatarUrl", "http://example-bucket.oss.example/old.jpg");
        MainActivity main = openMineTab("13800000002");
        EditPersonalInfoActivity edit = openProfileEditor(main);
        editField(edit, R.id.nickname_layout, EditNickNameActivity.class, R.id.nickname, "王秀英");

        edit.findViewById(R.id.title_ope).performClick();
        waitFor(edit::isFinishing);

        JSONObject aunt = backend.store.accountByPhone("13800000002");
        assertEquals("王秀英", aunt.getString("NickName"));
        // A save with no newly picked image must keep the old URL, both in the stored row and in
        // the session.
        assertEquals("http://example-bucket.oss.example/old.jpg", aunt.getString("AvatarUrl"));
        assertEquals("http://example-bucket.oss.example/old.jpg", UserSession.getInstance().getAvatarUrl());
    }

    @Test
    public void anotherUsersPageOpensFromTheirAvatar() {
        // The orders and the evaluation below all target user 102, whose sign is set here; her
        // page counts from them.
        backend.store.accountByPhone("13800000002").put("Sign", "专业月嫂");
        JSONObject served = new JSONObject();
        served.put("RaltenexUserId", 102);
        served.put("Stage", "completed");
        // There are two orders for her, one completed and one still in work: the page counts both
        // as taken (接单2) and only the completed one as served (服务1).
        backend.store.table("orders").add(served);
        JSONObject hired = new JSONObject();
        hired.put("RaltenexUserId", 102);
        hired.put("Stage", "working");
        backend.store.table("orders").add(hired);
        JSONObject evaluation = new JSONObject();
        evaluation.put("TargetUserId", 102);
        evaluation.put("Score", 4);
        // A single evaluation with score 4 makes her shown rating exactly 4.
        backend.store.table("evaluations").add(evaluation);
        MainActivity main = openMineTab("13800000004");
        main.findViewById(R.id.mine_my_aunt).performClick();
        MyRealtionListActivity aunts = next(main, MyRealtionListActivity.class);
        final ListView list = aunts.findViewById(R.id.fanslistview);
        waitFor(() -> list.getAdapter().getCount() == 1);

        row(list, 0).findViewById(R.id.fans_avatar).performClick();
        PersonInfoActivity person = next(aunts, PersonInfoActivity.class);
        final TextView name = person.findViewById(R.id.name);
        waitFor(() -> "王阿姨".equals(name.getText().toString()));
        assertEquals("专业月嫂", text(person, R.id.sign));
        // Only the ending of the info line is fixed, and the role only has to be filled, not match
        // a given text.
        assertTrue(text(person, R.id.info).endsWith("北京"));
        assertNotEquals("", text(person, R.id.role));
        assertEquals("接单2", text(person, R.id.receipt_count));
        assertEquals("服务1", text(person, R.id.service_count));
        assertEquals(4f, ((RatingBar) person.findViewById(R.id.service_ratingbar)).getRating(), 0f);
        assertEquals("新手妈妈必修课", text(person, R.id.learn_title));
    }

    /** The aunt's personal page is her résumé editor; its first row opens the profile editor. */
    private static EditPersonalInfoActivity openProfileEditor(MainActivity main) {
        main.findViewById(R.id.mine_right_top_btn).performClick();
        EditAyiResumeActivity resume = next(main, EditAyiResumeActivity.class);
        resume.findViewById(R.id.edit_info_layout).performClick();
        return next(resume, EditPersonalInfoActivity.class);
    }

    /** Opens the row's single-field editor, types the value and confirms it. */
    private static void editField(Activity edit, int row, Class<? extends Activity> editor, int input, String value) {
        edit.findViewById(row).performClick();
        // nextForResult takes the Intent started with startActivityForResult, so the field screen
        // must have been started that way.
        Activity field = nextForResult(edit, editor);
        ((EditText) field.findViewById(input)).setText(value);
        field.findViewById(R.id.title_ope).performClick();
        // handBack reads the result code and data that the confirm click set, so it must run after
        // that click.
        handBack(edit, field);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String imageFile() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A real 60x40 JPEG at quality 90 is written, so the file decodes as an image.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }
}
