/*
 * Lists Poi rooms as one text row each, labelled with the room name and then, in parentheses, the
 * building name, floor name and room description. The building name comes from the shared
 * MainApplication instance, looked up by building id. Rows reuse a holder cached in the view's
 * tag. setPois replaces the list and notifies the view.
 */
package com.garsarel.yunjingnavi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsarel.yunjingnavi.MainApplication;
import com.garsarel.yunjingnavi.R;
import com.garsarel.yunjingnavi.bean.Poi;

import java.util.List;

/**
 * 房间列表的adapter
 */

public class PoiAdapter extends BaseAdapter {

    /**
     * Taken once when the adapter is built. formatPoi looks up building names through it on every
     * bind.
     */
    private MainApplication app = MainApplication.getInstance();
    private LayoutInflater inflater;
    private Context context;
    private List<Poi> pois;

    public PoiAdapter(Context ctx,List<Poi> pois) {
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.pois = pois;
    }
    @Override
    public int getCount() {
        return this.pois.size();
    }

    @Override
    public Object getItem(int position) {
        return this.pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when setPois swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PoiViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_room_adapter_item, viewGroup, false);
            holder = new PoiViewHolder();
            holder.nameView = view.findViewById(R.id.room_name);

            view.setTag(holder);
        } else {
            holder = (PoiViewHolder) view.getTag();
        }
        Poi poi = this.pois.get(position);
        holder.nameView.setText(formatPoi(poi));
        return view;
    }

    private String formatPoi(Poi poi) {
        // For example, rm_name "101", building "A", floor "1F" and rm_desc "Lab" give
        // "101(A-1F-Lab)". Any null part is printed as "null".
        return poi.rm_name + "(" + app.getBuildingNameByBdId(poi.bd_id) + "-" + poi.getFloorName() + "-" + poi.rm_desc + ")";
    }

    /**
     * 刷新数据
     */
    public void setPois(List<Poi> pois) {
        this.pois = pois;
        notifyDataSetChanged();
    }

    public static class PoiViewHolder {
        public TextView nameView;
    }
}
