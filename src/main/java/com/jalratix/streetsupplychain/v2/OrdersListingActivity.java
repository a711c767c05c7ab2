/*
 * Lists one day's orders in a two-column grid with a summary line of counts and total amount. The
 * day starts as today and changes through a date picker; fromDate and toDate are always set to the
 * same value, so each request covers a single day. loadOrders sends those dates with fixed filter
 * flags through ApiTask, then fills the summary, replaces the adapter and toggles the empty image.
 * onCreate makes no request; the first load comes from onResume, which also reloads on every
 * return to this screen, for example after creating an order.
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
import com.jalratix.streetsupplychain.v2.adapters.OrderListAdapter;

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

public class OrdersListingActivity extends AppCompatActivity {

    private RecyclerView ordersRecycler;
    private ImageView emptyImage;
    private ImageView backIcon;
    private TextView dateText;
    private TextView qtyText;
    private TextView createOrderText;

    /**
     * Always equal, since both are written together in onCreate and in the date picker callback.
     */
    private String fromDate = "", toDate = "";

    private OrderListAdapter ordersAdapter;

    /**
     * Three decimals with at least one integer digit: 12.5 becomes "12.500" and 0.4 becomes
     * "0.400".
     */
    NumberFormat amountFormat = new DecimalFormat("#0.000");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_listing);
        createOrderText = findViewById(R.id.create_order_tv);

        emptyImage = findViewById(R.id.empty_view);
        qtyText = findViewById(R.id.qty_tv);


        backIcon = findViewById(R.id.back_icon_img);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        createOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent createOrderIntent = new Intent(OrdersListingActivity.this, V2AddOrderActivity.class);
                createOrderIntent.putExtra("TYPE",1);
                startActivity(createOrderIntent);
            }
        });

        ordersRecycler = findViewById(R.id.order_rcv);
        ordersRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        dateText = findViewById(R.id.date_tv);
        // Locale.US keeps the digits and pattern fixed whatever the device locale; the same string
        // is shown and sent to the server.
        fromDate = toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        dateText.setText(fromDate);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDatePicker();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrders();
    }

    public void showTransferOrders(View view) {

        startActivity(new Intent(this,TransferOrdersListingActivity.class));
    }

    private void showDatePicker() {
        DatePickerFragment dtPicker = DatePickerFragment.newInstance(new StringCallback() {
            @Override
            public void onResult(String value) {
                // The picker's value becomes both bounds, and the list reloads at once.
                fromDate = toDate = value;
                dateText.setText(fromDate);
                loadOrders();
            }
        });
        dtPicker.setIgnoreDateRange(true);
        dtPicker.show(getSupportFragmentManager(), "DATE");
    }

    public void loadOrders() {

        JSONObject params = new JSONObject();
        try {
            params.put("FromDate", fromDate);
            params.put("ToDate", toDate);
            params.put("IsFromSales", true);
            params.put("IsFromAdmin", false);

            params.put("IsNewOrders", true);

            params.put("IsFromStore", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.example/streeetsupplychain/api/order/getall";

        // The text passed is the saved email when one exists, otherwise the please-wait string;
        // the result arrives in the callback below.
        new ApiTask(OrdersListingActivity.this, 4001, url, true, false, Manager.getInstance().email.isEmpty() ? getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
            @Override
            public void onResponse(Payload payload) {

                // On failure only a toast with the server message is shown; the previous list and
                // summary stay on screen.
                if (payload.success) {
                    try {
                        JSONObject resp = (JSONObject) payload.value;
                        // A missing Data, OrderList or total field throws here and jumps to the
                        // catch, leaving the old adapter and summary in place.
                        JSONArray ordersArray = resp.getJSONObject("Data").getJSONArray("OrderList");



                        int totalItems=resp.getJSONObject("Data").getInt("TotalOrderedItems");

                        double totalAmount;

                            // User type "7" sees the net amount,
                            // all others the gross total.
                            if (Manager.getInstance().getSession().getRoleId().equals("7")) {

                                totalAmount = resp.getJSONObject("Data").getDouble("TotalNetAmount");

                            } else {

                                totalAmount = resp.getJSONObject("Data").getDouble("TotalAmount");

                            }




                        // Example: TotalSold 5, 12 items and an amount of 30.25 give "5 (Orders) /
                        // 12 (Items)" and, on a second line, "Total Amount : 30.250 KD".
                        qtyText.setText(resp.getJSONObject("Data").getInt("TotalSold")+ " (Orders) / "+totalItems+ " (Items)"+
                                "\nTotal Amount : " + amountFormat.format(totalAmount) +
                                " KD");




                            List<JSONObject> listOrders = new ArrayList<JSONObject>();
                            for (int i = 0; i < ordersArray.length(); i++) {
                                // An element that is not an object is skipped on its own, so one
                                // bad entry does not drop the whole list.
                                try {

                                    listOrders.add(ordersArray.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // A new adapter is built on every load rather than updating the
                            // existing one.
                            ordersAdapter = new OrderListAdapter(OrdersListingActivity.this, ordersRecycler, listOrders);
                            ordersRecycler.setAdapter(ordersAdapter);


                            // An empty day hides the summary, even though it was just filled, and
                            // shows the empty image instead.
                            if (listOrders.isEmpty()) {
                                emptyImage.setVisibility(View.VISIBLE);
                                qtyText.setVisibility(View.GONE);
                            } else {
                                emptyImage.setVisibility(View.GONE);
                                qtyText.setVisibility(View.VISIBLE);
                            }
                        } catch(JSONException e){
                        e.printStackTrace();
                    }
                } else {

                    Toast.makeText(OrdersListingActivity.this, payload.message, Toast.LENGTH_LONG).show();
                }
            }
        }).execute(params);
    }

}
