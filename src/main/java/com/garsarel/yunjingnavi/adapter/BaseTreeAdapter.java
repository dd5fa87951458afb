/*
 * Base for expandable-list adapters that also give each row a type for a TreeView. Child types
 * come from the row's position and the view's expansion state. Group types are stored per position
 * and default to TYPE_GROUP. Subclasses supply the data and the views.
 */
package com.garsarel.yunjingnavi.adapter;

import android.util.SparseIntArray;
import android.widget.BaseExpandableListAdapter;

import com.garsarel.yunjingnavi.view.TreeView;

public abstract class BaseTreeAdapter extends BaseExpandableListAdapter implements ItemTypeProvider {

    protected TreeView treeView;
    protected SparseIntArray groupTypes;

    public BaseTreeAdapter(TreeView treeView) {
        this.treeView = treeView;
        groupTypes = new SparseIntArray();
    }


    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The last child is tested first, so with 3 children, position 2 gives TYPE_LAST_CHILD.
        // For an empty group, count minus one is -1, so position -1 also gives TYPE_LAST_CHILD
        // whether or not the group is collapsed.
        return childPosition == getChildrenCount(groupPosition) -1 ? ItemTypeProvider.TYPE_LAST_CHILD
                : childPosition == -1 && !treeView.isGroupExpanded(groupPosition) ? ItemTypeProvider.TYPE_GROUP : ItemTypeProvider.TYPE_CHILD;
    }

    @Override
    public void setGroupType(int groupPosition, int groupType) {
        groupTypes.put(groupPosition, groupType);
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupTypes.get(groupPosition, ItemTypeProvider.TYPE_GROUP);
    }

    /**
     * The list recycles rows by these types, so it must know all three kinds.
     */
    @Override
    public int getChildTypeCount() {
        return 3;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

}
