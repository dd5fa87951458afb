/*
 * Row-type contract between a tree list and its adapter: three type constants, per-group type
 * storage, and a hook that fills the pinned group header.
 */
package com.garsarel.yunjingnavi.adapter;

import android.view.View;

public interface ItemTypeProvider {

    int TYPE_GROUP = 0;
    int TYPE_CHILD = 1;

    int TYPE_LAST_CHILD = 2;


    int getChildType(int groupPosition, int childPosition);


    void configureGroupView(View view, int groupPosition, int lastChildPosition, int state);


    int getGroupType(int groupPosition);

    void setGroupType(int groupPosition, int state);

}
