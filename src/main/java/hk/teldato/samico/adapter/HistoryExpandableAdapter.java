/*
 * Shows a user's records as an expandable list. Each group row shows the record's formatted date
 * and time and its type's name. Records of types 0 to 6 have exactly one child, a reading card
 * built by ProfileDataCell for that type. The list comes from setDatasource and is read on every
 * call, so callers replace it and then notify the list view. Icons on cards of types 0 to 3 carry
 * the type as their tag and call the listener given to setHealthStdLis.
 */
package hk.teldato.samico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import hk.teldato.samico.database.model.DataPoint;
import hk.teldato.samico.model.DateFormatUtil;
import hk.teldato.samico.model.Model;
import hk.teldato.samicolib.R;
import hk.teldato.view.ProfileDataCell;

import java.util.ArrayList;
import java.util.List;

/** One group a record (date, time and type); records of types 0-6 expand to their reading card. */
public class HistoryExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * String ids indexed by record type, so their order must stay in step with type numbers 0 to
     * 7; tape (7) only ever appears on group rows.
     */
    private static final int[] TYPE_NAMES = { R.string.weight, R.string.blood_pressure, R.string.glucose,
            R.string.cholesterol, R.string.temp, R.string.oximeter, R.string.toothbrush, R.string.tape };

    private final Context context;
    private List<DataPoint> datasource = new ArrayList<DataPoint>();
    private View.OnClickListener healthStdLis;

    public HistoryExpandableAdapter(Context context) {
        this.context = context;
    }

    public List<DataPoint> getDatasource() {
        return datasource;
    }

    public void setDatasource(List<DataPoint> datasource) {
        this.datasource = datasource;
    }

    public void setHealthStdLis(View.OnClickListener healthStdLis) {
        this.healthStdLis = healthStdLis;
    }

    /**
     * Type 7, and any other value outside 0 to 6, gives a group with no child, so it cannot
     * expand.
     */
    public boolean isGroupExpandable(int group) {
        int type = datasource.get(group).getType();
        return type >= 0 && type <= 6;
    }

    @Override
    public int getGroupCount() {
        return datasource.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return isGroupExpandable(group) ? 1 : 0;
    }

    @Override
    public Object getGroup(int group) {
        return datasource.get(group);
    }

    @Override
    public Object getChild(int group, int child) {
        return datasource.get(group);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses convertView when given one; the built-in two-line layout supplies the text1 and
        // text2 views.
        View row = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        DataPoint dp = datasource.get(group);
        // Element 0 of the formatted result is joined to element 1 with a space for the row's
        // first line.
        String[] dateTime = DateFormatUtil.getInstance().format(dp.getDateCreate());
        ((TextView) row.findViewById(android.R.id.text1)).setText(dateTime[0] + " " + dateTime[1]);
        ((TextView) row.findViewById(android.R.id.text2)).setText(TYPE_NAMES[dp.getType()]);
        return row;
    }

    @Override
    public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
        DataPoint dp = datasource.get(group);
        // The card is built fresh on each call, then its type is set, its reference values
        // configured, and it is filled from the record and the current user, in that order.
        ProfileDataCell cell = ProfileDataCell.createInstanceByType(dp.getType(), LayoutInflater.from(context));
        cell.dataType = dp.getType();
        cell.configReference();
        cell.updateValuesByDp(dp, Model.getInstance().getCurrentUser());
        cell.highlight();
        // Only types 0 to 3 get a clickable icon; the tag lets the one shared listener tell which
        // type was tapped.
        if (dp.getType() <= 3) {
            cell.ivIcon.setTag(dp.getType());
            cell.ivIcon.setOnClickListener(healthStdLis);
        }
        return cell;
    }
}
