/*
 * Holds two end-to-end tests of the Messages tab and peer chat, plus the static helpers that
 * GroupTest and ShareTest import. A message from another phone is simulated by posting straight to
 * the backend under that account's id and a freshly issued token. The signed-in user, meanwhile,
 * drives real activities under Robolectric. Robolectric does not launch the screens the app
 * starts, so open takes the next started intent and builds that activity from it. find walks the
 * view tree to reach views by type where no id is used. The two text overloads differ: one sends a
 * message, the other reads a TextView.
 */
package com.android.airayi.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.view.ConversationView;
import com.im.beetle.bauhinia.MessageTextView;
import com.im.beetle.bauhinia.PeerMessageActivity;
import com.im.beetle.bauhinia.db.IMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Messages tab and the chats as their users run them. */
public class MessagesTest extends BackendTestBase {
    /**
     * Phone numbers of two accounts the backend store already holds; the tests resolve them
     * through accountByPhone.
     */
    static final String AUNT = "13800000002";
    static final String PARENT = "13800000003";

    /** What the app of this phone's account sends to the server (user id and a token it was issued). */
    static JSONObject post(String phone, String path, JSONObject body) throws Exception {
        int uid = backend.store.accountByPhone(phone).getIntValue("UserId");
        // The id is put under both uid and userId, so an endpoint that reads either name finds it.
        body.put("uid", uid);
        body.put("userId", uid);
        // A new token is issued by the store for this user on every call, so each request passes
        // as hers.
        body.put("token", backend.store.issueToken(uid));
        return post(path, body);
    }

    /** A text this phone's user sent from her own phone to a user (kind 0) or a group (kind 1). */
    static JSONObject text(String phone, int kind, long to, String text) throws Exception {
        JSONObject body = new JSONObject();
        body.put("kind", kind);
        body.put("receiver", to);
        // A fixed send time in Unix seconds keeps the request body the same from run to run.
        body.put("timestamp", 1700000000);
        // The content is the raw form of the IM library's text message, the same form a chat
        // screen produces.
        body.put("content", new IMessage.Text(text).getRaw());
        return post(phone, "/im/send", body);
    }

    static ActivityController<MainActivity> startMain() {
        // Sets the just-installed flag to false before MainActivity is built, so each test starts
        // as an app that has run before.
        AppState.prefs.putBoolean("is_just_install", false);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The Messages tab's list, after a tap on the tab. */
    static ListView messagesTab(MainActivity main) {
        // The click switches tabs. Idling the main looper lets the fragment transaction commit
        // before the fragments are listed.
        main.findViewById(R.id.bnt_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageFragment) {
                // The fragment's first ListView, in tree order, is taken as the chat list.
                return find(fragment.getView(), ListView.class).get(0);
            }
        }
        throw new AssertionError("no Messages tab");
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Checks that the next started intent names the expected class, then runs the activity
        // through setup with that intent's extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first and pre-order: the root comes first if it matches, then each child subtree from
     * first to last, so get(0) is the first match in layout order.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    static String text(View root, int id) {
        // A wrong id fails here, because findViewById yields null for a missing view and the cast
        // fails for a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int i) {
        // Asks the adapter for a fresh row with no view to recycle, so the row shows the data as
        // it is at that moment. This is why the waits call row again on each check.
        return list.getAdapter().getView(i, null, list);
    }

    /** The rows of a chat screen. */
    static ListView chatRows(Activity chat) {
        // The first ListView in the window is taken as the message list.
        return find(chat.getWindow().getDecorView(), ListView.class).get(0);
    }

    /** Writes in a chat screen's input and taps its send button. */
    static void say(Activity chat, String words) {
        View root = chat.getWindow().getDecorView();
        find(root, EditText.class).get(0).setText(words);
        for (Button button : find(root, Button.class)) {
            // The send button is matched by its label, and every button with that label is
            // clicked.
            if ("发送".contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    @Test
    public void theTabListsChatsWithUnreadCountsAndATextReachesTheOtherUser() throws Exception {
        // Kind 0 is a peer message to user 103, sent before the parent signs in; the parent then
        // finds it as one unread message.
        text(AUNT, 0, 103, "李妈妈您好");
        loginAs(PARENT);
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        TextView badge = main.findViewById(R.id.unReadMessageCount);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        ListView chats = messagesTab(main);
        waitFor(() -> chats.getAdapter().getCount() == 1 && "王阿姨".equals(text(row(chats, 0), R.id.name)));
        View chat = row(chats, 0);
        assertTrue(chat instanceof ConversationView);
        assertEquals("李妈妈您好", text(chat, R.id.content));
        assertEquals("1", text(chat, R.id.unReadMessageCount));

        chats.performItemClick(chat, 0, 0);
        // Pausing and stopping the main screen mimics the chat covering it, so the later start and
        // resume are where the tab must pick up the read state and the reply.
        controller.pause().stop();
        PeerMessageActivity screen = open(main, PeerMessageActivity.class);
        ListView rows = chatRows(screen);
        assertEquals(1, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertTrue(first instanceof MessageTextView);
        assertEquals("李妈妈您好", text(first, R.id.text));

        say(screen, "好的，明天见");
        // The reply shows at once as the second row. The wait then lets its progress bar clear,
        // and the flag view must stay gone.
        assertEquals(2, rows.getAdapter().getCount());
        waitFor(() -> row(rows, 1).findViewById(R.id.sending_progress_bar).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.flag).getVisibility());
        assertEquals("好的，明天见", text(row(rows, 1), R.id.text));
        screen.finish();
        controller.start().resume();
        // After returning from the chat, the tab's badge and the row's count are hidden, since
        // reading cleared the one unread message.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, row(chats, 0).findViewById(R.id.unReadMessageCount).getVisibility());
        assertEquals("好的，明天见", text(row(chats, 0), R.id.content));

        // The aunt, signed in on this phone, finds the reply.
        UserSession.getInstance().logout(0);
        // The parent's session is logged out first, so the aunt's login takes over on the same
        // device.
        loginAs(AUNT);
        MainActivity hers = startMain().get();
        ListView herChats = messagesTab(hers);
        waitFor(() -> herChats.getAdapter().getCount() == 1 && "李妈妈".equals(text(row(herChats, 0), R.id.name)));
        assertEquals("好的，明天见", text(row(herChats, 0), R.id.content));
        // Her badge counts the one reply from the parent.
        assertEquals("1", ((TextView) hers.findViewById(R.id.unReadMessageCount)).getText().toString());
    }

    @Test
    public void aSavedLoginSurvivesAColdStart() throws Exception {
        loginAs(PARENT);
        // Stops IM and resets the process, then runs the application's onCreate again, so the
        // session can only come back from what was saved.
        UserSession.getInstance().stopIm();
        newProcess();
        RuntimeEnvironment.getApplication().onCreate();
        // The message is sent only after the restart, so the badge showing it proves the restored
        // session reconnected to IM.
        text(AUNT, 0, 103, "李妈妈早");
        MainActivity main = startMain().get();
        TextView badge = main.findViewById(R.id.unReadMessageCount);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
