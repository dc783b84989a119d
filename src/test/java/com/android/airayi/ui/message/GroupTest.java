/*
 * Runs the group owner's side of an activity's group chat from start to end. The aunt creates an
 * activity, and the parent applies and writes in its group straight through the backend. The
 * aunt's app then opens the Messages tab, the group chat and the group detail screen. The notice
 * and the name are each edited in a child screen started for a result, and forResult replays that
 * round trip by hand. The mute switch is toggled in place. Each change is checked on the detail
 * screen, in the backend's stored activity row, and on a second detail screen built afresh.
 */
package com.android.airayi.ui.message;

import static com.android.airayi.ui.message.MessagesTest.AUNT;
import static com.android.airayi.ui.message.MessagesTest.PARENT;
import static com.android.airayi.ui.message.MessagesTest.chatRows;
import static com.android.airayi.ui.message.MessagesTest.find;
import static com.android.airayi.ui.message.MessagesTest.messagesTab;
import static com.android.airayi.ui.message.MessagesTest.open;
import static com.android.airayi.ui.message.MessagesTest.row;
import static com.android.airayi.ui.message.MessagesTest.startMain;
import static com.android.airayi.ui.message.MessagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.im.beetle.bauhinia.GroupMessageActivity;
import com.im.beetle.bauhinia.MessageTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.Consumer;

/** An activity's group chat and its detail screen, as the group's owner runs them. */
public class GroupTest extends BackendTestBase {

    /** Opens the screen the caller started for a result, lets the user work in it, hands the result back. */
    private static void forResult(Activity from, Consumer<ActivityGroupEditNotice> work) {
        // Robolectric records started activities without launching them, so the child is built
        // from the very intent the caller sent and gets the same extras.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ActivityGroupEditNotice child = Robolectric.buildActivity(ActivityGroupEditNotice.class, started.intent).setup().get();
        work.accept(child);
        // The result is only read once the child has called finish, so the code set by its save
        // path is final.
        waitFor(child::isFinishing);
        // Hands the child's result code and data to the caller's onActivityResult, matched by the
        // original intent. It then idles the main looper so the caller's UI updates land before
        // the assertions run.
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the edit screen's text box and taps the title-bar action; forResult relies on this tap
     * leading the screen to finish.
     */
    private static void edit(ActivityGroupEditNotice screen, String value) {
        ((EditText) screen.findViewById(R.id.notice_edit)).setText(value);
        screen.findViewById(R.id.title_ope).performClick();
    }

    /**
     * Looks the id up from the screen's whole window rather than its content view.
     */
    private static String shown(Activity screen, int id) {
        return MessagesTest.text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void theOwnerSeesTheMembersAndHerNoticeNameAndMuteAreStoredAndShown() throws Exception {
        // The aunt's activity, with the parent signed up; the parent greets the group.
        JSONObject body = new JSONObject();
        body.put("title", "周末亲子手工");
        body.put("activityType", 1);
        body.put("tagId", 61);
        // Starts one month from now and ends 7200 seconds (two hours) later, both in Unix seconds,
        // like the app's own request.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        body.put("startTime", c.getTimeInMillis() / 1000);
        body.put("endTime", c.getTimeInMillis() / 1000 + 7200);
        body.put("detail", "带孩子做手工");
        MessagesTest.post(AUNT, "/2.0/activity/createactivity", body);
        // The activity is the first stored row. The test reads this same object again at the end
        // without fetching it again, so it relies on table() returning the live row. The group id
        // is read under the field name GoupId as stored.
        JSONObject activity = backend.store.table("activities").get(0);
        long gid = activity.getLongValue("GoupId");
        JSONObject apply = new JSONObject();
        apply.put("activityId", activity.getIntValue("Id"));
        MessagesTest.post(PARENT, "/activity/apply", apply);
        // Kind 1 addresses a group, so the group holds one message from the parent before the aunt
        // signs in.
        MessagesTest.text(PARENT, 1, gid, "大家好");

        loginAs(AUNT);
        ListView chats = messagesTab(startMain().get());
        // The conversation loads asynchronously, and its row takes the activity's title as the
        // group's name.
        waitFor(() -> chats.getAdapter().getCount() == 1 && "周末亲子手工".equals(text(row(chats, 0), R.id.name)));
        assertEquals("大家好", text(row(chats, 0), R.id.content));
        chats.performItemClick(row(chats, 0), 0, 0);
        // The list's context is the main activity, which is the one that started the chat screen.
        GroupMessageActivity chat = open((Activity) chats.getContext(), GroupMessageActivity.class);
        ListView rows = chatRows(chat);
        assertTrue(row(rows, 0) instanceof MessageTextView);
        // The sender's name fills in after the row first renders, so the test waits for it.
        waitFor(() -> "李妈妈".equals(text(row(rows, 0), R.id.name)));

        // The detail entry is found by its label among every TextView in the window, since it is
        // not reached by id here.
        for (TextView view : find(chat.getWindow().getDecorView(), TextView.class)) {
            if ("群详情".contentEquals(view.getText())) {
                view.performClick();
            }
        }
        GroupDetailActivity detail = open(chat, GroupDetailActivity.class);
        GridView members = detail.findViewById(R.id.gridview);
        // Two members are expected, the owner first and then the parent who applied.
        waitFor(() -> members.getAdapter().getCount() == 2);
        assertEquals("王阿姨", text(members.getAdapter().getView(0, null, members), R.id.name));
        assertEquals("李妈妈", text(members.getAdapter().getView(1, null, members), R.id.name));
        assertEquals("周末亲子手工", shown(detail, R.id.group_name_text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mute_ll).getVisibility());

        detail.findViewById(R.id.group_notice_ll).performClick();
        // The notice row's tap started the edit screen for a result; forResult fills it, saves and
        // brings the result back.
        forResult(detail, notice -> edit(notice, "周六上午九点集合"));
        assertEquals("周六上午九点集合", shown(detail, R.id.group_notice_text));
        detail.findViewById(R.id.group_name_ll).performClick();
        forResult(detail, name -> edit(name, "亲子手工群"));
        assertEquals("亲子手工群", shown(detail, R.id.group_name_text));
        Switch mute = detail.findViewById(R.id.group_mute_btn);
        mute.performClick();
        // The toast shows that the mute request came back accepted before the switch's checked
        // state is asserted.
        waitFor(() -> "已禁言".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mute.isChecked());

        // These check the backend's stored row, so each edit must have reached the server and not
        // only the screen.
        assertEquals("周六上午九点集合", activity.getString("GroupNotice"));
        assertEquals("亲子手工群", activity.getString("GoupName"));
        assertEquals(1, activity.getIntValue("GroupMute"));
        // Muted: the members can no longer write in the group.
        assertEquals("Error", MessagesTest.text(PARENT, 1, gid, "收到").getString("Result"));

        // Opened again, the screen shows what is stored.
        GroupDetailActivity again = Robolectric.buildActivity(GroupDetailActivity.class, detail.getIntent()).setup().get();
        // The new screen loads its values itself, so each field is awaited before it is compared.
        waitFor(() -> "亲子手工群".equals(shown(again, R.id.group_name_text)));
        waitFor(() -> "周六上午九点集合".equals(shown(again, R.id.group_notice_text)));
        assertTrue(((Switch) again.findViewById(R.id.group_mute_btn)).isChecked());
    }
}
