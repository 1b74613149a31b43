/*
 * Checks the remind tab against the local backend: a page of 10 messages grows to 13 on a pull-up,
 * tapping an unread message marks it read and opens its order, and tapping a refused or reassigned
 * order only shows a hint. The setup logs in, switches to the tab and waits for both first-page
 * loads. Only then do the tests start scrolling, tapping and dragging. Messages are found by their
 * order id, not by row index, so a change in sort order does not break the checks.
 */
package com.tellefen.airepairservice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.entity.RemindModel;
import com.tellefen.airepairservice.ui.activity.MainActivity;
import com.tellefen.airepairservice.ui.activity.TaskDetailActivity;
import com.tellefen.airepairservice.view.CustomHintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The remind tab: paged messages with the unread dot, the read mark, and the two refusals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemindFragmentTest {

    /**
     * The logged-in activity that every test taps on and reads started intents from.
     */
    private MainActivity main;
    /**
     * The remind list, fetched once the tab's fragment is attached; item and position read through
     * it.
     */
    private ListView list;

    @Before
    public void openRemindTab() {
        AppTestSupport.startBackend();
        main = AppTestSupport.logIn("13800000001", "123456");
        AppTestSupport.sleep(600); // the tabs drop a tap within 500 ms of the last one, in an earlier test too
        main.findViewById(R.id.main_remind_ll).performClick();
        // The tab switch only queues a fragment transaction, so it is run here; without it the
        // remind fragment has no view yet and findViewById below finds no list.
        main.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) main.findViewById(R.id.listView_remind);
        // the tab loads page 1 twice (on creation, and on resume as MainFragment asks): wait for both
        final int[] loads = {0};
        // A one-element array lets the observer's callback count the loads, because a lambda or
        // inner class can only capture effectively final locals.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // Waiting for exactly two change notices stops a late second load from replacing rows in
        // the middle of a test; 10 rows is one first page.
        AppTestSupport.idleUntil(() -> loads[0] == 2);
        assertEquals(10, list.getCount());
    }

    @Test
    public void pagesAndATapMarksReadAndOpensTheOrder() {
        TaskListTest.layOut(main);
        AppTestSupport.savePng(main, "remind");
        // Selecting the last row of the first page puts the list at its end, where an upward drag
        // on the enclosing refresh layout counts as a pull-up.
        list.setSelection(9);
        TaskListTest.layOut(main);
        // The finger moves from y 500 to y 200, so it drags up 300 pixels; the list then grows
        // from 10 to 13, so page 2 held 3 messages.
        TaskListTest.drag((View) list.getParent(), 500, 200);
        AppTestSupport.idleUntil(() -> list.getCount() == 13);

        final int i = position("1007");
        // Passing no view to recycle builds a fresh row from the current model, so the unread dot
        // shows the model's status at this moment.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_remind_item_hint).getVisibility());
        row.performClick();
        // Both conditions are polled together because the read mark (status "1") and the start of
        // the detail screen need not land in the same step of the looper.
        AppTestSupport.idleUntil(() -> "1".equals(item(i).getStatus()) && shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1007", detail.getStringExtra("taskId"));
        // Once read, the dot is INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.iv_remind_item_hint).getVisibility());

        // a reload from the server keeps it read
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The five idle seconds let the load-more footer close before the list is scrolled back to
        // the top.
        TaskListTest.layOut(main);
        list.setSelection(0);
        TaskListTest.layOut(main);
        // Dragging down from y 100 to y 400 is a pull-down, which reloads page 1 only, so the
        // count drops from 13 back to 10.
        TaskListTest.drag((View) list.getParent(), 100, 400);
        AppTestSupport.idleUntil(() -> list.getCount() == 10);
        // The position is looked up again because the reload replaced the rows; status "1" here
        // comes from the server, not from the local change.
        assertEquals("1", item(position("1007")).getStatus());
    }

    @Test
    public void aFailedPullUpIsFinishedAndItsPageAskedForAgain() {
        TaskListTest.layOut(main);
        list.setSelection(9);
        TaskListTest.layOut(main);
        final View refresh = (View) list.getParent();
        AppTestSupport.offline(() -> {
            // The pull-up is made while offline, so the page-2 request fails and the footer has to
            // show its failure text.
            TaskListTest.drag(refresh, 500, 200);
            final TextView footer = (TextView) refresh.findViewById(R.id.loadstate_tv);
            AppTestSupport.idleUntil(() -> "加载失败".equals(footer.getText().toString()));
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TaskListTest.layOut(main);
        // If the failed page had been counted as loaded, this retry would ask for page 3, which is
        // empty with 13 messages, and the count would stay at 10; reaching 13 shows page 2 was
        // asked for again.
        TaskListTest.drag(refresh, 500, 200);
        AppTestSupport.idleUntil(() -> list.getCount() == 13);
    }

    @Test
    public void refusedAndReassignedOrdersAreNotOpened() {
        // Order 1032 is one the user refused and 2001 one reassigned to someone else; each tap
        // must end in a hint, not in a detail screen.
        list.getAdapter().getView(position("1032"), null, list).performClick();
        assertHint("该工单已被您拒绝");
        list.getAdapter().getView(position("2001"), null, list).performClick();
        assertHint("此工单已被重新指派给其他人");
        // Neither tap may have queued an activity start, so the next started activity is still
        // null.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Polls until the most recent dialog is a showing CustomHintDialog with exactly this message;
     * only the latest dialog is checked, so the second call looks at the dialog from the second
     * tap.
     */
    private void assertHint(final String text) {
        AppTestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomHintDialog && d.isShowing()
                    && text.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
        });
    }

    private RemindModel item(int i) {
        return (RemindModel) list.getItemAtPosition(i);
    }

    /**
     * Returns the index of the first row whose list_id matches, scanning the rows now loaded; an
     * id that is not loaded fails the test with an AssertionError instead of returning -1.
     */
    private int position(String listId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (listId.equals(item(i).getList_id())) {
                return i;
            }
        }
        throw new AssertionError("no message for order " + listId);
    }
}
