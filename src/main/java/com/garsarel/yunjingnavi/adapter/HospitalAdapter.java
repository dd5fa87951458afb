/*
 * Shows a list of GroupBuilding items as one text row each, displaying the building's name. A new
 * row is inflated and its TextView is cached in the view's tag. A recycled row gets that holder
 * back from the tag. setBuildings swaps in a new list and tells the list to redraw.
 */
package com.garsarel.yunjingnavi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.bean.GroupBuilding;

import java.util.List;

/**
 * 点击选择医院的adapter
 */

public class HospitalAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    private List<GroupBuilding> buildings;

    public HospitalAdapter(Context ctx,List<GroupBuilding> buildings) {
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.buildings = buildings;
    }

    @Override
    public int getCount() {
        return this.buildings.size();
    }

    @Override
    public Object getItem(int position) {
        return this.buildings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id can change when setBuildings replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HospitalViewHolder holder;
        if (view == null) {
            // Inflated against the parent with attachToRoot false, so the row's layout params fit
            // the list while the list itself adds the row.
            view = inflater.inflate(R.layout.layout_hospital_adapter_item, viewGroup, false);
            holder = new HospitalViewHolder();
            holder.nameView = view.findViewById(R.id.hospital_name);

            view.setTag(holder);
        } else {
            holder = (HospitalViewHolder) view.getTag();
        }
        GroupBuilding group = this.buildings.get(position);
        // group.name is read directly from the field, and a null name shows as empty text.
        holder.nameView.setText(group.name);
        return view;
    }

    public static class HospitalViewHolder {
        public TextView nameView;
    }

    /**
     * 刷新数据
     */
    public void setBuildings(List<GroupBuilding> buildings) {
        this.buildings = buildings;
        notifyDataSetChanged();
    }
}
