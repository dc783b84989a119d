/*
 * Drives the certification and résumé screens end to end against the test backend. Users open
 * their Mine tab, fill forms by picking generated JPEGs through the image list and submit, and the
 * tests then read the backend store's tables and accounts to check what was saved. The approval
 * tests seed pending requests by posting straight to the backend, then act as the reviewer and
 * check both the list rows and the applicants' own screens. GALLERY is static shared state that
 * pick and the photo test fill and the After hook empties. The helpers find fragments, rows and
 * texts, and throw AssertionError when they are absent.
 */
package com.android.airayi.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.auth.AuthServiceTeacherFragment;
import com.android.airayi.ui.mine.auth.AyiAuthFragment;
import com.android.airayi.ui.mine.auth.AyiExamineActivity;
import com.android.airayi.ui.mine.auth.CertificateActivity;
import com.android.airayi.ui.mine.auth.CheckAuthActivity;
import com.android.airayi.ui.mine.auth.IdentitycardActivity;
import com.android.airayi.ui.mine.auth.LicenseActivity;
import com.android.airayi.ui.mine.auth.MineAuthActivity;
import com.android.airayi.ui.mine.auth.ServierExamineActivity;
import com.android.airayi.ui.mine.resume.AyiResumeActivity;
import com.android.airayi.ui.mine.resume.EditAyiResumeActivity;
import com.android.airayi.ui.mine.resume.ServicePhotoActivity;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Certification requests and their approval, and the aunt's résumé. */
public class CertificationTest extends MineTabTestBase {
    /**
     * Prefix of every uploaded picture URL; the tests treat a stored field that starts with it as
     * an uploaded picture.
     */
    private static final String OSS = "http://example-bucket.oss.example/";

    @Before
    public void allowPhotos() {
        // Granted before each test so the picture slots can open the camera and image list instead
        // of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void emptyGallery() {
        // GALLERY is static, so it is emptied after each test; otherwise images left by one test
        // would be handed back in the next.
        ISListActivity.GALLERY.clear();
    }

    @Test
    public void pendingAuntSubmitsHerCertificationAndSeesItWhenBack() throws Exception {
        MainActivity main = openMineTab("13800000007");
        main.findViewById(R.id.mine_skill_certification).performClick();
        MineAuthActivity auth = next(main, MineAuthActivity.class);
        assertEquals("认证管理", text(auth, R.id.text_title_content));
        final AyiAuthFragment form = fragment(auth, AyiAuthFragment.class);
        // The form's rows listen once the stored request has come back.
        waitFor(() -> form.getView().findViewById(R.id.identitycard_layout).hasOnClickListeners());
        // Before anything is sent the button still reads 提交; it changes once a request is on the
        // server.
        assertEquals("提交", text(form.getView(), R.id.ayi_submit));

        form.getView().findViewById(R.id.identitycard_layout).performClick();
        IdentitycardActivity card = nextForResult(auth, IdentitycardActivity.class);
        // The identity card needs both sides picked before its submit hands the screen back to the
        // form.
        pick(card, R.id.card_front_layout);
        pick(card, R.id.card_back_layout);
        card.findViewById(R.id.card_submit).performClick();
        handBack(auth, card);
        certificate(auth, form, R.id.health_layout, "健康证");
        certificate(auth, form, R.id.mumcare_layout, "母婴护理师证");
        // Only the three sections filled in show 已上传; the 育婴师 slot was never touched and stays
        // 未上传.
        assertEquals("已上传", text(form.getView(), R.id.identitycard_text));
        assertEquals("未上传", text(form.getView(), R.id.babycare_text));

        form.getView().findViewById(R.id.ayi_submit).performClick();
        // The aunt form stays open after submitting; its button text changing is the sign that the
        // server accepted the request.
        waitFor(() -> "已申请，继续修改".equals(text(form.getView(), R.id.ayi_submit)));
        List<JSONObject> requests = backend.store.table("nannyRequests");
        assertEquals(1, requests.size());
        JSONObject request = requests.get(0);
        assertEquals(107, request.getIntValue("UserId"));
        // Each of the four pictures must have become an upload URL.
        for (String field : new String[]{"IdCardFront", "IdCardBack", "HealthCard", "MuyinghuliCard"}) {
            assertTrue(field, request.getString(field).startsWith(OSS));
        }
        // The skipped certificate is absent from the request, so getString gives null.
        assertEquals(null, request.getString("YuyingshiCard"));
        // Four uploads: two card sides, the health card and the 母婴护理师 card, one object per picked
        // picture.
        assertEquals(4, backend.store.table("ossObjects").size());

        // She leaves and comes back: the stored request fills the form.
        auth.finish();
        main.findViewById(R.id.mine_skill_certification).performClick();
        MineAuthActivity again = next(main, MineAuthActivity.class);
        final AyiAuthFragment stored = fragment(again, AyiAuthFragment.class);
        waitFor(() -> "已申请，继续修改".equals(text(stored.getView(), R.id.ayi_submit)));
        assertEquals("已上传", text(stored.getView(), R.id.identitycard_text));
        assertEquals("已上传", text(stored.getView(), R.id.health_text));
        assertEquals("已上传", text(stored.getView(), R.id.mumcare_text));
        // The reloaded form keeps the same filled and unfilled slots as before, so the stored
        // request, not local state, fills it.
        assertEquals("未上传", text(stored.getView(), R.id.babycare_text));
    }

    @Test
    public void parentSubmitsTheCompanyCertification() throws Exception {
        MainActivity main = openMineTab("13800000009");
        main.findViewById(R.id.mine_skill_certification).performClick();
        MineAuthActivity auth = next(main, MineAuthActivity.class);
        assertEquals("我的认证", text(auth, R.id.text_title_content));
        final AuthServiceTeacherFragment form = fragment(auth, AuthServiceTeacherFragment.class);
        // Lets the form's initial load finish before its rows are tapped.
        settleNetwork();

        form.getView().findViewById(R.id.service_identitycard_layout).performClick();
        IdentitycardActivity card = nextForResult(auth, IdentitycardActivity.class);
        pick(card, R.id.card_front_layout);
        pick(card, R.id.card_back_layout);
        card.findViewById(R.id.card_submit).performClick();
        handBack(auth, card);
        form.getView().findViewById(R.id.service_layout).performClick();
        LicenseActivity license = nextForResult(auth, LicenseActivity.class);
        // The licence screen needs a picture, the company name and the registration number before
        // it is submitted.
        pick(license, R.id.license_layout);
        ((EditText) license.findViewById(R.id.license_nema_text)).setText("杭州贴心家政有限公司");
        ((EditText) license.findViewById(R.id.license_registernumber_text)).setText("91330100MA2XXXXX1");
        license.findViewById(R.id.license_submit).performClick();
        handBack(auth, license);
        assertEquals("已上传", text(form.getView(), R.id.service_identitycard_text));
        assertEquals("已上传", text(form.getView(), R.id.service_text));

        form.getView().findViewById(R.id.service_submit).performClick();
        // Unlike the aunt form, this form closes its screen once the request is accepted.
        waitFor(auth::isFinishing);
        JSONObject request = backend.store.table("qiyeRequests").get(0);
        // 109 is the account behind phone 13800000009 that submitted the form.
        assertEquals(109, request.getIntValue("UserId"));
        assertEquals("杭州贴心家政有限公司", request.getString("CharteredName"));
        assertEquals("91330100MA2XXXXX1", request.getString("RegistNumber"));
        for (String field : new String[]{"IdCardFront", "IdCardBack", "YinyeCard"}) {
            assertTrue(field, request.getString(field).startsWith(OSS));
        }

        // Opening the screen again must show the request as already sent.
        main.findViewById(R.id.mine_skill_certification).performClick();
        MineAuthActivity again = next(main, MineAuthActivity.class);
        final AuthServiceTeacherFragment stored = fragment(again, AuthServiceTeacherFragment.class);
        waitFor(() -> "已申请，继续修改".equals(text(stored.getView(), R.id.service_submit)));
        assertEquals("已上传", text(stored.getView(), R.id.service_text));
    }

    @Test
    public void theServiceTeacherPassesOneAuntWithACapAndRefusesAnother() throws Exception {
        // Two pending aunt requests are posted directly, so the reviewer's list starts with
        // exactly two rows.
        requestAuntCertification("13800000007");
        requestAuntCertification("13800000008");
        MainActivity main = openMineTab("13800000005");
        main.findViewById(R.id.mine_examine).performClick();
        AyiExamineActivity examine = next(main, AyiExamineActivity.class);
        final ListView list = examine.findViewById(R.id.examine_listview);
        // Rows are later found by the aunt's name, because their order in the list is not fixed by
        // this test.
        waitFor(() -> list.getAdapter().getCount() == 2);

        rowOf(list, R.id.ayi_name, "孙阿姨").findViewById(R.id.passbtn).performClick();
        // Passing opens a dialog for the order amount cap; 6000 entered there becomes UpperCosts.
        Dialog cap = ShadowDialog.getLatestDialog();
        ((EditText) cap.findViewById(R.id.maxsalary_text)).setText("6000");
        cap.findViewById(R.id.submit_maxsalary).performClick();
        rowOf(list, R.id.ayi_name, "周阿姨").findViewById(R.id.refusebtn).performClick();
        // Both actions finish asynchronously, so the test waits until the refused row shows its
        // mark and the passed row shows its status.
        waitFor(() -> rowOf(list, R.id.ayi_name, "周阿姨").findViewById(R.id.ayi_refuse).getVisibility() == View.VISIBLE
                && rowOf(list, R.id.ayi_name, "孙阿姨").findViewById(R.id.ayi_status).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rowOf(list, R.id.ayi_name, "孙阿姨").findViewById(R.id.passbtn).getVisibility());
        assertEquals("已通过", text(rowOf(list, R.id.ayi_name, "孙阿姨"), R.id.ayi_status));
        JSONObject passed = backend.store.accountByPhone("13800000007");
        assertTrue(passed.getBooleanValue("IsAuth"));
        assertEquals(6000, passed.getIntValue("UpperCosts"));
        // The refused aunt's account stays unauthenticated.
        assertFalse(backend.store.accountByPhone("13800000008").getBooleanValue("IsAuth"));

        // The aunts' own Mine tabs follow.
        assertEquals("阿姨", text(openMineTab("13800000007"), R.id.role));
        MainActivity refused = openMineTab("13800000008");
        // A refused aunt's role label gets the 未认证 suffix; the passed aunt gets plain 阿姨.
        assertEquals("阿姨(未认证)", text(refused, R.id.role));
        refused.findViewById(R.id.mine_skill_certification).performClick();
        final AyiAuthFragment form = fragment(next(refused, MineAuthActivity.class), AyiAuthFragment.class);
        // Her form's button tells her she was refused and may keep editing.
        waitFor(() -> "未通过，继续修改".equals(text(form.getView(), R.id.ayi_submit)));

        // The approved list shows her, and her cap changes there.
        MainActivity boss = openMineTab("13800000005");
        boss.findViewById(R.id.mine_check_auth).performClick();
        CheckAuthActivity approved = next(boss, CheckAuthActivity.class);
        final ListView passedList = approved.findViewById(R.id.check_auth_listview);
        // Only the passed aunt appears in the approved list.
        waitFor(() -> passedList.getAdapter().getCount() == 1);
        View row = row(passedList, 0);
        assertEquals("孙阿姨", text(row, R.id.ayi_name));
        assertEquals("接单金额上限 ￥6000", text(row, R.id.ayi_max_salary_text));
        row.findViewById(R.id.update_maxsalary).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens with the current cap, 6000, already filled in.
        assertEquals("6000", text(edit.getWindow().getDecorView(), R.id.maxsalary_text));
        ((EditText) edit.findViewById(R.id.maxsalary_text)).setText("7000");
        edit.findViewById(R.id.submit_maxsalary).performClick();
        // Saving 7000 updates the row's label and the account's UpperCosts.
        waitFor(() -> "接单金额上限 ￥7000".equals(text(row(passedList, 0), R.id.ayi_max_salary_text)));
        assertEquals(7000, backend.store.accountByPhone("13800000007").getIntValue("UpperCosts"));
    }

    @Test
    public void thePlatformPassesOneCompanyAndRefusesAnother() throws Exception {
        // Two company requests are seeded directly; their registration numbers are "9133" followed
        // by each user's id.
        requestCompanyCertification("13800000009", "杭州贴心家政有限公司");
        requestCompanyCertification("13800000003", "上海好阿姨家政");
        MainActivity main = openMineTab("13800000001");
        main.findViewById(R.id.mine_hatch).performClick();
        ServierExamineActivity hatch = next(main, ServierExamineActivity.class);
        final ListView list = hatch.findViewById(R.id.examine_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Company rows show their licence name with the 执照名称: prefix, so the match must include
        // it.
        rowOf(list, R.id.service_name, "执照名称:杭州贴心家政有限公司").findViewById(R.id.teacher_passbtn).performClick();
        rowOf(list, R.id.service_name, "执照名称:上海好阿姨家政").findViewById(R.id.teacher_refusebtn).performClick();
        // The status is then checked by the applicant's name column, and the test waits until both
        // rows show their outcome.
        waitFor(() -> "已通过".equals(text(rowOf(list, R.id.teacher_name, "陈女士"), R.id.service_status))
                && "已拒绝".equals(text(rowOf(list, R.id.teacher_name, "李妈妈"), R.id.service_status)));
        // After the refusal, 13800000003's account still has Role 1.
        assertEquals(1, backend.store.accountByPhone("13800000003").getIntValue("Role"));

        MainActivity company = openMineTab("13800000009");
        // The passed company's owner sees the 老板 role, the licence name as her organisation, and
        // the statistics entry.
        assertEquals("老板", text(company, R.id.role));
        assertEquals("杭州贴心家政有限公司", text(company, R.id.organization));
        assertEquals(View.VISIBLE, company.findViewById(R.id.mine_statistics).getVisibility());
    }

    @Test
    public void resumeTagsAndPhotosAreEditedAndShownOnTheResume() throws Exception {
        MainActivity main = openMineTab("13800000002");
        main.findViewById(R.id.mine_right_top_btn).performClick();
        EditAyiResumeActivity edit = next(main, EditAyiResumeActivity.class);
        final TagFlowLayout tags = edit.findViewById(R.id.service_require);
        // At first the tag strip holds a single child, the one with the add button.
        waitFor(() -> tags.getChildCount() == 1);

        tags.getChildAt(0).findViewById(R.id.add_service).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup choices = popup.getContentView().findViewById(R.id.service_require);
        // The picker offers four service choices; the first and third are chosen.
        assertEquals(4, choices.getChildCount());
        choices.getChildAt(0).performClick();
        choices.getChildAt(2).performClick();
        popup.getContentView().findViewById(R.id.confirm).performClick();
        // Two new tags plus the add button make three children, with 产后恢复 in the middle.
        waitFor(() -> tags.getChildCount() == 3);
        assertEquals("产后恢复", text(tags.getChildAt(1), R.id.service_text));
        tags.getChildAt(1).findViewById(R.id.delete_tag).performClick();
        // Deleting 产后恢复 leaves 月子餐 first and the add button second.
        waitFor(() -> tags.getChildCount() == 2 && "月子餐".equals(text(tags.getChildAt(0), R.id.service_text)));
        settleNetwork();
        // settleNetwork lets the save finish, so the account holds only the remaining tag's id.
        assertEquals(JSONArray.parseArray("[71]"), backend.store.accountByPhone("13800000002").getJSONArray("ServiceTags"));
        // The picker opened on the remaining tag and confirmed unchanged keeps it alone.
        tags.getChildAt(1).findViewById(R.id.add_service).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        settleNetwork();
        // Confirming the picker without changes must not add or drop tags.
        assertEquals(JSONArray.parseArray("[71]"), backend.store.accountByPhone("13800000002").getJSONArray("ServiceTags"));

        edit.findViewById(R.id.service_photo).performClick();
        ServicePhotoActivity photos = next(edit, ServicePhotoActivity.class);
        final GridView grid = photos.findViewById(R.id.service_photo_gridview);
        settleNetwork();
        // Before any photo is added the grid holds one item.
        assertEquals(1, grid.getAdapter().getCount());
        // Two images are queued, so the image list hands back two photos at once.
        ISListActivity.GALLERY.add(imageFile());
        ISListActivity.GALLERY.add(imageFile());
        grid.performItemClick(null, 0, 0);
        // The dialog's second option leads to the image list.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_activity__dialog_text_2).performClick();
        handBack(photos, nextForResult(photos, ISListActivity.class));
        // One starting item plus the two picked photos give three.
        assertEquals(3, grid.getAdapter().getCount());
        photos.findViewById(R.id.title_ope).performClick();
        waitFor(photos::isFinishing);
        JSONArray saved = backend.store.accountByPhone("13800000002").getJSONArray("ServiceImg");
        // Saving stores only the two photos, each as an upload URL.
        assertEquals(2, saved.size());
        assertTrue(saved.getString(0).startsWith(OSS));

        edit.findViewById(R.id.preview_resume).performClick();
        AyiResumeActivity resume = next(edit, AyiResumeActivity.class);
        // The preview loads asynchronously; it is ready once the photo count reads 2.
        waitFor(() -> "服务照片（2）".equals(text(resume, R.id.resume_photo_count)));
        assertEquals("王阿姨", text(resume, R.id.resume_name));
        ViewGroup items = resume.findViewById(R.id.service_require);
        // The résumé lists one service, the tag left after the edits.
        assertEquals(1, items.getChildCount());
        assertEquals("月子餐", ((TextView) items.getChildAt(0)).getText().toString());
    }

    /** Picks a certificate in its own screen and hands it back to the form. */
    private void certificate(FragmentActivity auth, AyiAuthFragment form, int slot, String title) throws Exception {
        // Each certificate slot opens the same certificate screen, and the title tells which
        // certificate it is.
        form.getView().findViewById(slot).performClick();
        CertificateActivity certificate = nextForResult(auth, CertificateActivity.class);
        assertEquals(title, text(certificate, R.id.text_title_content));
        pick(certificate, R.id.upload_img_layout);
        certificate.findViewById(R.id.certificate_submit).performClick();
        handBack(auth, certificate);
    }

    /** Taps the picture slot and takes a new photo from the image list. */
    private void pick(Activity screen, int slot) throws Exception {
        // Clears first, so the image list returns exactly this one new image.
        ISListActivity.GALLERY.clear();
        ISListActivity.GALLERY.add(imageFile());
        screen.findViewById(slot).performClick();
        // The image list is started for a result and its result is handed back to the screen that
        // asked for it.
        handBack(screen, nextForResult(screen, ISListActivity.class));
    }

    /** What the aunt's app sends for her certification, with pictures already uploaded. */
    private static void requestAuntCertification(String phone) throws Exception {
        // The user's own id is sent both as the requester and as the aunt being certified, with a
        // freshly issued token.
        int uid = backend.store.accountByPhone(phone).getIntValue("UserId");
        JSONObject body = new JSONObject();
        body.put("reqUserId", uid);
        body.put("userId", uid);
        body.put("token", backend.store.issueToken(uid));
        // Picture fields are URLs under the upload prefix, built from the user id, so no upload is
        // needed.
        body.put("idCardFront", OSS + uid + "front.jpg");
        body.put("idCardBack", OSS + uid + "back.jpg");
        body.put("healthCard", OSS + uid + "health.jpg");
        body.put("yuyingshiCard", OSS + uid + "yuyingshi.jpg");
        post("/nanny/nannyrequest", body);
    }

    /**
     * Posts the company request the parent's app would send, with pictures as upload URLs already.
     */
    private static void requestCompanyCertification(String phone, String name) throws Exception {
        int uid = backend.store.accountByPhone(phone).getIntValue("UserId");
        JSONObject body = new JSONObject();
        body.put("reqUserId", uid);
        body.put("token", backend.store.issueToken(uid));
        body.put("idCardFront", OSS + uid + "front.jpg");
        body.put("idCardBack", OSS + uid + "back.jpg");
        body.put("yinyeCard", OSS + uid + "license.jpg");
        body.put("charteredName", name);
        // The registration number is "9133" plus the user id, e.g. "9133109" for user 109.
        body.put("registNumber", "9133" + uid);
        post("/qiye/qiyerequest", body);
    }

    /**
     * Returns the first fragment of the given type attached to the activity.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Thrown when no fragment of that type is attached, so a test fails with a clear message
        // instead of a null pointer.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's row whose text view shows the text. */
    private static View rowOf(ListView list, int id, String shown) {
        // Rows are built through the adapter one by one, and the first whose text matches is
        // returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (shown.equals(text(row, id))) {
                return row;
            }
        }
        throw new AssertionError("no row " + shown);
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; any other view fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String imageFile() throws Exception {
        // A new temporary file is made on each call, so every picked picture has its own path.
        File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A 60 by 40 bitmap compressed as JPEG at quality 90 gives a real image file for the
        // upload code to read.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The absolute path is what goes into GALLERY for the image list to hand back.
        return file.getAbsolutePath();
    }
}
