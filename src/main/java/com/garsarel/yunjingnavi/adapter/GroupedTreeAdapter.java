/*
 * Shows three parallel lists in an expandable list: group titles, each group's child names and
 * each child's subtitle. It also fills the pinned group header for a TreeView. Each row view is
 * inflated once and keeps a holder in its tag for reuse. A group row shows its title, all child
 * names joined by two spaces, and an indicator image chosen by expansion state. configureGroupView
 * writes the same text into the header and sets its alpha from the state argument.
 */
package com.garsarel.yunjingnavi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.view.TreeView;

import java.util.List;

public class GroupedTreeAdapter extends BaseTreeAdapter {

    private LayoutInflater inflater;
    private List<String> groups;
    private List<List<String>> children;
    /**
     * Indexed like children, so subtitles.get(g) must be at least as long as children.get(g) for
     * getChildView to find a subtitle for every child.
     */
    private List<List<String>> subtitles;

    public GroupedTreeAdapter(Context ctx,TreeView treeView, List<String> groups, List<List<String>> children, List<List<String>> subtitles) {
        super(treeView);
        inflater = LayoutInflater.from(ctx);
        this.groups = groups;
        this.children = children;
        this.subtitles = subtitles;

    }
    public Object getChildSubtitle(int groupPosition, int childPosition) {
        return this.subtitles.get(groupPosition).get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated with a null parent, so the layout parameters on its root are
            // not applied. The view is then reused on later calls.
            convertView = inflater.inflate(R.layout.list_item_view, null);
        }
        ChildHolder holder=getChildHolder(convertView);
        holder.nameView.setText(String.valueOf(getChild(groupPosition, childPosition)));
        holder.stateView.setText(String.valueOf(getChildSubtitle(groupPosition,childPosition)));
        return convertView;
    }

    private ChildHolder getChildHolder(View convertView) {
        // The tag is null only on a freshly inflated view, so the holder is built once per row
        // view and read back on every later bind.
        ChildHolder holder = (ChildHolder) convertView.getTag();
        if (holder == null) {
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_view, null);
        }
        GroupHolder holder = getGroupHolder(convertView);
        holder.nameView.setText(this.groups.get(groupPosition));
        // countView receives the joined child names, not a number.
        holder.countView.setText(joinChildren(groupPosition));
        if (isExpanded) {
            holder.indicator.setImageResource(R.mipmap.indicator_expanded);
        } else {
            holder.indicator.setImageResource(R.mipmap.indicator_unexpanded);
        }
        return convertView;
    }

    /**
     * Each child name is followed by two spaces, so ["A", "B"] gives "A  B  " with a trailing
     * pair, and an empty group gives "".
     */
    public String joinChildren(int groupPosition) {
        String children = "";
        for (int j = 0; j < this.children.get(groupPosition).size(); j++) {
            children += this.children.get(groupPosition).get(j) + "  ";
        }
        return children;
    }

    private GroupHolder getGroupHolder(View convertView) {
        GroupHolder holder = (GroupHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Works on the header view passed in, not a recycled row, so it looks up its views by id on
     * each call instead of keeping a holder.
     */
    @Override
    public void configureGroupView(View groupView, int groupPosition, int position, int state) {
        ((TextView) groupView.findViewById(R.id.group_head_name))
                .setText(groups.get(groupPosition));
        ((TextView) groupView.findViewById(R.id.online_head_count))
                .setText(joinChildren(groupPosition));
        // The int state is widened to the float alpha, so 0 makes the header transparent and 1
        // makes it opaque, with no fraction between them possible.
        groupView.setAlpha(state);
    }

    /**
     * Caches the three views of a group row so later binds skip findViewById.
     */
    private class GroupHolder {
        TextView nameView;
        ImageView indicator;
        TextView countView;

        public GroupHolder(View convertView) {
            nameView = convertView.findViewById(R.id.group_name);
            indicator = convertView.findViewById(R.id.group_indicator);
            countView = convertView.findViewById(R.id.online_count);
        }
    }

    /**
     * Caches the name and state views of a child row for the same reuse as GroupHolder.
     */
    private class ChildHolder {
        TextView nameView;
        TextView stateView;
        public ChildHolder(View convertView) {
            nameView = convertView.findViewById(R.id.contact_list_item_name);
            stateView = convertView.findViewById(R.id.cpntact_list_item_state);
        }
    }
}
