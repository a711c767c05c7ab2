/*
 * Shows a selectable list of places by area name, marking records whose "selected" flag is true
 * with a check mark and green text. Selection state lives in the JSONObjects themselves. A row
 * click passes the holder's bound record to V2SetCurrentLocationActivity.selectPlace when context
 * is that activity, and the adapter itself changes no flag.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.v2.V2SetCurrentLocationActivity;

import core.generic.adapter.base.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> items = new ArrayList<>();

    /**
     * Takes rv before context, unlike the other adapters' constructors.
     */
    public PlaceListAdapter(RecyclerView rv, Context context, List<JSONObject> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlaceViewHolder) {
            PlaceViewHolder genericViewHolder = (PlaceViewHolder) holder;

            // Stored so the row's click listener passes this record to selectPlace.
            genericViewHolder.item = items.get(position);

            try {

                genericViewHolder.nameView.setText(genericViewHolder.item.getString("AreaName"));


                // The last row hides its separator, so with 3 places only position 2 hides it;
                // both branches are set because holders are reused.
                if (position == items.size() - 1) {
                    genericViewHolder.separatorView.setVisibility(View.GONE);
                } else {
                    genericViewHolder.separatorView.setVisibility(View.VISIBLE);
                }

                // getBoolean throws when "selected" is missing, leaving the colour and check mark
                // from the row the holder showed before.
                if (genericViewHolder.item.getBoolean("selected")) {
                    //selected

                    genericViewHolder.selectImage.setVisibility(View.VISIBLE);

                    genericViewHolder.nameView.setTextColor(context.getColor(R.color.green_vectr));
                } else {
                    // not selected
                    genericViewHolder.selectImage.setVisibility(View.INVISIBLE);
                    // INVISIBLE rather than GONE keeps the check mark's space in the row.
                    genericViewHolder.nameView.setTextColor(context.getColor(R.color.gray_3));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_place_list_item_view, parent, false);
        return new PlaceViewHolder(view);
    }

    private class PlaceViewHolder extends GenericViewHolder {
        JSONObject item;
        View separatorView;
        TextView nameView;
        ImageView selectImage;

        PlaceViewHolder(View view) {
            super(view);
            separatorView = view.findViewById(R.id.separator_view);
            nameView = view.findViewById(R.id.name_tv);
            selectImage = view.findViewById(R.id.select_address_img);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In any other host a click does nothing; the click itself changes no flag
                    // here, so the selection shown changes only when the records and list are
                    // updated elsewhere.
                    if (context instanceof V2SetCurrentLocationActivity) {
                        ((V2SetCurrentLocationActivity) context).selectPlace(item);
                    }
                }
            });


        }
    }
}
