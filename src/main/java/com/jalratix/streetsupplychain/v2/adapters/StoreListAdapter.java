/*
 * Lists store summary JSON objects as rows showing store name, ordered count over item count, and
 * total amount. It reuses the order row layout, leaves its third text line unset and hides its
 * delete icon. Rows have no click handling. onCreateViewHolder builds the holder, and
 * onBindViewHolder copies the entry's fields into it.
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

import core.generic.adapter.base.GenericViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference rather than copied.
     */
    private List<JSONObject> stores = new ArrayList<>();
    /**
     * Prints three fixed decimals, so 12 becomes "12.000" and 3.14159 becomes "3.142".
     */
    NumberFormat amountFormat = new DecimalFormat("#0.000");

    public StoreListAdapter(Context context, RecyclerView recyclerView, List<JSONObject> list) {
        this.stores = list;
    }

    @Override
    public int getItemCount() {
        return this.stores.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof StoreViewHolder) {
            StoreViewHolder viewHolder = (StoreViewHolder) holder;
            viewHolder.store = this.stores.get(i);
            try {
                viewHolder.storeNameTv.setText(viewHolder.store.getString("StoreName"));
                // Reads TotalOrdered for the first count, where the order adapter reads TotalSold
                // for the same position in this line.
                viewHolder.ordersSummaryTv.setText(viewHolder.store.getInt("TotalOrdered") + " (Orders) / " + viewHolder.store.getInt("TotalOrderedItems") + " (Items)");
                viewHolder.amountTv.setText(amountFormat.format(viewHolder.store.getDouble("TotalAmount")) + " KD");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StoreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_list_item_view, viewGroup, false));
    }

    private class StoreViewHolder extends GenericViewHolder {
        JSONObject store;
        private ImageView deleteImg;
        TextView ordersSummaryTv;
        TextView storeNameTv;
        TextView amountTv;

        StoreViewHolder(View view) {
            super(view);
            ordersSummaryTv = view.findViewById(R.id.address_line_1_tv);
            storeNameTv = view.findViewById(R.id.address_line_2_tv);
            // The layout's third text line is never looked up, so it keeps the content defined in
            // the layout.
            amountTv = view.findViewById(R.id.address_line_4_tv);

            deleteImg = view.findViewById(R.id.delete_address_img);
            // INVISIBLE rather than GONE keeps the icon's space in the shared layout while hiding
            // it and its touch target.
            deleteImg.setVisibility(View.INVISIBLE);


        }

    }


}
