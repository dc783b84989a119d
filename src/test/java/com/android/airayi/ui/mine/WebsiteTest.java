/*
 * Builds, saves and previews the boss account's company micro-website through its editor screens,
 * checking the stored websites row, what the editor and preview show, and the share record. The
 * editor starts the field screens, the background and album pickers and the review chooser for
 * results, and each result is handed back with handBack before the next step. Picture screens read
 * file paths from two static GALLERY lists that tests fill just before opening them and the @After
 * hook empties. openSite expects no saved site, so the entry opens the editor; the test that seeds
 * a saved site lands on the preview instead.
 */
package com.android.airayi.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.resume.ServicePhotoActivity;
import com.android.airayi.ui.mine.website.MyWebsiteActivity;
import com.android.airayi.ui.mine.website.WebsiteBackgroundActivity;
import com.android.airayi.ui.mine.website.WebsiteEditAddress;
import com.android.airayi.ui.mine.website.WebsiteEditIntroduction;
import com.android.airayi.ui.mine.website.WebsiteEditPhone;
import com.android.airayi.ui.mine.website.WebsiteEvaluateActivity;
import com.android.airayi.ui.mine.website.WebsitePreviewActivity;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AYWebView;
import com.luck.picture.lib.PictureSelectorActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

/** The company micro-website, from the Mine tab of the boss account. */
public class WebsiteTest extends MineTabTestBase {
    /**
     * The account used by every test here; the seeded site, the review and the share all give its
     * user id as 105.
     */
    private static final String BOSS = "13800000005";

    @After
    public void emptyGalleries() {
        PictureSelectorActivity.GALLERY.clear();
        // Both picker classes keep static lists, so both must be emptied between tests.
        ISListActivity.GALLERY.clear();
    }

    @Test
    public void theBuiltSiteIsSavedAndShownAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyWebsiteActivity site = openSite();

        // Background: a picture of one's own, uploaded and chosen.
        WebsiteBackgroundActivity backgrounds = backgroundsWithAnUpload(site);
        // Tile 0 of the my-backgrounds grid is the one that opens the picker
        // (backgroundsWithAnUpload clicks it), so tile 1 is the freshly picked upload.
        choose(backgrounds, R.id.my_background_gridview, 1);
        handBack(site, backgrounds);

        // Logo: picked, cropped and uploaded.
        site.findViewById(R.id.website_logo_layout).performClick();
        handBack(site, nextForResult(site, PictureSelectorActivity.class));
        // The logo image appears only after the pick has been processed, so its visibility is
        // polled.
        waitFor(() -> site.findViewById(R.id.website_logo_img).getVisibility() == View.VISIBLE);

        editField(site, R.id.website_address_layout, WebsiteEditAddress.class, R.id.et_city, "深圳南山科技园");
        editField(site, R.id.website_phone_layout, WebsiteEditPhone.class, R.id.phone, "075512345678");
        editField(site, R.id.website_introduction_layout, WebsiteEditIntroduction.class, R.id.introduction, "十年家政老店");

        // Album: two photos from the gallery, uploaded.
        site.findViewById(R.id.website_photo_layout).performClick();
        final ServicePhotoActivity photos = nextForResult(site, ServicePhotoActivity.class);
        ISListActivity.GALLERY.addAll(Arrays.asList(imageFile(), imageFile()));
        ((AdapterView<?>) photos.findViewById(R.id.service_photo_gridview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.create_activity__dialog_text_2).performClick();
        handBack(photos, nextForResult(photos, ISListActivity.class));
        photos.findViewById(R.id.title_ope).performClick();
        // The album screen is waited on until it finishes, and only then is its result handed to
        // the editor, whose row shows the count.
        waitFor(photos::isFinishing);
        handBack(site, photos);
        assertEquals("共2张", text(site, R.id.website_photo_text));

        // Service tags: two chosen in the picker.
        final TagFlowLayout tags = site.findViewById(R.id.website_require);
        // Before any tags are chosen the flow layout holds only the add tile, at child 0.
        tags.getChildAt(0).findViewById(R.id.add_service).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TagFlowLayout offered = picker.findViewById(R.id.service_require);
        offered.getChildAt(0).performClick();
        offered.getChildAt(2).performClick();
        picker.findViewById(R.id.confirm).performClick();
        // Two chosen tags plus the add tile give three children once the editor applies the
        // choice.
        waitFor(() -> tags.getChildCount() == 3);

        ((Switch) site.findViewById(R.id.website_teacher_swicth)).setChecked(true);
        site.findViewById(R.id.title_ope).performClick();
        // Saving opens the preview; the wait peeks at the next started Intent without taking it,
        // so next can still build the preview afterwards.
        waitFor(() -> WebsitePreviewActivity.class.getName().equals(
                shadowOf(site).peekNextStartedActivity().getComponent().getClassName()));

        JSONObject saved = backend.store.table("websites").get(0);
        assertEquals("深圳南山科技园", saved.getString("Address"));
        assertEquals(2, saved.getJSONArray("Picture").size());
        // The chosen background is the uploaded picture, so its URL must also be among the URLs in
        // Manual.
        assertTrue(saved.getJSONArray("Manual").contains(saved.getString("Background")));
        assertTrue(saved.getString("Logo").startsWith("http://example-bucket.oss.example/"));

        // The preview it opens leads back to the editor, which shows the saved site.
        WebsitePreviewActivity preview = next(site, WebsitePreviewActivity.class);
        final View edit = preview.findViewById(R.id.edit_website_layout);
        // The edit link on the preview is shown only once the preview has loaded, so it is polled.
        waitFor(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        final MyWebsiteActivity again = next(preview, MyWebsiteActivity.class);
        final TagFlowLayout shownTags = again.findViewById(R.id.website_require);
        // The tags and the text fields fill in asynchronously, so the wait covers both before any
        // of them is read.
        waitFor(() -> shownTags.getChildCount() == 3 && text(again, R.id.website_phone_text).length() > 0);
        assertEquals("深圳南山科技园", text(again, R.id.website_address_text));
        assertEquals("075512345678", text(again, R.id.website_phone_text));
        assertEquals("十年家政老店", text(again, R.id.website_introduction_text));
        assertEquals("共2张", text(again, R.id.website_photo_text));
        assertEquals(View.VISIBLE, again.findViewById(R.id.website_logo_img).getVisibility());
        assertTrue(((Switch) again.findViewById(R.id.website_teacher_swicth)).isChecked());
        // Offered tags 0 and 2 come back as the first two tags, in the order they were clicked.
        assertEquals("月嫂", ((TextView) shownTags.getChildAt(0).findViewById(R.id.service_text)).getText().toString());
        assertEquals("催乳", ((TextView) shownTags.getChildAt(1).findViewById(R.id.service_text)).getText().toString());

        // The picker opened on the saved tags and confirmed unchanged keeps them.
        shownTags.getChildAt(2).findViewById(R.id.add_service).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        // Lets any request from the confirm finish before the count is checked, so a late reload
        // would still be seen.
        settleNetwork();
        assertEquals(3, shownTags.getChildCount());
    }

    @Test
    public void upToFiveReviewsAreKeptAndASixthIsRefused() {
        // A review an aunt left on an order the boss posted, as the orders part stores it.
        JSONObject evaluation = new JSONObject();
        // Review 900 must come first in the kept list, ahead of the reviews backend.store already
        // holds for this account.
        evaluation.put("Id", 900);
        evaluation.put("TargetUserId", 105);
        evaluation.put("Name", "王阿姨");
        evaluation.put("Score", 5);
        backend.store.table("evaluations").add(evaluation);
        MyWebsiteActivity site = openSite();

        site.findViewById(R.id.website_goodevaluate_layout).performClick();
        final WebsiteEvaluateActivity reviews = nextForResult(site, WebsiteEvaluateActivity.class);
        final ListView list = reviews.findViewById(R.id.list);
        // The list holds this review plus six others already in backend.store, seven rows in all,
        // and row 0 is the new one.
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("王阿姨", ((TextView) row(list, 0).findViewById(R.id.good_name)).getText().toString());
        // Six ticks against a limit of five: rows 0 to 4 are kept, and the sixth tick is refused
        // with a toast.
        for (int i = 0; i < 6; i++) {
            row(list, i).findViewById(R.id.good_checked_img).performClick();
        }
        assertEquals("好评最多可以选择5条", ShadowToast.getTextOfLatestToast());

        reviews.findViewById(R.id.title_ope).performClick();
        waitFor(reviews::isFinishing);
        handBack(site, reviews);
        assertEquals("显示", text(site, R.id.website_goodevaluate_text));
        JSONArray kept = backend.store.table("websites").get(0).getJSONArray("Appraise");
        // The kept ids follow the ticked rows: 900 from row 0, then 501 to 504 from rows 1 to 4.
        assertEquals(Arrays.asList(900, 501, 502, 503, 504), kept.toJavaList(Integer.class));
    }

    @Test
    public void thePreviewShowsTheSavedSiteAndMakesItsShareLink() throws Exception {
        JSONObject saved = new JSONObject();
        saved.put("UserId", 105);
        saved.put("Id", 105);
        saved.put("Address", "深圳福田");
        saved.put("Phone", "075587654321");
        saved.put("Description", "用心服务每个家庭");
        saved.put("AppraiseShow", 2);
        saved.put("Picture", new JSONArray());
        saved.put("Manual", new JSONArray());
        saved.put("Tags", new JSONArray(Arrays.asList(4)));
        saved.put("Appraise", new JSONArray(Arrays.asList(506)));
        // A saved site makes the Mine-tab entry open the preview, not the editor that openSite
        // reaches when nothing is saved.
        saved.put("Saved", true);
        backend.store.table("websites").add(saved);
        MainActivity main = openMineTab(BOSS);

        main.findViewById(R.id.mine_official_website).performClick();
        WebsitePreviewActivity preview = next(main, WebsitePreviewActivity.class);
        // AYWebView wraps the platform WebView, and the loaded URL is read from that inner view's
        // shadow.
        final android.webkit.WebView page = (android.webkit.WebView) ((AYWebView) preview.findViewById(R.id.website_webview)).getView();
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page is fetched from the backend by its path, so its text can be checked directly
        // instead of through the WebView.
        String html = fetch(url);
        assertTrue(html, html.contains("好帮手家政") && html.contains("深圳福田") && html.contains("075587654321")
                && html.contains("用心服务每个家庭") && html.contains("保洁") && html.contains("钱妈妈"));

        preview.findViewById(R.id.website_share).performClick();
        waitFor(() -> backend.store.table("shares").size() == 1);
        settleNetwork();
        JSONObject share = backend.store.table("shares").get(0);
        assertEquals(11, share.getIntValue("CType"));
        // CId carries the site's id, 105.
        assertEquals(105, share.getIntValue("CId"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aDefaultBackgroundChosenBesideANewUploadIsTheOneReturned() throws Exception {
        WebsiteBackgroundActivity backgrounds = backgroundsWithAnUpload(openSite());
        choose(backgrounds, R.id.default_background_gridview, 1);

        // Tile 1 of the default grid is chosen, so its URL is the one returned; the new upload is
        // not returned but is still saved to Manual.
        assertEquals("https://api.example/website/background2.jpg",
                shadowOf(backgrounds).getResultIntent().getStringExtra("intent_key_url"));
        assertEquals(1, backend.store.table("websites").get(0).getJSONArray("Manual").size());
    }

    @Test
    public void aNewUploadRemovedBeforeSavingIsNeitherUploadedNorSaved() throws Exception {
        WebsiteBackgroundActivity backgrounds = backgroundsWithAnUpload(openSite());
        AdapterView<?> mine = backgrounds.findViewById(R.id.my_background_gridview);
        // The tile is built fresh from the adapter. Its cancel button removes the new upload from
        // the adapter's data, leaving only the picker tile.
        mine.getAdapter().getView(1, null, null).findViewById(R.id.cancel).performClick();
        assertEquals(1, mine.getAdapter().getCount());

        backgrounds.findViewById(R.id.title_ope).performClick();
        waitFor(backgrounds::isFinishing);
        assertTrue(backend.store.table("websites").get(0).getJSONArray("Manual").isEmpty());
        // Nothing was uploaded, so neither the stored site nor the object table holds anything.
        assertTrue(backend.store.table("ossObjects").isEmpty());
    }

    /** The background screen, with a picture of one's own picked from the gallery (not yet saved). */
    private static WebsiteBackgroundActivity backgroundsWithAnUpload(MyWebsiteActivity site) throws Exception {
        site.findViewById(R.id.website_background_layout).performClick();
        WebsiteBackgroundActivity backgrounds = nextForResult(site, WebsiteBackgroundActivity.class);
        final AdapterView<?> mine = backgrounds.findViewById(R.id.my_background_gridview);
        // The grid starts with only the picker tile; the wait makes sure it has loaded before item
        // 0 is clicked.
        waitFor(() -> mine.getAdapter().getCount() == 1);
        PictureSelectorActivity.GALLERY.add(imageFile());
        mine.performItemClick(null, 0, 0);
        // The second option of the source dialog starts the picture picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_activity__dialog_text_2).performClick();
        handBack(backgrounds, nextForResult(backgrounds, PictureSelectorActivity.class));
        return backgrounds;
    }

    /** Ticks the grid's tile and saves the backgrounds. */
    private static void choose(WebsiteBackgroundActivity backgrounds, int grid, int position) {
        AdapterView<?> tiles = backgrounds.findViewById(grid);
        // getView builds a detached tile, and clicking its check image is what marks the tile as
        // chosen.
        tiles.getAdapter().getView(position, null, null).findViewById(R.id.background_checked_img).performClick();
        backgrounds.findViewById(R.id.title_ope).performClick();
        // choose saves and waits for the screen to finish; the caller hands the result back.
        waitFor(backgrounds::isFinishing);
    }

    /** The boss's site editor, opened from the Mine tab before any site was saved. */
    private MyWebsiteActivity openSite() {
        MainActivity main = openMineTab(BOSS);
        main.findViewById(R.id.mine_official_website).performClick();
        final MyWebsiteActivity site = next(main, MyWebsiteActivity.class);
        final TagFlowLayout tags = site.findViewById(R.id.website_require);
        // "必填" is what the address row shows when empty, and a single child is the add tile alone,
        // so the wait ends once the empty site has loaded.
        waitFor(() -> tags.getChildCount() == 1 && "必填".equals(text(site, R.id.website_address_text)));
        return site;
    }

    /** Opens the row's single-field editor, types the value and confirms it. */
    private static void editField(Activity site, int row, Class<? extends Activity> editor, int input, String value) {
        site.findViewById(row).performClick();
        Activity field = nextForResult(site, editor);
        ((EditText) field.findViewById(input)).setText(value);
        field.findViewById(R.id.title_ope).performClick();
        handBack(site, field);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page at the app's URL, as the stand-in serves it (the host part is ignored). */
    private static String fetch(String url) throws Exception {
        URL local = new URL(backend.url() + new URL(url).getPath());
        try (InputStream in = local.openStream(); Scanner all = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty page would make it throw instead.
            return all.useDelimiter("\\A").next();
        }
    }

    private static String imageFile() throws Exception {
        File file = File.createTempFile("website", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A real 60x40 JPEG at quality 90 is written, so the file decodes as an image.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }
}
