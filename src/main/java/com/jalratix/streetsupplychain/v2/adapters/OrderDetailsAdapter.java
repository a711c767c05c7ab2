/*
 * Shows the lines of one order read-only: each JSONObject gives a package name and an ordered
 * quantity and, only when something was returned, the returned quantity and total sold.
 * onBindViewHolder fills all four texts from the record and then shows or hides the last two; the
 * holder sets no listeners and only keeps views.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;

import core.generic.adapter.base.GenericViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JSONObject> items = new ArrayList<>();

    public OrderDetailsAdapter(Context context, RecyclerView rv, List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderDetailsViewHolder) {
            OrderDetailsViewHolder genericViewHolder = (OrderDetailsViewHolder) holder;
            // Set before the texts so the holder names the current record even if a key below is
            // missing.
            genericViewHolder.item = items.get(position);
            genericViewHolder.position = position;
            try {
                genericViewHolder.packageNameView.setText(genericViewHolder.item.getString("PackageName"));
                // getString turns a number into its text, so a TotalSold of 4 shows "Ordered
                // Quantity : 4"; a missing key throws and skips the rest of the row.
                genericViewHolder.orderedText.setText("Ordered Quantity : " + genericViewHolder.item.getString("TotalSold"));
                genericViewHolder.returnedText.setText("Returned Quantity : " + genericViewHolder.item.getString("ReturnedQuantity"));
                genericViewHolder.soldText.setText("Total Sold : " + genericViewHolder.item.getString("TotalSold"));

                // Returned lines are hidden when getString gives "null" (a JSON null) or "0"; a
                // value such as 0.0 reads as "0.0", does not match, and stays visible.
                if (genericViewHolder.item.getString("ReturnedQuantity").equalsIgnoreCase("null") || genericViewHolder.item.getString("ReturnedQuantity").equalsIgnoreCase("0")) {
                    // Both lines follow one condition, and both branches set visibility so a
                    // recycled row drops the previous record's state.
                    genericViewHolder.returnedText.setVisibility(View.GONE);
                    genericViewHolder.soldText.setVisibility(View.GONE);
                } else {
                    genericViewHolder.returnedText.setVisibility(View.VISIBLE);
                    genericViewHolder.soldText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_details_item_view, parent, false);
        return new OrderDetailsViewHolder(view);
    }

    private class OrderDetailsViewHolder extends GenericViewHolder {
        JSONObject item;
        int position;
        TextView orderedText;
        TextView packageNameView;
        TextView returnedText;
        TextView soldText;

        OrderDetailsViewHolder(View view) {
            super(view);
            orderedText = view.findViewById(R.id.address_line_1_tv);
            packageNameView = view.findViewById(R.id.address_line_2_tv);
            returnedText = view.findViewById(R.id.address_line_4_tv);
            soldText = view.findViewById(R.id.sold_tv);
        }
    }
}
