/*
 * Shows address records, each a JSONObject, as rows of a RecyclerView. onCreateViewHolder inflates
 * a row, and AddressViewHolder looks up its views and wires two click handlers once.
 * onBindViewHolder then points the holder's item at the record for the position and fills three
 * text lines from it. The handlers read that item only when tapped, so they act on whatever record
 * was bound last: the edit icon opens V2AddAddressActivity in edit mode with the record as JSON
 * text, and the fourth line opens a map at the record's coordinates.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.helpers.MapsUtils;
import com.jalratix.streetsupplychain.v2.V2AddAddressActivity;

import core.generic.adapter.base.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces this with the caller's list itself, so the adapter reads the same
     * list the caller holds.
     */
    private List<JSONObject> items = new ArrayList<>();

    public AddressListAdapter(Context context, RecyclerView rv, List<JSONObject> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AddressViewHolder) {
            AddressViewHolder genericViewHolder = (AddressViewHolder) holder;

            // Stored before any text is set so the click listeners in the holder act on this row's
            // record, even if a key below is missing.
            genericViewHolder.item = items.get(position);

            try {

                // A Block that getString returns as "null" (a JSON null, or that text in any case)
                // is left out: AreaName "Area" gives "Area" rather than "Area/null", while Block
                // "4" gives "Area/4".
                if ((genericViewHolder.item.getString("Block").equalsIgnoreCase("null"))) {
                    genericViewHolder.addressLine1.setText(genericViewHolder.item.getString("AreaName"));
                } else
                    genericViewHolder.addressLine1.setText(genericViewHolder.item.getString("AreaName") + "/" + genericViewHolder.item.getString("Block"));
                genericViewHolder.addressLine2.setText(genericViewHolder.item.getString("StoreName"));
                // Joins type and status with a comma and space, e.g. "Shop, Active".
                genericViewHolder.addressLine3.setText(String.format("%s, %s", genericViewHolder.item.getString("StoreTypeName"), genericViewHolder.item.getString("StoreStatusName")));


            } catch (JSONException e) {
                // A missing key throws before the later lines are set, so those lines keep the
                // text the holder showed before.
                e.printStackTrace();
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item_view, parent, false);
        return new AddressViewHolder(view);
    }

    private class AddressViewHolder extends GenericViewHolder {
        JSONObject item;
        TextView addressLine1;
        TextView addressLine2;
        TextView addressLine3;
        TextView addressLine4;
        ImageView editImage;

        AddressViewHolder(View view) {
            super(view);
            addressLine1 = view.findViewById(R.id.address_line_1_tv);
            addressLine2 = view.findViewById(R.id.address_line_2_tv);
            addressLine3 = view.findViewById(R.id.address_line_3_tv);
            // addressLine4 is not filled in onBindViewHolder; here it only serves as the tap
            // target for the map.
            addressLine4 = view.findViewById(R.id.address_line_4_tv);
            editImage = view.findViewById(R.id.edit_address_img);


            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // item is read at tap time, not when the listener is made, so the edit screen
                    // gets the record bound to the row now.
                    context.startActivity(new Intent(context, V2AddAddressActivity.class).putExtra("EDIT_MODE", true).putExtra("PLACE_DATA", item.toString()));

                }
            });

            addressLine4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads the key spelled "Lattitude" as the record holds it; a missing or
                        // non-numeric value throws and no map is opened.
                        MapsUtils.openMapsLocation(context, item.getDouble("Lattitude"), item.getDouble("Longitude"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
