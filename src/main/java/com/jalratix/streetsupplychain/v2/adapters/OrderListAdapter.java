/*
 * Shows each order summary JSON object as a row with store name, order and item counts, date and
 * amount. Tapping a row opens a details screen, and tapping its delete icon deletes the order
 * through a confirmed API call. onCreateViewHolder inflates the shared row layout.
 * onBindViewHolder copies fields from the list entry into the holder and stores the entry on it,
 * so the holder's click listeners read that entry at click time. Deletion runs through
 * deleteOrder, which recreates the hosting screen on success and shows the server message on
 * failure.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.v2.OrdersListingActivity;
import com.jalratix.streetsupplychain.v2.V2OrdersDetailsActivity;

import core.generic.adapter.base.GenericViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Replaced by the constructor's list, which is kept by reference rather than copied.
     */
    private List<JSONObject> orders = new ArrayList<>();
    /**
     * Always prints three decimals and at least one integer digit, so 1.5 shows as "1.500" and
     * 0.25 as "0.250".
     */
    NumberFormat amountFormat = new DecimalFormat("#0.000");

    public OrderListAdapter(Context context, RecyclerView recyclerView, List<JSONObject> list) {
        this.context = context;
        this.orders = list;
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            // Saving the entry on the holder lets the listeners, which are set once in the
            // constructor, act on whichever order the recycled view currently shows.
            viewHolder.order = this.orders.get(i);
            try {
                viewHolder.storeNameTv.setText(viewHolder.order.getString("StoreName"));
                viewHolder.ordersSummaryTv.setText(String.format("%d (Orders) / %d (Items)", viewHolder.order.getInt("TotalSold"), viewHolder.order.getInt("TotalOrderedItems")));
                viewHolder.dateTv.setText(viewHolder.order.getString("OrderDate"));
                double amount;
                // For session role id "7" the row shows TotalNetAmount instead of TotalAmount,
                // both read from the same entry.
                if (Manager.getInstance().getSession().getRoleId().equals("7")) {
                    amount = viewHolder.order.getDouble("TotalNetAmount");
                }else{
                    amount = viewHolder.order.getDouble("TotalAmount");
                }
                viewHolder.amountTv.setText(String.format("%s KD", amountFormat.format(amount)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OrderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_list_item_view, viewGroup, false));
    }

    private class OrderViewHolder extends GenericViewHolder {
        JSONObject order;
        TextView ordersSummaryTv;
        private ImageView deleteImg;
        TextView dateTv;
        TextView storeNameTv;
        TextView amountTv;

        OrderViewHolder(View view) {
            super(view);
            ordersSummaryTv = view.findViewById(R.id.address_line_1_tv);
            storeNameTv = view.findViewById(R.id.address_line_2_tv);
            dateTv = view.findViewById(R.id.address_line_3_tv);
            amountTv = view.findViewById(R.id.address_line_4_tv);

            deleteImg = view.findViewById(R.id.delete_address_img);
            // The whole order is handed to the details screen as its JSON text under the "data"
            // extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, V2OrdersDetailsActivity.class).putExtra("data", order.toString()));
                }
            });
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletion starts only from the positive button. The negative button has no
                    // listener and only closes the dialog.
                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure you want to delete this entry?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    getOuter().deleteOrder(order);
                                }})
                            .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });
        }

        /**
         * Gives the dialog listener nested in this holder a handle on the adapter so it can call
         * the private deleteOrder.
         */
        final OrderListAdapter getOuter() {
            return OrderListAdapter.this;
        }
    }
    /**
     * Sends a delete request for the entry's OrderID with an empty JSON body. The progress text is
     * the manager's email when it is non-empty, otherwise the please-wait string. On success the
     * context is cast to OrdersListingActivity and recreated, so the adapter must be built with
     * that activity as its context. A failure shows the returned message as a long toast. If
     * OrderID is missing, the exception is printed and no request is made.
     */
    private void deleteOrder(JSONObject order) {
        try {
            AsyncTask<JSONObject, Void, Payload> apiTask;
            apiTask = new ApiTask(context, 1121, "https://app.example/streeetsupplychain/api/order/delete?id=" + order.getInt("OrderID") + "&delete=true", true, false, Manager.getInstance().email.isEmpty() ? context.getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
                @Override
                public void onResponse(Payload payload) {
                    if (payload.success) {
                        ((OrdersListingActivity) context).recreate();
                    } else {
                        Toast.makeText(context, payload.message, Toast.LENGTH_LONG).show();
                    }
                }
            });
            apiTask.execute(new JSONObject());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


}
