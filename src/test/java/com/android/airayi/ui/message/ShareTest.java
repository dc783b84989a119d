/*
 * Shares a course, a paid column, an activity and an article from their detail screens into a peer
 * chat, and checks what arrives. Each share goes through the share popup to AppShareActivity. That
 * screen lists recent chats or, after a phone search, the users found. Tapping a row opens
 * PeerMessageActivity with the card already sent. The first test ends on the aunt's phone and
 * checks the four rows and the stored contents in order. The second starts with no chats, searches
 * an unknown phone and sends a quick invite, then shares to a user found by phone and checks the
 * message the backend stored.
 */
package com.android.airayi.ui.message;

import static com.android.airayi.ui.message.MessagesTest.AUNT;
import static com.android.airayi.ui.message.MessagesTest.PARENT;
import static com.android.airayi.ui.message.MessagesTest.chatRows;
import static com.android.airayi.ui.message.MessagesTest.messagesTab;
import static com.android.airayi.ui.message.MessagesTest.open;
import static com.android.airayi.ui.message.MessagesTest.row;
import static com.android.airayi.ui.message.MessagesTest.startMain;
import static com.android.airayi.ui.message.MessagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.ui.AppShareActivity;
import com.android.airayi.ui.homepage.ActivityDetailWebviewActivity;
import com.android.airayi.ui.homepage.ArticleDetailActivity;
import com.android.airayi.ui.homepage.CourseDetailActivity;
import com.android.airayi.ui.homepage.SpecialDetailActivity;
import com.android.airayi.ui.view.AYWebView;
import com.im.beetle.bauhinia.MessageLinkView;
import com.im.beetle.bauhinia.MessageMultipleView;
import com.im.beetle.bauhinia.PeerMessageActivity;
import com.im.beetle.bauhinia.db.IMessage;
import com.im.beetle.bauhinia.db.PeerMessageDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Sharing content from its screen into a chat (BaseActivity.share, then AppShareActivity). */
public class ShareTest extends BackendTestBase {

    private static PopupWindow popup() {
        // The share menu is a PopupWindow, and the application's shadow reports the most recent
        // one shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The share menu shows: "share to a friend" opens the share screen, with its list loaded. */
    private static AppShareActivity shareToFriend(Activity from) {
        // The menu appears asynchronously after the share tap, so its showing state is awaited.
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.share_app).performClick();
        AppShareActivity share = open(from, AppShareActivity.class);
        // The share screen counts as loaded once the recent-chats header has text or the
        // no-conversation view is shown, whichever the account's chats lead to.
        waitFor(() -> ((TextView) share.findViewById(R.id.recently_chat_text)).getText().length() > 0
                || share.findViewById(R.id.no_conversation).getVisibility() == View.VISIBLE);
        return share;
    }

    /** Taps the row; the chat it opens shows the card, sent. */
    private static void sendTo(AppShareActivity share, int position, Class<? extends View> card) {
        ListView list = share.findViewById(R.id.search_friend_listview);
        // The row position is passed as the item id too.
        list.performItemClick(row(list, position), position, position);
        PeerMessageActivity chat = open(share, PeerMessageActivity.class);
        // The chat's title names the peer, though a recent chat's row hands on no name.
        waitFor(() -> MessagesTest.find(chat.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> "王阿姨".contentEquals(view.getText())));
        // The card is taken as the last row, since the chat may already hold earlier messages.
        ListView rows = chatRows(chat);
        View last = row(rows, rows.getAdapter().getCount() - 1);
        // The row's view class shows the message type: a multiple view for a course, column or
        // activity card, and a link view for an article.
        assertTrue(card.isInstance(last));
        // The last row is rebuilt on each check, because row gives a fresh view built from the
        // adapter's current data.
        waitFor(() -> row(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.sending_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.flag).getVisibility());
    }

    /** An activity the aunt published from her phone: its id. */
    private static int activityByAunt(String title) throws Exception {
        // Beyond the body used in GroupTest, this adds a city, an address, a city code, a cover
        // list and IsOpen.
        JSONObject body = new JSONObject();
        body.put("title", title);
        body.put("activityType", 1);
        body.put("tagId", 61);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        body.put("startTime", c.getTimeInMillis() / 1000);
        body.put("endTime", c.getTimeInMillis() / 1000 + 7200);
        body.put("city", "上海市上海市");
        body.put("address", "人民广场");
        body.put("CityCode", 310100);
        body.put("detail", "带孩子做手工");
        body.put("cover", new String[] {"http://example-bucket.oss.example/cover.jpg"});
        body.put("IsOpen", 1);
        MessagesTest.post(AUNT, "/2.0/activity/createactivity", body);
        List<JSONObject> rows = backend.store.table("activities");
        // The newest row is last, so the id returned is that of the activity just created, even
        // when the table already held rows.
        return rows.get(rows.size() - 1).getIntValue("Id");
    }

    private static android.webkit.WebView page(Activity screen, int id) {
        // AYWebView wraps the platform WebView; getView exposes it so its shadow can report loaded
        // URLs and registered JavaScript interfaces.
        return (android.webkit.WebView) ((AYWebView) screen.findViewById(id)).getView();
    }

    @Test
    public void aCourseAColumnAnActivityAndAnArticleReachTheChatAsTheirOwnCards() throws Exception {
        // The aunt writes first so the parent has one recent chat with her, and each share later
        // picks that chat at row 0.
        MessagesTest.text(AUNT, 0, 103, "有好的课程分享给我");
        int activityId = activityByAunt("周末亲子手工");
        // The paid column gets a paid lesson; to one who has bought neither it offers sharing
        // instead of playing.
        JSONObject lesson = new JSONObject();
        lesson.put("Id", 3);
        lesson.put("ContentId", 203);
        lesson.put("Index", 1);
        JSONObject chapter = new JSONObject();
        chapter.put("Index", 1);
        chapter.put("Chapter", "第一章 护理");
        chapter.put("Courses", new JSONArray(Collections.singletonList(lesson)));
        // Adds a chapter holding one lesson to the column at index 1 of the stored columns. The
        // lesson's ContentId, 203, is also the id of the course opened next.
        backend.store.content("columns").getJSONObject(1).getJSONArray("CourseList").add(chapter);
        loginAs(PARENT);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("intent_key_course_id", 203);
        // setup runs the activity from create through resume, so the detail starts loading at
        // once.
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        waitFor(() -> "新生儿洗澡与抚触".equals(text(course.getWindow().getDecorView(), R.id.hp_course_title)));
        course.findViewById(R.id.share_text).performClick();
        AppShareActivity share = shareToFriend(course);
        ListView list = share.findViewById(R.id.search_friend_listview);
        // Only the chat with the aunt is listed.
        assertEquals(1, list.getAdapter().getCount());
        waitFor(() -> "王阿姨".equals(text(row(list, 0), R.id.search_friend_name)));
        sendTo(share, 0, MessageMultipleView.class);

        intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class);
        intent.putExtra("intent_key_special_id", 302);
        SpecialDetailActivity column = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup().get();
        ExpandableListView chapters = column.findViewById(R.id.course_section_list);
        waitFor(() -> chapters.getExpandableListAdapter() != null && chapters.getExpandableListAdapter().getGroupCount() == 1);
        column.findViewById(R.id.iv_start).performClick();
        // The latest dialog is polled until it holds the share button, and that button's tap then
        // leads to the share menu.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.notvip_share) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.notvip_share).performClick();
        sendTo(shareToFriend(column), 0, MessageMultipleView.class);

        intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailWebviewActivity.class);
        intent.putExtra("intent_activity_id_key", activityId);
        ActivityDetailWebviewActivity activity = Robolectric.buildActivity(ActivityDetailWebviewActivity.class, intent).setup().get();
        // The activity's page is web content, and its share goes through the bridge registered
        // under the name android; the test calls it directly, as the page's script would.
        waitFor(() -> shadowOf(page(activity, R.id.activity_detail_webview)).getLastLoadedUrl() != null);
        ((ActivityDetailWebviewActivity.ActivityJsBridge) shadowOf(page(activity, R.id.activity_detail_webview))
                .getJavascriptInterface("android")).share();
        sendTo(shareToFriend(activity), 0, MessageMultipleView.class);

        intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra("intent_key_article_id", 281);
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(page(article, R.id.article_webview)).getLastLoadedUrl() != null);
        ((ArticleDetailActivity.ArticleJsBridge) shadowOf(page(article, R.id.article_webview))
                .getJavascriptInterface("android")).androidShare();
        // QQ is not on this phone: the share menu closes and the article stays.
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.share_qq).performClick();
        // The article is still open after the QQ tap, and the bridge is called again to reopen the
        // menu, this time for the chat share.
        assertFalse(article.isFinishing());
        ((ArticleDetailActivity.ArticleJsBridge) shadowOf(page(article, R.id.article_webview))
                .getJavascriptInterface("android")).androidShare();
        // An article arrives as a link message, not as a multiple card.
        sendTo(shareToFriend(article), 0, MessageLinkView.class);

        // The aunt opens the chat on her phone: a course, a column and an activity card, then the
        // article's link.
        UserSession.getInstance().logout(0);
        // The parent's session is logged out, so the aunt's login takes over on this phone.
        loginAs(AUNT);
        ListView chats = messagesTab(startMain().get());
        waitFor(() -> chats.getAdapter().getCount() == 1 && "李妈妈".equals(text(row(chats, 0), R.id.name)));
        chats.performItemClick(row(chats, 0), 0, 0);
        PeerMessageActivity chat = open((Activity) chats.getContext(), PeerMessageActivity.class);
        ListView rows = chatRows(chat);
        // Four rows in the order they were shared: the three cards, then the link.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("新生儿洗澡与抚触", text(row(rows, 0), R.id.multiple_view_title));
        assertEquals("月嫂上岗必修专栏", text(row(rows, 1), R.id.multiple_view_title));
        assertEquals("周末亲子手工", text(row(rows, 2), R.id.multiple_view_title));
        assertTrue(row(rows, 3) instanceof MessageLinkView);
        assertEquals("如何挑选靠谱的月嫂", text(row(rows, 3), R.id.title));
        // Reads the conversation with user 103 from the local IM database, in the same order as
        // the rows.
        List<IMessage> held = PeerMessageDB.getInstance().loadConversationData(103);
        // Course, column and activity cards are expected to carry targets 1, 2 and 3. Each card's
        // data id must equal the id its screen was opened with.
        int[] targets = {1, 2, 3};
        long[] ids = {203, 302, activityId};
        for (int i = 0; i < 3; i++) {
            IMessage.Multiple card = (IMessage.Multiple) held.get(i).content;
            assertEquals(targets[i], card.getTarget());
            assertEquals(ids[i], card.data.getLongValue("id"));
        }
        // The link's url carries the article's id, 281.
        assertEquals("https://m.example/article/281.html", ((IMessage.Link) held.get(3).content).url);
    }

    @Test
    public void aUserFoundByHerPhoneGetsTheCardAndQuickInviteAsksForTheInviteLink() {
        loginAs(PARENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("intent_key_course_id", 204);
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        // Course 204 is used here, so this card differs from the ones in the first test.
        waitFor(() -> "辅食添加指南".equals(text(course.getWindow().getDecorView(), R.id.hp_course_title)));
        course.findViewById(R.id.share_text).performClick();
        AppShareActivity share = shareToFriend(course);
        // This parent has no chats yet, so the share screen shows its empty state.
        assertEquals(View.VISIBLE, share.findViewById(R.id.no_conversation).getVisibility());

        EditText search = share.findViewById(R.id.search_friend_et);
        search.setText("13900000000");
        // Searching a phone with no account shows the no-person view and its quick-invite option.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> share.findViewById(R.id.no_person).getVisibility() == View.VISIBLE);
        share.findViewById(R.id.quick_invite).performClick();
        List<JSONObject> links = backend.store.table("shares");
        // The invite writes a share record. The test waits for the table to reach two rows and
        // checks that the second has CType 5.
        waitFor(() -> links.size() == 2);
        assertEquals(5, links.get(1).getIntValue("CType"));

        search.setText("13800000002");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = share.findViewById(R.id.search_friend_listview);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        // The header switches to its search-result label once the phone matches an account.
        assertEquals("搜索结果", text(share.getWindow().getDecorView(), R.id.recently_chat_text));
        waitFor(() -> "王阿姨".equals(text(row(list, 0), R.id.search_friend_name)));
        sendTo(share, 0, MessageMultipleView.class);

        List<JSONObject> sent = backend.store.table("imMessages");
        // Exactly one IM message reached the backend, and it is addressed to user 102, the account
        // the search found.
        assertEquals(1, sent.size());
        assertEquals(102, sent.get(0).getIntValue("Receiver"));
        // The stored content is parsed back into the IM library's message type, so its target and
        // title can be compared.
        IMessage.Multiple card = (IMessage.Multiple) IMessage.fromRaw(sent.get(0).getString("Content"));
        assertEquals(1, card.getTarget());
        assertEquals("辅食添加指南", card.title);
    }
}
