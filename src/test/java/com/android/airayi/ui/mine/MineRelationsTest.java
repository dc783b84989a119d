/*
 * Checks the relation lists reached from the Mine tab: one account's aunts, an aunt's apprentices,
 * and the add-apprentice dialog with a phone that is stored and one that is refused. One list
 * screen class serves both lists; which rows it loads depends on how it was started. Dialogs are
 * found as ShadowDialog's latest dialog, so each lookup depends on which dialog opened last.
 */
package com.android.airayi.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My aunts, my apprentices, and adding an apprentice by phone. */
public class MineRelationsTest extends MineTabTestBase {

    @Test
    public void myAuntsListTheirApprentices() {
        MainActivity main = openMineTab("13800000004");
        main.findViewById(R.id.mine_my_aunt).performClick();
        MyRealtionListActivity aunts = next(main, MyRealtionListActivity.class);
        final ListView list = aunts.findViewById(R.id.fanslistview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("王阿姨", name(list, 0));

        row(list, 0).findViewById(R.id.relation_option_btn).performClick();
        // The option button on an aunt's row starts the same list screen again, this time for that
        // aunt's apprentices.
        MyRealtionListActivity apprentices = next(aunts, MyRealtionListActivity.class);
        final ListView theirs = apprentices.findViewById(R.id.fanslistview);
        waitFor(() -> theirs.getAdapter().getCount() == 1);
        assertEquals("赵妈妈", name(theirs, 0));
    }

    @Test
    public void anApprenticeAddedByPhoneIsStoredAndListed() {
        MyRealtionListActivity apprentices = openMyApprentices();
        final ListView list = apprentices.findViewById(R.id.fanslistview);
        // The wait for the existing apprentice makes sure the list has loaded before the add, so
        // the later count of 2 reflects the new row.
        waitFor(() -> list.getAdapter().getCount() == 1);

        addApprentice(apprentices, "钱妈妈", "13900000009");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The new apprentice is appended after the existing one, at position 1.
        assertEquals("钱妈妈", name(list, 1));
        JSONObject added = backend.store.accountByPhone("13900000009");
        // 102 is the id of the logged-in account, recorded as the new account's coach.
        assertEquals(102, added.getIntValue("CoachId"));
        assertEquals(1, added.getIntValue("Role"));
    }

    @Test
    public void aBadPhoneGetsTheServers0007Answer() {
        MyRealtionListActivity apprentices = openMyApprentices();
        final ListView list = apprentices.findViewById(R.id.fanslistview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // With a seven-digit phone the server answers with its 0007 code, which the screen shows
        // as a failure dialog.
        addApprentice(apprentices, "钱妈妈", "1390000");
        // Until that dialog opens, the latest dialog is the add form, which has no tip view;
        // findViewById returns null there, so the wait goes on.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.add_prentice_fail_tip) != null);

        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.add_prentice_fail_tip);
        assertEquals("添加失败\n输入的手机号有误", tip.getText().toString());
        assertNull(backend.store.accountByPhone("1390000"));
        // A refused add must create no account and leave the list at its one row.
        assertEquals(1, list.getAdapter().getCount());
    }

    private MyRealtionListActivity openMyApprentices() {
        MainActivity main = openMineTab("13800000002");
        main.findViewById(R.id.mine_prentice).performClick();
        return next(main, MyRealtionListActivity.class);
    }

    private static void addApprentice(MyRealtionListActivity screen, String name, String phone) {
        screen.findViewById(R.id.iv_right).performClick();
        // The form is taken as the latest dialog, so it must be read right after iv_right opens
        // it.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edit_name)).setText(name);
        ((EditText) form.findViewById(R.id.edit_phone)).setText(phone);
        form.findViewById(R.id.add_prentice_confirm).performClick();
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }
}
