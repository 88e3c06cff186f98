package hk.teldato.samico.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.teldato.samico.TestData;
import hk.teldato.samico.activity.CalendarActivity;
import hk.teldato.samico.activity.MainBaseActivity;
import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.model.Model;
import hk.teldato.samicolib.R;
import hk.teldato.view.ProfileDataCell;

import java.util.Arrays;
import java.util.List;

/**
 * Drives HistoryFragment inside MainBaseActivity under Robolectric. Each test inserts records for
 * the user made in setUp before calling start, because the fragment reads the database when the
 * activity is set up. The list's rows, filter buttons, expanded cards and context-menu deletions
 * are then checked against both the visible rows and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private long user;
    private FragmentActivity activity;
    private HistoryFragment fragment;
    private ExpandableListView list;

    @Before
    public void setUp() {
        user = TestData.user("Alice");
    }

    /**
     * Kept separate from setUp so each test can insert its records before the activity loads them.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        fragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("history");
        list = fragment.expandableListView;
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The type names of the rows shown, top to bottom. */
    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only group rows are expected to carry text2. A row without it, such as an expanded
            // card, adds nothing to the list.
            TextView type = (TextView) list.getChildAt(i).findViewById(android.R.id.text2);
            if (type != null) s.append(s.length() > 0 ? "," : "").append(type.getText());
        }
        return s.toString();
    }

    private void click(int id) {
        fragment.view.findViewById(id).performClick();
        idle();
    }

    private void longPressAndChoose(int row, int itemId) {
        // Builds the menu info that a long press on group row would give. A RoboMenuItem returns
        // it, so onContextItemSelected acts on that row. The positive button of the confirmation
        // dialog is then pressed.
        final ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(
                list.getChildAt(row), ExpandableListView.getPackedPositionForGroup(row), list.getItemIdAtPosition(row));
        fragment.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsNewestFirstUnderTheUsersName() {
        TestData.point(user, 0, TestData.daysAgo(3), "weight", 63.0, "bmi", 22.0);
        TestData.point(user, 1, TestData.daysAgo(1), "sys", 120.0, "dia", 80.0, "pulse", 70.0);
        TestData.point(user, 2, TestData.daysAgo(2), "glucose", 5.0, "glucose_type", 1);
        start();
        assertEquals("Alice", ((TextView) fragment.view.findViewById(R.id.history_user_name)).getText().toString());
        // Records from 1, 2 and 3 days ago are shown newest first.
        assertEquals("Blood pressure,Glucose,Weight", rows());
    }

    @Test
    public void filterButtonsChooseTheTypesShown() {
        TestData.point(user, 0, TestData.daysAgo(3), "weight", 63.0, "bmi", 22.0);
        TestData.point(user, 6, TestData.daysAgo(2), "toothbrush_duration", 125, "toothbrush_score", 8.5);
        TestData.point(user, 7, TestData.daysAgo(1));
        start();
        // Toothbrush records are not in the first view. Each filter button then shows only its own
        // type and clears the other buttons' selection.
        assertEquals("Tape measure,Weight", rows());
        click(R.id.history_btn_toothbrush);
        assertEquals("Toothbrush", rows());
        assertFalse(fragment.ibWeight.isSelected());
        click(R.id.history_btn_weight);
        assertEquals("Weight", rows());
        assertTrue(fragment.ibWeight.isSelected());
        click(R.id.history_btn_tape);
        assertEquals("Tape measure", rows());
        assertTrue(fragment.ibTapeMeasurement.isSelected());
        assertFalse(fragment.ibWeight.isSelected());
    }

    @Test
    public void recordExpandsToItsCardWhoseIconShowsTheHealthStandard() {
        TestData.point(user, 1, TestData.daysAgo(1), "sys", 128.4, "dia", 92.0, "pulse", 71.0);
        start();
        // Clicking group 0 opens its card as the list child just below it, at index 1.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        ProfileDataCell cell = (ProfileDataCell) list.getChildAt(1);
        // Systolic 128.4 is shown rounded as "128" and rated amber, since it lies from 120 up to
        // 140. Diastolic 92 is red, since it is at or above 90.
        assertEquals("128", ((TextView) cell.findViewById(R.id.home_sys)).getText().toString());
        assertEquals("92", ((TextView) cell.findViewById(R.id.home_dia)).getText().toString());
        assertEquals(R.drawable.light_amber, shadowOf(((ImageView) cell.findViewById(R.id.cell_sys_light)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.light_red, shadowOf(((ImageView) cell.findViewById(R.id.cell_dia_light)).getDrawable()).getCreatedFromResId());
        assertEquals("71", ((TextView) cell.findViewById(R.id.home_pulse)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.cell_title_1).getVisibility());
        cell.ivIcon.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void deletingTheThirdOfFiveRemovesThatOneAlone() {
        long[] ids = new long[5];
        for (int i = 0; i < 5; i++) ids[i] = TestData.point(user, 0, TestData.daysAgo(i + 1), "weight", 60.0 + i);
        start();
        // With five weights from 1 to 5 days ago listed newest first, row 2 is ids[2]. Only that
        // id may disappear from the adapter and the database, and the others must stay in order.
        longPressAndChoose(2, R.id.delete_record);
        long[] left = new long[4];
        for (int i = 0; i < 4; i++) left[i] = fragment.historyAdapter.getDatasource().get(i).getId();
        assertTrue(Arrays.equals(new long[] { ids[0], ids[1], ids[3], ids[4] }, left));
        assertEquals(4, rows().split(",").length);
        assertEquals(4, Model.getInstance().getCurrentUser().getAllDataPoints(Arrays.asList(0)).size());
    }

    @Test
    public void deletingAllOfTypesLeavesOtherTypes() {
        TestData.point(user, 0, TestData.daysAgo(2), "weight", 63.0);
        TestData.point(user, 1, TestData.daysAgo(1), "sys", 120.0, "dia", 80.0, "pulse", 70.0);
        long brush = TestData.point(user, 6, TestData.daysAgo(3), "toothbrush_duration", 100);
        start();
        // Deleting all records of the shown types removes the weight and blood pressure records.
        // The toothbrush record, which the first view leaves out, stays in the database.
        longPressAndChoose(0, R.id.delete_all_record_of_types);
        assertEquals("", rows());
        List<DataPoint> all = Model.getInstance().getCurrentUser().getAllDataPoints(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7));
        assertEquals(1, all.size());
        assertEquals(brush, all.get(0).getId());
    }

    @Test
    public void calendarIconOpensTheCalendar() {
        start();
        // The calendar icon only starts CalendarActivity; the test checks the next started intent.
        click(R.id.history_calendar);
        assertEquals(CalendarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
