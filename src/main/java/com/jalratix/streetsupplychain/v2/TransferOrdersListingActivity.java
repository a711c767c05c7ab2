/*
 * Lists transfer orders for one chosen day in a two-column grid, with a summary of order count,
 * item count, total amount and margin above it. onCreate wires the views and sets the day to
 * today. onResume and every date pick call loadOrders, which posts the day and a fixed set of
 * filter flags. On success it rebuilds the adapter from the returned order list, so coming back
 * from the create-order screen refreshes what is shown.
 */
package com.jalratix.streetsupplychain.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.callbacks.StringCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.helpers.DatePickerFragment;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.v2.adapters.StoreListAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferOrdersListingActivity extends AppCompatActivity {

    private RecyclerView orderList;
    private TextView createOrderView;
    private StoreListAdapter orderAdapter;
    private ImageView backIcon, emptyView;
    private TextView summaryText, dateText;
    /**
     * Both bounds of the query are always assigned together to the same yyyy-MM-dd text, so each
     * request covers exactly one day.
     */
    private String fromDate = "", toDate = "";
    /**
     * Three fixed decimals for money, while the # lets the integer part grow: 12.5 prints as
     * 12.500, 0.25 as 0.250 and 1234.5 as 1234.500.
     */
    NumberFormat amountFormat = new DecimalFormat("#0.000");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_orders_listing);
        createOrderView = findViewById(R.id.create_order_tv);
        emptyView = findViewById(R.id.empty_view);
        summaryText = findViewById(R.id.qty_tv);
        backIcon = findViewById(R.id.back_icon_img);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        createOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is refreshed here; onResume reloads the list when this screen comes back
                // from the order form.
                startActivity(new Intent(TransferOrdersListingActivity.this, V2AddOrderActivity.class).putExtra("TYPE", 1));
            }
        });


        orderList = findViewById(R.id.order_rcv);
        orderList.setLayoutManager(new GridLayoutManager(this, 2));

        dateText = findViewById(R.id.date_tv);
        // Locale.US keeps the formatted day in plain ASCII digits whatever the device language, so
        // the request always carries the yyyy-MM-dd form.
        fromDate = toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        dateText.setText(fromDate);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and on every return from another screen, so
        // orders added elsewhere appear without a manual refresh.
        loadOrders();
    }

    private void showDatePicker() {
        DatePickerFragment datePicker = DatePickerFragment.newInstance(new StringCallback() {
            @Override
            public void onResult(String date) {
                // A picked date narrows the range to that single day, updates the label and
                // fetches again at once.
                toDate = date;
                fromDate = date;
                dateText.setText(fromDate);
                loadOrders();
            }
        });
        datePicker.setIgnoreDateRange(true);
        datePicker.show(getSupportFragmentManager(), "DATE");
    }


    public void loadOrders() {
        // Only the date pair changes between calls; the boolean flags are the same on every
        // request and select which orders the server returns.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FromDate", fromDate);
            jsonObject.put("ToDate", toDate);
            jsonObject.put("IsFromSales", true);
            jsonObject.put("IsTransferOrder", true);
            jsonObject.put("IsFromAdmin", false);
            jsonObject.put("IsNewOrders", true);
            jsonObject.put("IsFromStore", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The manager's message is shown while loading, falling back to the default text
        new ApiTask(this,
                4001,
                "https://backend.example/streeetsupplychain/api/transferorder/getall",
                true, false,
                Manager.getInstance().email.isEmpty() ? getString(R.string.please_wait) : Manager.getInstance().email,
                new ApiResponseCallback() {
                    @Override
                    public void onResponse(Payload payload) {
                        // On failure the server message is toasted and the grid and summary keep
                        // whatever they showed before.
                        if (payload.success) {
                            try {
                                JSONObject jsonObject = (JSONObject) payload.value;
                                // Everything is read from the Data object. A missing key throws
                                // and skips the rest of this block, so the previous grid and
                                // summary stay on screen.
                                final JSONArray orders = jsonObject.getJSONObject("Data").getJSONArray("OrderList");
                                int totalQty = jsonObject.getJSONObject("Data").getInt("TotalOrderedItems");
                                // For TotalOrdered 3, TotalOrderedItems 14 and TotalAmount 12.5,
                                // the first line reads "3 (Orders) / 14 (Items)" and the amount
                                // line shows 12.500, followed by the margin line.
                                summaryText.setText(jsonObject.getJSONObject("Data").getInt("TotalOrdered") + " (Orders) / " + jsonObject.getJSONObject("Data").getInt("TotalOrderedItems") + " (Items)\nTotal Amount : " + amountFormat.format(jsonObject.getJSONObject("Data").getDouble("TotalAmount")) + " KD\nTotal Margin Amount : " + amountFormat.format(jsonObject.getJSONObject("Data").getDouble("TotalMarginAmount")) + " KD");
                                List<JSONObject> cartList = new ArrayList<>();
                                // Each entry is read in its own try, so an entry that is not an
                                // object is dropped without losing the rest of the list.
                                for (int i = 0; i < orders.length(); i++) {
                                    try {
                                        cartList.add(orders.getJSONObject(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A fresh adapter is built on every load and replaces the old one,
                                // so the grid always matches the latest response.
                                orderAdapter = new StoreListAdapter(TransferOrdersListingActivity.this, orderList, cartList);
                                orderList.setAdapter(orderAdapter);
                                // An empty day shows the empty image and hides the summary; a
                                // non-empty day reverses both.
                                if (cartList.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    summaryText.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    summaryText.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(TransferOrdersListingActivity.this, payload.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ).execute(jsonObject);
    }

}
