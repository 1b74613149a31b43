/*
 * Checks the task tab against the local backend: each of the eight status lists shows the count
 * its hint reports, a row opens its order's detail, and on the first list a pull-up adds page 2
 * and a pull-down brings back page 1. Failing pulls while offline must show failure texts, and a
 * failed page must be asked for again once back online. The child fragments of the tab's
 * TaskFragment are indexed in the same order as the strip of buttons, the hint TextViews and the
 * expected counts. The static layOut and drag helpers give other tests in this package a fixed
 * window size and a scripted finger drag.
 */
package com.tellefen.airepairservice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellefen.airepairservice.AppTestSupport;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.entity.TaskModel;
import com.tellefen.airepairservice.ui.activity.MainActivity;
import com.tellefen.airepairservice.ui.activity.TaskDetailActivity;
import com.tellefen.airepairservice.ui.fragment.task.AcceptFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The task tab: eight lists with their counts, a row opening the detail, paging and refresh on 待接受. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListTest {

    /**
     * The logged-in activity; its decor view is what layOut measures.
     */
    private MainActivity main;
    /**
     * TaskFragment's child fragments; index i here must match strip[i] and the i-th hint, which is
     * how list(i) and the strip taps pair up.
     */
    private List<Fragment> lists;

    @Before
    public void logIn() {
        AppTestSupport.startBackend();
        AcceptFragment.isRefresh = false; // left set by a detail screen in an earlier test, it would load page 1 again
        main = AppTestSupport.logIn("13800000001", "123456");
        // If several TaskFragments were attached, the last one found wins; if none is found, lists
        // stays null and the first list(i) call throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskFragment) {
                lists = f.getChildFragmentManager().getFragments();
            }
        }
    }

    @Test
    public void everyListCountsItsRowsAndARowOpensItsOrder() {
        // the seeded user's orders per status, in the strip's order; 待接受 shows its first page of 10
        final String[] expected = {"10", "3", "3", "3", "2", "2", "2", "2"};
        // The hints are polled as a whole array until they all match, since the eight lists load
        // on their own schedules; the loop below then checks that each list's row count agrees
        // with its hint.
        AppTestSupport.idleUntil(() -> Arrays.equals(expected, counts()));
        for (int i = 0; i < 8; i++) {
            assertEquals(expected[i], String.valueOf(list(i).getCount()));
        }
        main.findViewById(R.id.ll_undone).performClick();
        // Idling the main looper runs the queued switch, after which list 0 is hidden and list 1
        // is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lists.get(0).isHidden());
        assertFalse(lists.get(1).isHidden());
        // A ListView only creates its child rows during layout, so without this getChildAt(0)
        // would return null.
        layOut(main);
        AppTestSupport.savePng(main, "task_undone");
        View row = list(1).getChildAt(0);
        assertFalse(((TextView) row.findViewById(R.id.tv_person_name)).getText().toString().isEmpty());
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is opened with the id of the model behind row 0, so the intent and the
        // adapter have to agree.
        assertEquals(((TaskModel) list(1).getItemAtPosition(0)).getId(), detail.getStringExtra("taskId"));
    }

    @Test
    public void pullingUpAddsThePageAndPullingDownReloads() {
        final ListView accept = list(0);
        AppTestSupport.idleUntil(() -> accept.getCount() == 10);
        layOut(main);
        accept.setSelection(9);
        layOut(main);
        View refresh = lists.get(0).getView().findViewById(R.id.refresh_view);
        // An upward drag of 300 pixels from the last row is a pull-up; 12 rows means page 2 of the
        // first list held 2 orders.
        drag(refresh, 500, 200);
        AppTestSupport.idleUntil(() -> accept.getCount() == 12);
        // The hint follows the rows loaded so far (12), not a fixed total.
        assertEquals("12", TaskFragment.tv_accept_hint.getText().toString());
        // the list closes its footer (loadmoreFinish) and the layout folds it away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        layOut(main);
        accept.setSelection(0);
        layOut(main);
        // A downward drag from the top reloads page 1 only, so both the count and the hint go back
        // to 10.
        drag(refresh, 100, 400);
        AppTestSupport.idleUntil(() -> accept.getCount() == 10);
        assertEquals("10", TaskFragment.tv_accept_hint.getText().toString());
    }

    @Test
    public void failedPullsAreFinishedAndAFailedPageIsAskedForAgain() {
        final ListView accept = list(0);
        AppTestSupport.idleUntil(() -> accept.getCount() == 10);
        final View acceptRefresh = lists.get(0).getView().findViewById(R.id.refresh_view);
        // Tab buttons in the same order as lists, so strip[i] shows lists.get(i).
        final int[] strip = {R.id.ll_accept, R.id.ll_undone, R.id.ll_service, R.id.ll_jiesuan,
                R.id.ll_wqReceive, R.id.ll_cwReceive, R.id.ll_checked, R.id.ll_closed};
        AppTestSupport.offline(() -> {
            // every list's pull-down fails, and its header says so and folds away
            for (int i = 7; i >= 0; i--) {
                // Going from 7 down to 0 leaves the first list shown at the end of the loop, and
                // that is the list whose pull-up follows.
                main.findViewById(strip[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                layOut(main);
                // Each list fragment has its own refresh layout, so the drag and the header check
                // must use the view of the list just shown.
                View refresh = lists.get(i).getView().findViewById(R.id.refresh_view);
                drag(refresh, 100, 400);
                final TextView header = (TextView) refresh.findViewById(R.id.state_tv);
                AppTestSupport.idleUntil(() -> "刷新失败".equals(header.getText().toString()));
            }
            AppTestSupport.savePng(main, "task_refresh_failed");
            // The five idle seconds let the failed headers fold away before the pull-up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            layOut(main);
            accept.setSelection(9);
            layOut(main);
            drag(acceptRefresh, 500, 200);
            final TextView footer = (TextView) acceptRefresh.findViewById(R.id.loadstate_tv);
            AppTestSupport.idleUntil(() -> "加载失败".equals(footer.getText().toString()));
        });
        // back online, the next pull-up asks for the page that failed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Still at the last row from the offline pull-up, so the next drag is a pull-up again; 12
        // rows show that page 2 was requested rather than skipped.
        layOut(main);
        drag(acceptRefresh, 500, 200);
        AppTestSupport.idleUntil(() -> accept.getCount() == 12);
    }

    /**
     * Reads TaskFragment's static hint views in strip order and returns their texts so
     * Arrays.equals can compare them to the expected counts in one step.
     */
    private String[] counts() {
        TextView[] hints = {TaskFragment.tv_accept_hint, TaskFragment.tv_undone_hint, TaskFragment.tv_service_hint,
                TaskFragment.tv_jiesuan_hint, TaskFragment.tv_wqReceive_hint, TaskFragment.tv_cwReceive_hint,
                TaskFragment.tv_checked_hint, TaskFragment.tv_closed_hint};
        String[] texts = new String[hints.length];
        for (int i = 0; i < hints.length; i++) {
            texts[i] = hints[i].getText().toString();
        }
        return texts;
    }

    private ListView list(int i) {
        // Every list fragment names its ListView listView_accept, so the index alone picks the
        // list.
        return (ListView) lists.get(i).getView().findViewById(R.id.listView_accept);
    }

    /**
     * Measures the whole window at exactly 480 by 800 and lays it out, so scroll positions and the
     * y values given to drag (100 to 500) always fall within a known frame.
     */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** A finger drag on the view from fromY to toY (its own coordinates). */
    static void drag(View view, float fromY, float toY) {
        // All three events share the same down time t, so they form one gesture; the move comes 50
        // ms and the release 100 ms after the press, and x stays at 100.
        long t = SystemClock.uptimeMillis();
        // The events go straight to this view, so their coordinates are in the view's own frame; a
        // smaller toY than fromY drags up, a larger one drags down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
