/*
 * Android screen that builds a store order and posts it; the int TYPE extra picks the mode: 1 new
 * order, 2 edit, 3 transfer to another store, 4 return or same-day cancel. onCreate reads any
 * existing order from the intent and starts loadOrderConfig, whose callback fills the store,
 * package, area, category and margin lists and calls refreshPackageList. refreshPackageList
 * filters the package JSONObjects into a new NewOrderAdapter and then calls updateTotals for the
 * summary labels, while the store, category and sub-category pickers narrow that list again.
 * saveOrder reads the adapter's rows, keeps those with positive quantities, adds discount and
 * margin fields and posts the request to one of three endpoints, closing the screen on success.
 * The package objects live in packageList and are changed in place by the refresh and the save, so
 * quantities and computed fields are carried on those shared objects.
 */
package com.jalratix.streetsupplychain.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.InternetIssueActivity;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.callbacks.StringCallback;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.NetworkUtils;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.helpers.CrashHandler;
import com.jalratix.streetsupplychain.helpers.DatePickerFragment;
import com.jalratix.streetsupplychain.helpers.KeyboardUtils;
import com.jalratix.streetsupplychain.helpers.Logger;
import com.jalratix.streetsupplychain.helpers.RtlLanguages;
import com.jalratix.streetsupplychain.v2.adapters.NewOrderAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view that onCreate registers with this listener; the picker dialogs use
 * their own anonymous listeners and do not come through here.
 */
public class V2AddOrderActivity extends AppCompatActivity implements View.OnClickListener {

    //view
    private ImageView backIconView;
    private TextView dateView, storeNameView, zoneNameView, packageView, saveView, categoryView, subCategoryView, totalMarginView, totalReturnedView;
    private TextView titleView;
    private EditText orderQuantityInput, returnQuantityInput, amountInput;
    private RecyclerView orderRecycler;
    private NewOrderAdapter orderAdapter;
    private LinearLayoutManager layoutManager;

    //data
    private boolean editMode = false;
    /**
     * Selected ids, where 0 means nothing is chosen yet; the pickers and saveOrder test for 0.
     * orderType holds the TYPE extra and selects the branch in refreshPackageList, updateTotals,
     * saveOrder and the config callback.
     */
    private int storeId = 0, storeCategoryId = 0, packageCategoryId = 0, packageSubCategoryId = 0, areaId = 0,
            packageId, orderType = 0;
    /**
     * Names and amounts kept from the pickers; of these, only storeName goes into a request, and
     * only for a type 1 order.
     */
    private String storeName = "", subCategoryTitle, categoryTitle, packageName, packageOfferAmount,
            packageActualAmount, zoneName;
    /**
     * Lists replaced by the order-config answer. All but storeCategoryList start as empty arrays,
     * so a picker opened before that answer shows an empty dialog and does not fail.
     * subCategoryList is replaced again each time a category is picked.
     */
    private JSONArray storeList = new JSONArray(), storeCategoryList, packageList = new JSONArray(),
            areaList = new JSONArray(), packageCategoryList = new JSONArray(), subCategoryList = new JSONArray(),
            marginList = new JSONArray();
    /**
     * The order passed in the intent, or null for a fresh order. saveOrder uses this same object
     * as the request body for types 2, 3 and 4, so every save writes its fields and OrderItems
     * into it.
     */
    private JSONObject existingOrder = null;
    /**
     * True for a same-day cancel rather than a return. It picks CancelledQuantity or
     * ReturnedQuantity, inverts IsOrderReturn, and switches the cancel or return wording in the
     * titles and labels.
     */
    private boolean isTodayData = false;

    /**
     * Keeps at least one integer digit and exactly three decimals, so 0.2 becomes "0.200" and 1.75
     * becomes "1.750". It rounds the discount and offer amounts and formats the total amount
     * label.
     */
    NumberFormat amountFormat = new DecimalFormat("#0.000");
    /**
     * A yyyy-MM-dd date. onCreate sets it and the date picker can change it. Only a type 1 request
     * sends it as OrderDate, and the type 4 title shows it.
     */
    private String orderDate = "";

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Each id listed here was given this listener in onCreate.
        switch (v.getId()) {
            case R.id.back_icon_img:
                finish();
                break;
            case R.id.store_name_tv:
                showStorePicker();
                break;
            case R.id.category_tv:
                showCategoryPicker();
                break;
            case R.id.sub_category_tv:
                showSubCategoryPicker();
                break;
            case R.id.package_tv:
                showPackagePicker();
                break;
            case R.id.zone_name_tv:
                showZonePicker();
                break;

            case R.id.date_tv:
                showDatePicker();
                break;

            // saveOrder may stop with a toast and post nothing, for example when no store is
            // chosen or no row has a quantity.
            case R.id.save_tv:
                saveOrder();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_add_order);

        // Makes CrashHandler the JVM default for uncaught exceptions, so it covers every thread
        // without its own handler, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Keeps the soft keyboard closed when the screen opens, even though the screen has
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        backIconView = findViewById(R.id.back_icon_img);
        backIconView.setOnClickListener(this);

        // The locale saved under locale_settings decides whether the back arrow uses the mirrored
        // drawable.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("locale_settings", "");
        if (RtlLanguages.isRtlLanguage(language)) {
            backIconView.setImageResource(R.drawable.back_icon_black_reverse);
        }

        // The hasExtra guards leave the field defaults in place when the caller sends no extra, so
        // a missing TYPE leaves orderType at 0.
        if (getIntent().hasExtra("mIsTodayData")) {
            isTodayData = getIntent().getBooleanExtra("mIsTodayData", false);
        }

        if (getIntent().hasExtra("TYPE")) {
            orderType = getIntent().getIntExtra("TYPE", 0);
        }

        // The list has no adapter until refreshPackageList first runs, which happens in the config
        // callback, so it stays empty until that answer arrives.
        orderRecycler = findViewById(R.id.order_rcv);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        orderRecycler.setLayoutManager(layoutManager);

        //view
        categoryView = findViewById(R.id.category_tv);
        subCategoryView = findViewById(R.id.sub_category_tv);
        totalReturnedView = findViewById(R.id.total_returned_tv);
        totalMarginView = findViewById(R.id.total_margin_tv);
        titleView = findViewById(R.id.title_tv);
        dateView = findViewById(R.id.date_tv);
        storeNameView = findViewById(R.id.store_name_tv);
        zoneNameView = findViewById(R.id.zone_name_tv);
        packageView = findViewById(R.id.package_tv);
        saveView = findViewById(R.id.save_tv);
        orderQuantityInput = findViewById(R.id.order_quantity_etv);
        returnQuantityInput = findViewById(R.id.return_quantity_etv);
        amountInput = findViewById(R.id.amount_etv);

        //event
        categoryView.setOnClickListener(this);
        subCategoryView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        zoneNameView.setOnClickListener(this);
        storeNameView.setOnClickListener(this);
        packageView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date starts at tomorrow. A passed order's OrderDate replaces it below.
        orderDate = sdf.format(new Date(new Date().getTime() + DateUtils.DAY_IN_MILLIS));
        dateView.setText(orderDate);

        // With no network the issue screen opens on top, but setup goes on and the config request
        // is still sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            startActivity(new Intent(this, InternetIssueActivity.class));
        }

        // An existing order can come under store_data or under DATA. When both are present, DATA
        // is parsed second and replaces the first. For type 3 the store fields stay unset, so the
        // transfer target has to be picked.
        if (getIntent().hasExtra("store_data")) {
            try {
                existingOrder = new JSONObject(getIntent().getStringExtra("store_data"));

                if (orderType != 3) {
                    storeId = existingOrder.getInt("StoreID");
                    storeCategoryId = existingOrder.getInt("StoreCategoryID");
                    storeName = existingOrder.getString("StoreName");
                    storeNameView.setText(storeName);
                }

                // The existing order's date replaces tomorrow's date, and the date view is
                // disabled so the date cannot change.
                orderDate = existingOrder.getString("OrderDate");
                dateView.setText(orderDate);
                dateView.setEnabled(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("DATA")) {
            try {
                // Parsed the same way as store_data. Being second, it decides existingOrder
                // whenever both extras are sent.
                existingOrder = new JSONObject(getIntent().getStringExtra("DATA"));

                if (orderType != 3) {
                    storeId = existingOrder.getInt("StoreID");
                    storeCategoryId = existingOrder.getInt("StoreCategoryID");
                    storeName = existingOrder.getString("StoreName");
                    storeNameView.setText(storeName);
                }

                orderDate = existingOrder.getString("OrderDate");
                dateView.setText(orderDate);
                dateView.setEnabled(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //data
        if (existingOrder != null) {
            Logger.log("mExistingStoreDataJsonObject", existingOrder.toString());
        } else {
            Logger.log("mExistingStoreDataJsonObject", "No data!");
        }

        // The lists, the adapter and editMode are filled only in this request's callback, not
        // before onCreate goes on.
        loadOrderConfig();

        // Type 4 hides the top filter pickers and shows the returned-quantity total in place of
        // the amount total. All other types show the amount total.
        if (orderType == 4) {
            findViewById(R.id.top_filter_layout).setVisibility(View.GONE);
            totalMarginView.setVisibility(View.GONE);
            totalReturnedView.setVisibility(View.VISIBLE);
        } else {
            totalMarginView.setVisibility(View.VISIBLE);
            totalReturnedView.setVisibility(View.GONE);
        }

        // Type 2 keeps the existing order's store by disabling its picker.
        if (orderType == 2) {
            storeNameView.setEnabled(false);
        }
    }

    /**
     * Shows each store's label. On a pick it stores the value id, the StoreCategoryID that later
     * selects margins, and the label, then rebuilds the package list.
     */
    private void showStorePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Store");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.dialog_list_item);
        for (int i = 0; i < storeList.length(); i++) {
            try {
                arrayAdapter.add(storeList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                try {
                    // position indexes storeList directly, because the adapter was filled from
                    // storeList in the same order.
                    storeId = storeList.getJSONObject(position).getInt("value");
                    storeCategoryId = storeList.getJSONObject(position).getInt("StoreCategoryID");
                    storeName = storeList.getJSONObject(position).getString("label");
                    storeNameView.setText(storeList.getJSONObject(position).getString("label"));
                    // The rebuild creates a new adapter carrying the new storeId.
                    refreshPackageList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Show sub-category picker dialog
     */
    private void showSubCategoryPicker() {
        // A store must be chosen first, then a category. subCategoryList holds only the chosen
        // category's PackageSubCategories, which showCategoryPicker sets.
        if (storeId == 0) {
            Toast.makeText(this, "Please select store", Toast.LENGTH_SHORT).show();
            return;
        } else if (packageCategoryId == 0) {
            Toast.makeText(this, "Please select category", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Sub-Category");
        Logger.log("PackageCategoryListJsonArray", subCategoryList.toString());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.dialog_list_item);
        for (int i = 0; i < subCategoryList.length(); i++) {
            try {
                arrayAdapter.add(subCategoryList.getJSONObject(i).getString("SubCategoryTitle"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                try {
                    // A set PackageSubCategoryID makes refreshPackageList filter by sub-category
                    // instead of category.
                    packageSubCategoryId = subCategoryList.getJSONObject(position).getInt("PackageSubCategoryID");
                    subCategoryTitle = subCategoryList.getJSONObject(position).getString("SubCategoryTitle");
                    subCategoryView.setText(subCategoryList.getJSONObject(position).getString("SubCategoryTitle"));
                    refreshPackageList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Prepares list according to current selected store
     */
    private void refreshPackageList() {
        // Rebuilds the visible rows from packageList. Each object here is the one stored in
        // packageList, so the zeroing below wipes any quantity entered before a store, category or
        // sub-category change.
        List<JSONObject> packageListTemp = new ArrayList<>();
        for (int j = 0; j < packageList.length(); j++) {
            try {
                JSONObject packageObject = packageList.getJSONObject(j);
                // Both quantities go back to 0 on every refresh before a matching existing-order
                // item can set them again.
                packageObject.put("OrderedQuantity", 0);
                packageObject.put("UserEnteredQuantity", 0);

                boolean itemAlreadyExist = false;
                // An order item matches when its PackageID equals the package's value. Its keys
                // are copied only where the package lacks them, so label and prices keep the
                // package list's values while fields such as TotalSold, ReturnedQuantity or
                // TransferredQuantity are added.
                if (existingOrder != null) {
                    JSONArray orderItemsArray = existingOrder.getJSONArray("OrderItems");
                    for (int i = 0; i < orderItemsArray.length(); i++) {
                        JSONObject orderObject = orderItemsArray.getJSONObject(i);
                        if (orderObject.getInt("PackageID") == packageObject.getInt("value")) {
                            Iterator<String> it = orderObject.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                if (!packageObject.has(key)) {
                                    packageObject.put(key, orderObject.get(key));
                                }
                            }
                            itemAlreadyExist = true;
                            // OrderedQuantity shows the earlier TotalSold. Only type 2 also
                            // pre-fills the editable quantity, so TotalSold 6 starts a type 2 row
                            // at 6 and a type 3 or 4 row at 0.
                            packageObject.put("OrderedQuantity", orderObject.getInt("TotalSold"));
                            if (orderType == 2) {
                                packageObject.put("UserEnteredQuantity", orderObject.getInt("TotalSold"));
                            }
                            break;
                        }
                    }
                }

                // Transfers and returns list only packages that already appear in the existing
                // order. Type 1 and type 2 list every package that passes the filter.
                if (orderType == 3 && !itemAlreadyExist) {
                    continue;
                }

                if (orderType == 4 && !itemAlreadyExist) {
                    continue;
                }

                // The sub-category filter beats the category filter, and with neither set every
                // remaining package is shown. The catch sits inside the loop, so a package missing
                // the compared key is left out and the loop goes on.
                if (packageSubCategoryId != 0) {
                    if (packageObject.getInt("PackageSubCategoryID") == packageSubCategoryId) {
                        packageListTemp.add(packageObject);
                    }
                } else if (packageCategoryId != 0) {
                    if (packageObject.getInt("PackageCategoryID") == packageCategoryId) {
                        packageListTemp.add(packageObject);
                    }
                } else {
                    packageListTemp.add(packageObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is built on every refresh from the filtered list, orderType and storeId.
        // updateTotals then reads that adapter's items.
        orderAdapter = new NewOrderAdapter(this, orderRecycler, packageListTemp, orderType, storeId);
        orderRecycler.setAdapter(orderAdapter);

        updateTotals();
    }

    /**
     * Lists every package label with no category filter. A pick stores its id, name and both
     * amounts, and copies OfferAmount into the amount field.
     */
    private void showPackagePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Package");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.dialog_list_item);
        for (int i = 0; i < packageList.length(); i++) {
            try {
                arrayAdapter.add(packageList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                try {
                    packageId = packageList.getJSONObject(position).getInt("value");
                    packageName = packageList.getJSONObject(position).getString("label");
                    packageOfferAmount = packageList.getJSONObject(position).getString("OfferAmount");
                    packageActualAmount = packageList.getJSONObject(position).getString("ActualAmount");
                    packageView.setText(packageList.getJSONObject(position).getString("label"));
                    amountInput.setText("" + packageList.getJSONObject(position).getString("OfferAmount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Builds the request for the current orderType and posts it. Only rows whose
     * UserEnteredQuantity is non-empty and above 0 are sent; type 2 also sends rows whose
     * TotalSold is above 0. Type 2 cannot save before loadOrderConfig answers, and type 4
     * only skips the store check once it has answered.
     */
    private void saveOrder() {
        String orderQuantity = orderQuantityInput.getText().toString().trim();
        String returnQuantity = returnQuantityInput.getText().toString().trim();

        // editMode is set in the config callback for types 2, 3 and 4. Types 1 and 3 always
        // require a picked store here; a transfer's target is the picked store.
        if (!editMode || orderType == 3) {
            if (storeId == 0) {
                Toast.makeText(this, "Please select store !", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The keyboard is hidden only once the store check has passed.
        KeyboardUtils.hideKeyboard(this);

        // Type 1 fills this new object. Types 2, 3 and 4 replace it with existingOrder and write
        // into that object instead.
        JSONObject request = new JSONObject();
        try {
            if (orderType == 4) {
                Logger.log("mIntentType", "RETURN_ORDER");
                // The return is sent as the existing order itself, with OrderItems replaced by the
                // rows that have a positive quantity.
                request = existingOrder;
                JSONObject tempObj = null;
                JSONArray orderItemsArray = new JSONArray();
                List<JSONObject> orderList = orderAdapter.getItems();
                int totalItems = 0;
                int totalReturnQuantity = 0;
                Logger.log("mIntentType", "RETURN_ORDER" + orderList);
                for (int i = 0; i < orderList.size(); i++) {
                    tempObj = orderList.get(i);
                    // An empty quantity string is skipped before getInt, which throws a
                    // JSONException on an empty string.
                    if (!tempObj.getString("UserEnteredQuantity").isEmpty()) {
                        if (tempObj.getInt("UserEnteredQuantity") > 0) {
                            totalItems++;
                            // A same-day cancel records the quantity as CancelledQuantity;
                            // otherwise it goes in as ReturnedQuantity. The sold, ordered and
                            // transferred counts on the row become 0, so entering 2 sends 2 with
                            // TotalSold 0.
                            if (isTodayData) {
                                tempObj.put("CancelledQuantity", tempObj.getInt("UserEnteredQuantity"));
                            } else {
                                tempObj.put("ReturnedQuantity", tempObj.getInt("UserEnteredQuantity"));
                            }
                            totalReturnQuantity = totalReturnQuantity + tempObj.getInt("UserEnteredQuantity");
                            tempObj.put("OrderedQuantity", 0);
                            tempObj.put("TotalSold", 0);
                            tempObj.put("TransferredQuantity", 0);
                            orderItemsArray.put(tempObj);
                        }
                    }
                }
                // IsOrderReturn is the opposite of isTodayData. These puts run before the zero
                // check below, so an aborted save still leaves them on existingOrder.
                request.put("IsOrderReturn", !isTodayData);
                request.put("TotalOrderedItems", totalItems);
                request.put("OrderItems", orderItemsArray);

                // Stops the save when no row has a positive return quantity, with a toast and no
                // request.
                if (totalReturnQuantity == 0) {
                    Toast.makeText(this, "You have not entered any return quantity !", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (orderType == 3) {
                // Stock moves from the existing order's StoreID to the picked store.
                // StoreCategoryID becomes the picked store's, and the margin lookup below uses
                // that value too.
                request = existingOrder;

                request.put("FromStoreID", existingOrder.getInt("StoreID"));
                request.put("ToStoreID", storeId);
                request.put("StoreCategoryID", storeCategoryId);
                request.put("FromStoreName", existingOrder.getString("StoreName"));

                JSONObject tempObject = null;
                boolean valid = false;
                JSONArray itemsArray = new JSONArray();
                List<JSONObject> temp = orderAdapter.getItems();

                for (int j = 0; j < temp.size(); j++) {
                    tempObject = temp.get(j);
                    if (!tempObject.getString("UserEnteredQuantity").isEmpty()) {
                        if (tempObject.getInt("UserEnteredQuantity") > 0) {
                            // With OfferWith 1 the offer price is fixed and the discount is the
                            // difference: ActualAmount 2.0 and OfferAmount 1.75 give 0.250. Any
                            // other value applies OfferPercentage instead: 10 percent of 2.0 gives
                            // a discount of 0.200 and an offer price of 1.800. Each value is
                            // rounded to three decimals through amountFormat and parsed back.
                            double offerAmount = tempObject.getDouble("OfferAmount");
                            double actualAmount = tempObject.getDouble("ActualAmount");
                            int offerWith = tempObject.getInt("OfferWith");
                            double offerPercent = tempObject.getDouble("OfferPercentage");
                            double discountAmount = 0;

                            if (offerWith == 1) {
                                discountAmount = actualAmount - offerAmount;
                                discountAmount = Double.parseDouble(amountFormat.format(discountAmount));
                            } else {
                                discountAmount = offerPercent * actualAmount / 100;
                                discountAmount = Double.parseDouble(amountFormat.format(discountAmount));
                                offerAmount = actualAmount - discountAmount;
                                offerAmount = Double.parseDouble(amountFormat.format(offerAmount));
                            }

                            double marginValue = 0;
                            double totalMargin = 0;
                            // The margin percent comes from the MarginList entry that matches both
                            // the row's PackageCategoryID and the store category. A later match
                            // overrides an earlier one, and with no match both values stay 0. For
                            // example, ActualAmount 2.0, Margin 5 and quantity 4 give a
                            // MarginAmount of 0.4.
                            for (int i = 0; i < marginList.length(); i++) {
                                JSONObject marginObj = marginList.getJSONObject(i);
                                if (marginObj.getInt("PackageCategoryID") == tempObject.getInt("PackageCategoryID")
                                        && marginObj.getInt("StoreCategoryID") == storeCategoryId) {
                                    marginValue = marginObj.getDouble("Margin");
                                    totalMargin = (actualAmount * marginValue) / 100 * tempObject.getInt("UserEnteredQuantity");
                                }
                            }

                            // A transferred row counts the entered quantity as both sold and
                            // transferred, and it orders nothing new.
                            tempObject.put("TotalSold", tempObject.getInt("UserEnteredQuantity"));
                            tempObject.put("TransferredQuantity", tempObject.getInt("UserEnteredQuantity"));
                            tempObject.put("OrderedQuantity", 0);

                            tempObject.put("Margin", marginValue);
                            tempObject.put("MarginAmount", totalMargin);
                            // ActualAmount and DiscountAmount are sent as formatted strings, while
                            // TotalAmount is the per-unit offer price as a number, not multiplied
                            // by the quantity.
                            tempObject.put("ActualAmount", amountFormat.format(actualAmount));
                            tempObject.put("DiscountAmount", amountFormat.format(discountAmount));
                            tempObject.put("TotalAmount", offerAmount);

                            itemsArray.put(tempObject);
                            valid = true;
                        }
                    }
                }

                // valid stays false when no row has a positive quantity, and then nothing is
                // posted.
                if (!valid) {
                    Toast.makeText(this, "Please select package !", Toast.LENGTH_SHORT).show();
                    return;
                }
                request.put("OrderItems", itemsArray);
            } else if (orderType == 1) {
                // A new order sends 0 for ID, UserCheckOutID, UserID, StatusID and
                // PaymentProviderID. The area, date and store come from the pickers and the
                // intent.
                request.put("ID", 0);
                request.put("UserCheckOutID", 0);
                request.put("UserID", 0);
                request.put("StatusID", 0);
                request.put("PaymentProviderID", 0);

                request.put("AreaID", areaId);
                request.put("OrderDate", orderDate);

                request.put("StoreID", storeId);
                request.put("StoreCategoryID", storeCategoryId);
                request.put("StoreName", storeName);
                request.put("PhoneNumber", 0);
                request.put("Address", "");

                JSONObject tempObject = null;
                boolean valid = false;
                JSONArray itemsArray = new JSONArray();
                List<JSONObject> temp = orderAdapter.getItems();

                for (int j = 0; j < temp.size(); j++) {
                    tempObject = temp.get(j);
                    if (!tempObject.getString("UserEnteredQuantity").isEmpty()) {
                        if (tempObject.getInt("UserEnteredQuantity") > 0) {
                            // Each chosen row is copied into a new, smaller item object. The
                            // new-order save only reads the adapter's rows and does not change
                            // them.
                            JSONObject simpleTempObject = new JSONObject();
                            double offerAmount = tempObject.getDouble("OfferAmount");
                            double actualAmount = tempObject.getDouble("ActualAmount");
                            int offerWith = tempObject.getInt("OfferWith");
                            double offerPercent = tempObject.getDouble("OfferPercentage");
                            double discountAmount = 0;

                            // The same discount rule as in the transfer branch: a fixed offer
                            // price when OfferWith is 1, otherwise a percentage of ActualAmount.
                            if (offerWith == 1) {
                                discountAmount = actualAmount - offerAmount;
                                discountAmount = Double.parseDouble(amountFormat.format(discountAmount));
                            } else {
                                discountAmount = offerPercent * actualAmount / 100;
                                discountAmount = Double.parseDouble(amountFormat.format(discountAmount));

                                offerAmount = actualAmount - discountAmount;
                                offerAmount = Double.parseDouble(amountFormat.format(offerAmount));
                            }

                            Logger.log("totalDiscount", String.valueOf(discountAmount));

                            double marginValue = 0;
                            double totalMargin = 0;
                            for (int i = 0; i < marginList.length(); i++) {
                                JSONObject marginObj = marginList.getJSONObject(i);
                                if (marginObj.getInt("PackageCategoryID") == tempObject.getInt("PackageCategoryID")
                                        && marginObj.getInt("StoreCategoryID") == storeCategoryId) {
                                    marginValue = marginObj.getDouble("Margin");
                                    totalMargin = (actualAmount * marginValue) / 100 * tempObject.getInt("UserEnteredQuantity");
                                }
                            }

                            simpleTempObject.put("Margin", marginValue);
                            simpleTempObject.put("MarginAmount", totalMargin);
                            simpleTempObject.put("ActualAmount", amountFormat.format(actualAmount));
                            simpleTempObject.put("OrderID", 0);
                            // PackageID comes from the package's value key. OrderedQuantity and
                            // TotalSold both equal the entered quantity.
                            simpleTempObject.put("PackageID", tempObject.getInt("value"));
                            simpleTempObject.put("OrderedQuantity", tempObject.getInt("UserEnteredQuantity"));
                            simpleTempObject.put("TotalSold", tempObject.getInt("UserEnteredQuantity"));
                            simpleTempObject.put("DiscountAmount", amountFormat.format(discountAmount));
                            simpleTempObject.put("TotalAmount", offerAmount);
                            simpleTempObject.put("PackageName", tempObject.getString("label"));
                            itemsArray.put(simpleTempObject);
                            valid = true;
                        }
                    }
                }

                if (!valid) {
                    Toast.makeText(this, "Please select package !", Toast.LENGTH_SHORT).show();
                    return;
                }
                request.put("OrderItems", itemsArray);
            } else if (orderType == 2) {
                // An edit rewrites the existing order in place and posts it to the same add
                // endpoint as a new order.
                request = existingOrder;
                JSONObject tempObject = null;
                boolean valid = false;
                JSONArray itemsArray = new JSONArray();
                List<JSONObject> temp = orderAdapter.getItems();

                for (int j = 0; j < temp.size(); j++) {
                    tempObject = temp.get(j);
                    // && binds tighter than ||, so a row counts when its entered quantity is
                    // positive or when it carries a positive TotalSold from the existing order.
                    if (!tempObject.getString("UserEnteredQuantity").isEmpty() && tempObject.getInt("UserEnteredQuantity") > 0
                            || tempObject.has("TotalSold") && !tempObject.getString("TotalSold").isEmpty() && tempObject.getInt("TotalSold") > 0) {
                        double offerAmount = tempObject.getDouble("OfferAmount");
                        double actualAmount = tempObject.getDouble("ActualAmount");
                        int offerWith = tempObject.getInt("OfferWith");
                        double offerPercent = tempObject.getDouble("OfferPercentage");
                        double discountAmount = 0;

                        if (offerWith == 1) {
                            discountAmount = actualAmount - offerAmount;
                            discountAmount = Double.parseDouble(amountFormat.format(discountAmount));
                        } else {
                            discountAmount = offerPercent * actualAmount / 100;
                            discountAmount = Double.parseDouble(amountFormat.format(discountAmount));

                            offerAmount = actualAmount - discountAmount;
                            offerAmount = Double.parseDouble(amountFormat.format(offerAmount));
                        }

                        double marginValue = 0;
                        double totalMargin = 0;
                        for (int i = 0; i < marginList.length(); i++) {
                            JSONObject marginObj = marginList.getJSONObject(i);
                            if (marginObj.getInt("PackageCategoryID") == tempObject.getInt("PackageCategoryID")
                                    && marginObj.getInt("StoreCategoryID") == storeCategoryId) {
                                marginValue = marginObj.getDouble("Margin");
                                totalMargin = (actualAmount * marginValue) / 100 * tempObject.getInt("UserEnteredQuantity");
                            }
                        }

                        tempObject.put("Margin", marginValue);
                        tempObject.put("MarginAmount", totalMargin);
                        // In this branch ActualAmount is sent as String.valueOf text and
                        // DiscountAmount as a number, which differs from the transfer and
                        // new-order branches.
                        tempObject.put("ActualAmount", String.valueOf(actualAmount));
                        tempObject.put("OrderID", 0);
                        tempObject.put("PackageID", tempObject.getInt("value"));

                        //when old edit in 2
                        int updatedQuantity = tempObject.getInt("UserEnteredQuantity");
                        if (tempObject.has("ReturnedQuantity")) {
                            updatedQuantity += tempObject.getInt("ReturnedQuantity");
                        }
                        if (tempObject.has("TransferredQuantity")) {
                            updatedQuantity += tempObject.getInt("TransferredQuantity");
                        }

                        tempObject.put("OrderedQuantity", updatedQuantity);
                        tempObject.put("TotalSold", tempObject.getInt("UserEnteredQuantity"));
                        tempObject.put("DiscountAmount", discountAmount);
                        tempObject.put("TotalAmount", offerAmount);
                        tempObject.put("PackageName", tempObject.getString("label"));
                        itemsArray.put(tempObject);
                        valid = true;
                    }
                }

                if (!valid) {
                    Toast.makeText(this, "Please select package !", Toast.LENGTH_SHORT).show();
                    return;
                }
                request.put("OrderItems", itemsArray);
            } else {
                // A TYPE other than 1 to 4 cannot be saved.
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A row that cannot be read stops the save, so no partial order is posted.
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Type 3 posts to the transfer-order add endpoint, type 4 to the delivery order-update
        // endpoint, and types 1 and 2 to the order add endpoint. The text argument is the
        // manager's email, or the please_wait string when the email is empty.
        ApiTask task = new ApiTask(this, 4001, orderType == 3 ? "https://api.example/streeetsupplychain/api/transferorder/add" : orderType == 4 ?
                "https://api.example/streeetsupplychain/api/delivery/orderupdate" : "https://api.example/streeetsupplychain/api/order/add", true, false,
                Manager.getInstance().email.isEmpty() ? getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
            @Override
            public void onResponse(Payload payload) {
                // Success closes the screen. The server's message is shown whether or not the call
                // succeeded.
                if (payload.success) {
                    finish();
                }

                Toast.makeText(V2AddOrderActivity.this, payload.message, Toast.LENGTH_LONG).show();
            }
        });

        task.execute(request);
    }

    /**
     * Shows each area's label. The picked value becomes areaId, and only a type 1 request sends
     * it, as AreaID.
     */
    private void showZonePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Zone");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.dialog_list_item);
        for (int i = 0; i < areaList.length(); i++) {
            try {
                arrayAdapter.add(areaList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                try {
                    areaId = areaList.getJSONObject(position).getInt("value");
                    zoneName = areaList.getJSONObject(position).getString("label");
                    zoneNameView.setText(areaList.getJSONObject(position).getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    private void showCategoryPicker() {
        // A category can be picked only after a store has been chosen.
        if (storeId == 0) {
            Toast.makeText(this, "Please select store", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Category");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.dialog_list_item);
        for (int i = 0; i < packageCategoryList.length(); i++) {
            try {
                arrayAdapter.add(packageCategoryList.getJSONObject(i).getString("CategoryTitle"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                try {
                    packageCategoryId = packageCategoryList.getJSONObject(position).getInt("PackageCategoryID");
                    categoryTitle = packageCategoryList.getJSONObject(position).getString("CategoryTitle");
                    // The chosen category's own PackageSubCategories array becomes the list that
                    // the sub-category picker shows.
                    subCategoryList = packageCategoryList.getJSONObject(position).getJSONArray("PackageSubCategories");

                    categoryView.setText(packageCategoryList.getJSONObject(position).getString("CategoryTitle"));

                    // Clears the old sub-category so its id cannot override the newly chosen
                    // category in refreshPackageList.
                    packageSubCategoryId = 0;
                    subCategoryTitle = "";
                    subCategoryView.setText("");
                    refreshPackageList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * The date string from DatePickerFragment replaces orderDate as is. When an existing order was
     * passed, the date view is disabled and this picker cannot be opened.
     */
    private void showDatePicker() {
        DatePickerFragment picker = DatePickerFragment.newInstance(new StringCallback() {
            @Override
            public void onResult(String date) {
                orderDate = date;
                dateView.setText(orderDate);
            }
        });

        picker.show(getSupportFragmentManager(), "DATE");
    }

    public void updateTotals() {
        try {
            // Recounts from the adapter's current rows and rewrites the summary labels. The labels
            // are written inside the loop, so with no rows they keep their earlier text.
            List<JSONObject> temp = orderAdapter.getItems();
            //view
            int totalItems = 0;
            int totalQuantity = 0;
            int totalReturnedQuantity = 0, totalTransferredQuantity = 0;
            double totalAmount = 0;

            for (int i = 0; i < temp.size(); i++) {
                JSONObject tempObject = temp.get(i);
                Logger.log("listItemObject", tempObject.toString());
                // These keys are read for every row in every type. The catch is outside the loop,
                // so one row missing a key ends the whole recount and the labels keep whatever was
                // last written.
                double offerAmount = tempObject.getDouble("OfferAmount");
                double actualAmount = tempObject.getDouble("ActualAmount");
                int offerWith = tempObject.getInt("OfferWith");
                double offerPercent = tempObject.getDouble("OfferPercentage");
                boolean valid = false;

                // Type 4 counts the rows and the returned quantity and hides the quantity label.
                // The returned total goes to total_returned_tv after the branches.
                if (orderType == 4) {
                    if (!tempObject.getString("UserEnteredQuantity").isEmpty()) {
                        if (tempObject.getInt("UserEnteredQuantity") > 0) {
                            totalItems++;
                            totalReturnedQuantity = totalReturnedQuantity + tempObject.getInt("UserEnteredQuantity");
                            valid = true;
                        }
                    }

                    ((TextView) findViewById(R.id.total_item_tv)).setText(String.format("Total " + (isTodayData ? "cancel" : "return") + " order items : %d", totalItems));
                    ((TextView) findViewById(R.id.total_qty_tv)).setText(String.format("Total return order item qty. : %d", totalTransferredQuantity));

                    findViewById(R.id.total_qty_tv).setVisibility(View.GONE);
                } else if (orderType == 3) {
                    if (!tempObject.getString("UserEnteredQuantity").isEmpty()) {
                        if (tempObject.getInt("UserEnteredQuantity") > 0) {
                            totalItems++;
                            totalTransferredQuantity = totalTransferredQuantity + tempObject.getInt("UserEnteredQuantity");
                            // Amounts use the offer price, or the actual price when OfferAmount is
                            // 0. For example, 3 units with OfferAmount 0 and ActualAmount 1.5 add
                            // 4.500 to the total.
                            totalAmount = totalAmount + (tempObject.getInt("UserEnteredQuantity") * (offerAmount == 0 ? actualAmount : offerAmount));
                            valid = true;
                        }
                    }

                    ((TextView) findViewById(R.id.total_item_tv)).setText(String.format("Total transfer order items : %d", totalItems));
                    ((TextView) findViewById(R.id.total_qty_tv)).setText(String.format("Total transfer order item qty. : %d", totalTransferredQuantity));
                } else if (orderType == 2) {
                    // Type 2 counts a row when either TotalSold or the entered quantity is
                    // positive, but adds only the entered quantity to the quantity and amount
                    // sums.
                    if (tempObject.has("TotalSold") && !tempObject.getString("TotalSold").isEmpty() && tempObject.getInt("TotalSold") > 0 ||
                            !tempObject.getString("UserEnteredQuantity").isEmpty() && tempObject.getInt("UserEnteredQuantity") > 0) {
                        totalItems++;
                        totalQuantity = totalQuantity + tempObject.getInt("UserEnteredQuantity");
                        totalAmount = totalAmount + (tempObject.getInt("UserEnteredQuantity") * (offerAmount == 0 ? actualAmount : offerAmount));
                        valid = true;
                    }

                    ((TextView) findViewById(R.id.total_item_tv)).setText(String.format("Total order items : %d", totalItems));
                    ((TextView) findViewById(R.id.total_qty_tv)).setText(String.format("Total order item qty. : %d", totalQuantity));
                } else if (orderType == 1) {
                    if (!tempObject.getString("UserEnteredQuantity").isEmpty() && tempObject.getInt("UserEnteredQuantity") > 0) {
                        totalItems++;
                        totalQuantity = totalQuantity + tempObject.getInt("UserEnteredQuantity");
                        totalAmount = totalAmount + (tempObject.getInt("UserEnteredQuantity") * (offerAmount == 0 ? actualAmount : offerAmount));
                        valid = true;
                    }

                    ((TextView) findViewById(R.id.total_item_tv)).setText(String.format("Total order items : %d", totalItems));
                    ((TextView) findViewById(R.id.total_qty_tv)).setText(String.format("Total order item qty. : %d", totalQuantity));
                }

                if (valid) {
                    double marginValue = 0;
                    for (int j = 0; j < marginList.length(); j++) {
                        JSONObject marginObj = marginList.getJSONObject(j);
                        if (marginObj.getInt("PackageCategoryID") == tempObject.getInt("PackageCategoryID")
                                && marginObj.getInt("StoreCategoryID") == storeCategoryId) {
                            marginValue = marginObj.getDouble("Margin");
                        }
                    }
                }

                ((TextView) findViewById(R.id.total_returned_tv)).setText(String.format("Total " + (isTodayData ? "cancel" : "return") + " item qty. : %d", totalReturnedQuantity));
                ((TextView) findViewById(R.id.total_margin_tv)).setText(String.format("Total amount : %s KD", amountFormat.format(totalAmount)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty JSON body to fetch the order configuration. Success fills every list from the
     * Data object and rebuilds the rows; failure shows the message and closes the screen.
     */
    public void loadOrderConfig() {
        ApiTask task = new ApiTask(this, 4019, "https://api.example/streeetsupplychain/api/common/getorderconfig?isAdminRequest=false", true, false,
                Manager.getInstance().email.isEmpty() ? getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
            @Override
            public void onResponse(Payload payload) {
                if (payload.success) {
                    try {
                        JSONObject configJSON = ((JSONObject) payload.value).getJSONObject("Data");
                        // Only logs the key names of the Data object; nothing is read here.
                        Iterator<String> keys = configJSON.keys();
                        while (keys.hasNext()) {
                            String keyString = keys.next();
                            Logger.log("key", keyString);
                        }

                        JSONArray tempStoreList = configJSON.getJSONArray("StoreList");
                        storeList = new JSONArray();
                        // For transfers and returns the existing order's own store is left out of
                        // the list, so it cannot be picked as the target.
                        if (orderType == 3 || orderType == 4) {
                            for (int i = 0; i < tempStoreList.length(); i++) {
                                if (existingOrder.getInt("StoreID") != tempStoreList.getJSONObject(i).getInt("value")) {
                                    storeList.put(tempStoreList.getJSONObject(i));
                                }
                            }
                        } else {
                            storeList = tempStoreList;
                        }

                        packageList = configJSON.getJSONArray("PackageList");
                        areaList = configJSON.getJSONArray("AreaList");
                        storeCategoryList = configJSON.getJSONArray("StoreCatList");
                        packageCategoryList = configJSON.getJSONArray("PackageCategoryList");
                        marginList = configJSON.getJSONArray("MarginList");
                        Logger.log("MarginListJsonArray", marginList.toString());
                        // Runs after all lists are assigned, so the filters and existing-order
                        // items apply to the packages just loaded.
                        refreshPackageList();
                        // editMode becomes true here, and only after a successful load. Until then
                        // saveOrder still asks for a store in types 2 and 4.
                        if (orderType == 2) {
                            editMode = true;
                            titleView.setText("Edit Order");
                        }
                        if (orderType == 4) {
                            editMode = true;
                            // The title shows CANCEL or RETURN, then the upper-cased store name
                            // and the order date.
                            titleView.setText((isTodayData ? "CANCEL : " : "RETURN : ") + existingOrder.getString("StoreName").toUpperCase() + " : " + orderDate);
                        }
                        if (orderType == 3) {
                            editMode = true;
                            ((TextView) findViewById(R.id.store_name_lbl_tv)).setText("Transfer Store (*)");
                            titleView.setText("Transfer Order from " + existingOrder.getString("StoreName"));
                        }
                    } catch (JSONException e) {
                        // A missing array stops the load partway through. Later lists keep their
                        // old values, the rows are not rebuilt, and editMode stays false.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(V2AddOrderActivity.this, payload.message, Toast.LENGTH_LONG).show();
                    // A failed request closes the screen after showing the server's message.
                    finish();
                }
            }
        });

        task.execute(new JSONObject());
    }
}
