/*
 * Feeds an ExpandableListView from three parallel lists: group names, the child names of each
 * group, and the child values of each group. addParent appends a group together with an empty
 * child list and an empty value list at the same index. addChildren and setChildValue then append
 * to the group at a given index and silently drop input for an index that does not exist yet. Each
 * child row shows its name, a space and the value at the same position.
 */
package com.ixlevio.mymoto.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.command.Base;

import java.util.ArrayList;

/**
 * Handles representation of Trouble Codes (DTCs) for an ExpandableListView
 */
public class TroubleCodesExpandableListAdapter extends BaseExpandableListAdapter {

    ArrayList<String> groups = new ArrayList<>();
    /**
     * Both lists are indexed first by group and then by child, and a child and its value pair up
     * only when they were appended in the same order.
     */
    ArrayList<ArrayList<String>> children = new ArrayList<>(), children_value = new ArrayList<>();
    ArrayList<Base> cmds = null;
    private String tag = "util TroubleCodesListAdapter";

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildView, this does not catch a missing value, so it throws
        // IndexOutOfBoundsException when fewer values than children were added.
        return children.get(groupPosition).get(childPosition) + " " + children_value.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its text is set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_child_view, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.textChild);

        // When a value is missing, the exception is logged and the row shows the name alone.
        try {
            tv.setText(children.get(groupPosition).get(childPosition) + " " + children_value.get(groupPosition).get(childPosition));
        } catch (Exception e) {
            // The name alone is shown, so a group with more children than values still renders.
            tv.setText(children.get(groupPosition).get(childPosition));
            Logger.error(parent.getContext(), tag, "ExpandableListAdapter children array size error " + e.getStackTrace());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group index beyond the child lists yields 0 rows instead of throwing.
        return (groupPosition < children.size()) ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null only when there are no groups; with groups present, an out-of-range index
        // still throws.
        return groups.size() > 0 ? groups.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the position itself, so ids follow the order of addParent calls.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_group_view, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.textGroup);
        tv.setText(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * New lists are assigned rather than the old ones being cleared, so any reference held to the
     * old lists keeps the old contents.
     */
    public void clearList() {
        groups = new ArrayList<>();
        children = new ArrayList<>();
        children_value = new ArrayList<>();
    }

    /**
     * All three lists grow together here, which keeps group indexes in step across them.
     */
    public void addParent(String group) {
        groups.add(group);
        children.add(new ArrayList<String>());
        children_value.add(new ArrayList<String>());
    }

    /**
     * A child for a group that has not been added through addParent is dropped without error.
     */
    public void addChildren(String child, int position) {
        if (children.size() > position)
            children.get(position).add(child);
    }

    /**
     * childPosition selects the group, not the child. The value is appended in order, so it pairs
     * with the child added at the same index. Like its child, a value whose group is gone, as
     * after clearList, is dropped.
     */
    public void setChildValue(String value, int childPosition) {
        if (children_value.size() > childPosition)
            children_value.get(childPosition).add(value);
    }
}
