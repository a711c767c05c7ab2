/*
 * Shows one store's order, parsed from the JSON string passed in the "data" extra, with its
 * delivery and cash status, totals and a grid of ordered items, and sends the user on to follow-up
 * screens. onCreate binds the views, wires the action buttons, parses the JSON once into the order
 * field, fills the labels and then calls loadOrderItems to build the list. The order field and
 * isTodayData are set during setup and read later by the click handlers. Any JSON error during
 * setup finishes the activity.
 */
package com.jalratix.streetsupplychain.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.BooleanCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.v2.adapters.OrderDetailsAdapter;
import com.jalratix.streetsupplychain.v2.dialogs.CashUpdateDialog;
import com.jalratix.streetsupplychain.zebra.ChooseFormatScreen;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V2OrdersDetailsActivity extends AppCompatActivity {

    private TextView titleText;
    private ImageView backIcon;
    private TextView qtyText;
    private TextView cashCollectText;
    private TextView createOrderText;
    private ImageView emptyView;
    private RecyclerView orderList;
    private LinearLayoutManager layoutManager;
    private OrderDetailsAdapter itemsAdapter;
    private TextView returnText;
    private JSONObject order;
    /**
     * Always prints three decimal places with at least one integer digit, so 12.5 becomes "12.500"
     * and 0.25 becomes "0.250".
     */
    NumberFormat amountFormat = new DecimalFormat("#0.000");
    private TextView transferOrderText;
    private TextView deliveryStatusText;
    private TextView printText;
    /**
     * Stays false unless the starting intent carries "mIsTodayData". It decides whether the
     * delivery action opens its dialog, and it is passed on to the return screen.
     */
    private boolean isTodayData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders_details_listing);

        deliveryStatusText = findViewById(R.id.delivery_status_tv);
        cashCollectText = findViewById(R.id.cash_collect_tv);
        returnText = findViewById(R.id.return_tv);
        printText = findViewById(R.id.print_tv);
        transferOrderText = findViewById(R.id.transfer_order_tv);

        qtyText = findViewById(R.id.qty_tv);
        createOrderText = findViewById(R.id.create_order_tv);
        titleText = findViewById(R.id.title_tv);
        emptyView = findViewById(R.id.empty_view);
        backIcon = findViewById(R.id.back_icon_img);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        createOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = V2OrdersDetailsActivity.this;
                // Opens the add-order screen in mode 2, forwarding the same raw order JSON under
                // "store_data", then closes this screen.
                activity.startActivity(new Intent(activity, V2AddOrderActivity.class).putExtra("TYPE", 2).putExtra("store_data", getIntent().getStringExtra("data")));

                finish();
            }
        });
        transferOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = V2OrdersDetailsActivity.this;
                // Same hand-off as the create action, but in mode 3.
                activity.startActivity(new Intent(activity, V2AddOrderActivity.class).putExtra("TYPE", 3).putExtra("store_data", getIntent().getStringExtra("data")));

                finish();
            }
        });
        printText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other actions, printing keeps this screen open. The order JSON is
                // passed under the upper-case key "DATA".
                Intent intent = new Intent(V2OrdersDetailsActivity.this, ChooseFormatScreen.class);
                intent.putExtra("DATA", getIntent().getStringExtra("data"));
                startActivity(intent);
            }
        });
        orderList = findViewById(R.id.order_rcv);

        // GridLayoutManager extends LinearLayoutManager, so it fits the field's type. It lays the
        // items out in two columns.
        layoutManager = new GridLayoutManager(this, 2);
        orderList.setLayoutManager(layoutManager);

        try {

            if (getIntent().hasExtra("mIsTodayData")) {
                isTodayData = getIntent().getBooleanExtra("mIsTodayData", false);
            }

            // From here on, getBoolean, getString, getInt and getDouble throw JSONException when a
            // key is missing or has the wrong type. Any such failure jumps to the catch below.
            order = new JSONObject(getIntent().getStringExtra("data"));

            if (order.getBoolean("IsDelivered")) {
                deliveryStatusText.setText("Order\nDelivered!");
                deliveryStatusText.setTextColor(getResources().getColor(R.color.green_vectr));
                deliveryStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delivery_svgrepo_com_success, 0, 0);
                // A disabled view does not deliver clicks, so a delivered order never reaches the
                // delivery listener attached further down.
                deliveryStatusText.setEnabled(false);
            } else {
                deliveryStatusText.setText("Delivery\nPending!");
                deliveryStatusText.setTextColor(getResources().getColor(R.color.gray_3));
                deliveryStatusText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delivery_svgrepo_com, 0, 0);
            }

            if (order.getBoolean("IsCollected")) {
                cashCollectText.setText("Cash\nCollected!");
                cashCollectText.setTextColor(getResources().getColor(R.color.green_vectr));
                cashCollectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cash_svgrepo_com_success, 0, 0);
                // Disabling the view has the same effect for cash: once cash is collected, the
                // cash dialog cannot be opened again.
                cashCollectText.setEnabled(false);
            } else {
                cashCollectText.setText("Cash Collection\nPending!");
                cashCollectText.setTextColor(getResources().getColor(R.color.gray_3));
                cashCollectText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cash_svgrepo_com, 0, 0);

            }

            titleText.setText(order.getString("StoreName"));
            qtyText.setText("Total Item Qty. : " + order.getInt("TotalOrderedItems"));

            // User type "7" gets the alternate action bar and sees the net amount
            if (Manager.getInstance().getSession().getRoleId().equals("7")) {

                findViewById(R.id.action_layout_11).setVisibility(View.GONE);
                findViewById(R.id.action_layout).setVisibility(View.VISIBLE);

                // Example with TotalSold 3, TotalOrderedItems 10 and TotalNetAmount 4.5: "3
                // (Orders) / 10 (Items)\nTotal Amount : 4.500 KD\nOrder Date : " followed by
                // OrderDate. This replaces the quantity text set just above.
                qtyText.setText(order.getInt("TotalSold") + " (Orders) / " +
                        order.getInt("TotalOrderedItems") + " (Items)" +
                        "\nTotal Amount : " + amountFormat.format(order.getDouble("TotalNetAmount")) + " KD" +
                        "\nOrder Date : " + order.getString("OrderDate"));

            } else {

                findViewById(R.id.action_layout_11).setVisibility(View.VISIBLE);
                findViewById(R.id.action_layout).setVisibility(View.GONE);

                // Same layout as the branch above, but it uses the TotalAmount field instead of
                // TotalNetAmount.
                qtyText.setText(order.getInt("TotalSold") + " (Orders) / " +
                        order.getInt("TotalOrderedItems") + " (Items)" +
                        "\nTotal Amount : " + amountFormat.format(order.getDouble("TotalAmount")) + " KD" +
                        "\nOrder Date : " + order.getString("OrderDate"));
            }

            // Runs only after order has been assigned, because loadOrderItems reads that field.
            loadOrderItems();
        } catch (JSONException e) {
            e.printStackTrace();
            // finish() does not return from onCreate, so the listeners below are still attached
            // even when parsing failed.
            finish();
        }

        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = V2OrdersDetailsActivity.this;
                // Return mode 4 is the only hand-off that also forwards isTodayData along with the
                // order JSON.
                activity.startActivity(new Intent(activity, V2AddOrderActivity.class).putExtra("TYPE", 4).putExtra("mIsTodayData", isTodayData).putExtra("store_data", getIntent().getStringExtra("data")));

                finish();
            }
        });

        cashCollectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cash can only be collected after delivery. If reading IsDelivered itself
                    // fails, the error is only logged and execution falls through to the dialog.
                    if (!order.getBoolean("IsDelivered")) {
                        Toast.makeText(V2OrdersDetailsActivity.this, "Item not delivered! So you can't collect cash!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passes true here and false from the delivery action. The callback closes this
                // screen whatever boolean it receives.
                CashUpdateDialog.show(V2OrdersDetailsActivity.this, order, true, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        finish();
                    }
                });
            }
        });
        deliveryStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivery can be updated only when the screen was opened with today's data flag
                // set to true.
                if (!isTodayData) {
                    Toast.makeText(V2OrdersDetailsActivity.this, "Delivery not available!", Toast.LENGTH_SHORT).show();
                    return;
                }
                CashUpdateDialog.show(V2OrdersDetailsActivity.this, order, false, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Builds the adapter from the order's "OrderItems" array. Each element that fails to read as a
     * JSON object is skipped on its own. If the array itself is missing, no adapter is set and the
     * empty view keeps its layout state.
     */
    private void loadOrderItems() {

        try {
            JSONArray jsonArray = order.getJSONArray("OrderItems");

            List<JSONObject> items = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    items.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            itemsAdapter = new OrderDetailsAdapter(V2OrdersDetailsActivity.this, orderList, items);
            orderList.setAdapter(itemsAdapter);

            // Shows the placeholder image only when no readable item was collected, including when
            // every element was skipped.
            if (items.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
