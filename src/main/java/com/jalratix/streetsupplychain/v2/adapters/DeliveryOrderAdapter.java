/*
 * Lists delivery orders, one JSONObject per row, showing the store name, order and item counts,
 * the net amount and two status badges. onBindViewHolder stores the record in the holder and fills
 * its views. The whole-row click listener, set once in DeliveryOrderViewHolder, reads that stored
 * record when tapped and opens V2OrdersDetailsActivity with it as JSON text. Each badge has two
 * looks chosen by the IsDelivered and IsCollected booleans, and both branches set text, colour and
 * icon, so a recycled row does not keep the previous record's look.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.v2.V2OrdersDetailsActivity;

import core.generic.adapter.base.GenericViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> items = new ArrayList<>();
    private boolean isTodayData = false;
    /**
     * Always three decimals with at least one integer digit: 12.5 becomes "12.500" and 0.25
     * becomes "0.250".
     */
    NumberFormat format = new DecimalFormat("#0.000");

    /**
     * isTodayData does not affect binding. It is only passed to the details screen as
     * "mIsTodayData".
     */
    public DeliveryOrderAdapter(Context context, RecyclerView rv, List<JSONObject> items, boolean isTodayData) {

        this.context = context;
        this.items = items;
        this.isTodayData = isTodayData;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeliveryOrderViewHolder) {
            DeliveryOrderViewHolder genericViewHolder = (DeliveryOrderViewHolder) holder;

            // Set first so a tap on the row sends this record even if a key below is missing.
            genericViewHolder.item = items.get(position);

            try {

                genericViewHolder.storeNameView.setText(genericViewHolder.item.getString("StoreName"));
                // TotalSold 3 and TotalOrderedItems 12 give "3 (Orders) / 12 (Items)".
                genericViewHolder.ordersText.setText(genericViewHolder.item.getInt("TotalSold") + " (Orders) / " + genericViewHolder.item.getInt("TotalOrderedItems") + " (Items)");
                // A net amount of 7.5 shows as "7.500 KD".
                genericViewHolder.amountText.setText(format.format(genericViewHolder.item.getDouble("TotalNetAmount")) + " KD");

                // getBoolean throws when the key is missing or holds neither a boolean nor the
                // text true or false; that skips both badges for this row.
                if (genericViewHolder.item.getBoolean("IsDelivered")) {
                    genericViewHolder.deliveryStatusView.setText("Order\nDelivered!");
                    genericViewHolder.deliveryStatusView.setTextColor(context.getResources().getColor(R.color.green_vectr));
                    // The icon goes in the top slot (second argument), above the two-line text; 0
                    // leaves the other three slots empty.
                    genericViewHolder.deliveryStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delivery_svgrepo_com_success, 0, 0);
                } else {
                    genericViewHolder.deliveryStatusView.setText("Delivery\nPending!");
                    genericViewHolder.deliveryStatusView.setTextColor(context.getResources().getColor(R.color.gray_3));
                    genericViewHolder.deliveryStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delivery_svgrepo_com, 0, 0);
                }

                // The cash badge is chosen on its own, so a row can show Delivered with cash still
                // Pending, or the reverse.
                if (genericViewHolder.item.getBoolean("IsCollected")) {
                    genericViewHolder.cashStatusView.setText("Cash\nCollected!");
                    genericViewHolder.cashStatusView.setTextColor(context.getResources().getColor(R.color.green_vectr));
                    genericViewHolder.cashStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cash_svgrepo_com_success, 0, 0);
                } else {
                    genericViewHolder.cashStatusView.setText("Cash Collection\nPending!");
                    genericViewHolder.cashStatusView.setTextColor(context.getResources().getColor(R.color.gray_3));
                    genericViewHolder.cashStatusView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cash_svgrepo_com, 0, 0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_order_list_item_view, parent, false);
        return new DeliveryOrderViewHolder(view);
    }

    private class DeliveryOrderViewHolder extends GenericViewHolder {
        JSONObject item;
        TextView storeNameView;
        TextView ordersText;
        TextView amountText;
        TextView deliveryStatusView;
        TextView cashStatusView;

        DeliveryOrderViewHolder(View view) {
            super(view);
            ordersText = view.findViewById(R.id.address_line_1_tv);
            storeNameView = view.findViewById(R.id.address_line_2_tv);
            amountText = view.findViewById(R.id.address_line_4_tv);
            deliveryStatusView = view.findViewById(R.id.delivery_status_tv);
            cashStatusView = view.findViewById(R.id.cash_collect_tv);

            // Attached once per holder and reads item at click time, so it follows each rebinding
            // of the row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    context.startActivity(new Intent(context, V2OrdersDetailsActivity.class).putExtra("mIsTodayData", isTodayData).putExtra("data", item.toString()));

                }
            });


        }
    }
}
