/*
 * Shows the home list: for session role id "7" the deliveries for one chosen day, and for any
 * other role the store list. Users can search it, pull to refresh, pick a date, log out, add a
 * store or open orders. HomeViewModel performs the requests and publishes results through two
 * LiveData streams. The fragment observes both, keeps the raw JSON arrays, and rebuilds the
 * adapter through filterStores or filterOrders, which also rerun on every search edit. onResume
 * and pull-to-refresh start loads, and the date picker reloads orders for the chosen day. The role
 * check is repeated in every handler, so all the branches must change together.
 */
package com.jalratix.streetsupplychain.v2.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.StringCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.helpers.DatePickerFragment;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.v2.LandingDashboardActivity;
import com.jalratix.streetsupplychain.v2.V2LoginActivity;
import com.jalratix.streetsupplychain.v2.adapters.AddressListAdapter;
import com.jalratix.streetsupplychain.v2.adapters.DeliveryOrderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private HomeViewModel viewModel;
    private TextView locationInfoTv;
    private TextView dateTv;
    private ImageView logoutImg;
    private RecyclerView storeList;
    private AddressListAdapter storeAdapter;
    private LinearLayoutManager layoutManager;
    private List<JSONObject> stores = new ArrayList<>();
    /**
     * Raw store array from the last successful store result. filterStores reads it, and onResume
     * checks its length to decide whether to show the loading indicator.
     */
    private JSONArray storeData = new JSONArray();
    private boolean pendingResult = false;
    private JSONObject storeInfo = new JSONObject();
    private TextView addNewStoreTv;
    private ProgressBar loadingPb;

    private ImageView emptyImg;
    private EditText searchEtv;
    private TextView ordersTv;
    /**
     * Only request code 3 with result code 201 is handled, and all it does is clear pendingResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == 201) {
            if (pendingResult) {
                pendingResult = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though it holds a search
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
    }
    /**
     * Raw array from the OrderList key of the last successful order result's Data object.
     * filterOrders reads it.
     */
    private JSONArray orderList = new JSONArray();
    private JSONObject orderListData = new JSONObject();
    private DeliveryOrderAdapter orderAdapter;
    private TextView categoryNameTv;
    private RelativeLayout filterLayout;
    /**
     * Start and end of the order range. The picker sets both to the same day, so every order load
     * covers one day.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * Set to today only in onCreateView and never changed afterwards, so comparing it with
     * fromDate tells whether the range is still the creation day.
     */
    private String selectedDate = "";
    private RecyclerRefreshLayout refreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Locale.US keeps the digits ASCII whatever the device locale, and all three dates start
        // as today in "yyyy-MM-dd" form.
        selectedDate = toDate = fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        refreshLayout = root.findViewById(R.id.rel_layout);
        dateTv = root.findViewById(R.id.date_tv);
        searchEtv = root.findViewById(R.id.search_etv);

        loadingPb = root.findViewById(R.id.loading_pb);
        ordersTv = root.findViewById(R.id.orders_tv);
        addNewStoreTv = root.findViewById(R.id.add_new_store_tv);
        emptyImg = root.findViewById(R.id.empty_view);
        locationInfoTv = root.findViewById(R.id.location_info_tv);
        filterLayout = root.findViewById(R.id.filter_layout);
        categoryNameTv = root.findViewById(R.id.category_name_tv);
        logoutImg = root.findViewById(R.id.logout_tv);
        logoutImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the login flag and then the whole session, opens the login screen and
                // finishes the host activity, so back does not return here.
                Manager.getInstance().getSession().setLoginStatus(false);
                Manager.getInstance().getSession().clearAll();
                Toast.makeText(getActivity(), "Logout Successfully!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), V2LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        storeList = root.findViewById(R.id.store_rcv);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        storeList.setLayoutManager(layoutManager);
        // Role id "7" gets the delivery heading, a hidden footer and a date label showing today.
        // Other roles get no date label.
        if (Manager.getInstance().getSession().getRoleId().equals("7")) {
            locationInfoTv.setText("Delivery Listing");
            root.findViewById(R.id.footer_layout).setVisibility(View.GONE);
            dateTv.setText(fromDate);
        }else{
            dateTv.setVisibility(View.GONE);
        }
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // On success the Data array replaces storeData and the list is rebuilt unfiltered, even if
        // the search field still holds text. On failure only a toast shows, and the loading
        // indicator keeps its state.
        viewModel.getStoreResult().observe(getViewLifecycleOwner(), new Observer<Payload>() {
            @Override
            public void onChanged(Payload payload) {
                // Stops the pull-to-refresh spinner on success and failure alike.
                refreshLayout.setRefreshing(false);
                if (payload.success) {
                    loadingPb.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = (JSONObject) payload.value;

                        storeData = jsonObject.getJSONArray("Data");
                        filterStores("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), payload.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Here Data is an object, not an array. Its OrderList array is kept separately from
        // orderListData, which still holds the whole Data object.
        viewModel.getOrderResult().observe(getViewLifecycleOwner(), new Observer<Payload>() {
            @Override
            public void onChanged(Payload payload) {
                refreshLayout.setRefreshing(false);
                if (payload.success) {
                    loadingPb.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = (JSONObject) payload.value;
                        orderListData = jsonObject.getJSONObject("Data");
                        orderList = orderListData.getJSONArray("OrderList");
                        filterOrders("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), payload.message, Toast.LENGTH_LONG).show();
                }
            }
        });
        searchEtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The role decides which raw array the search text filters. Each keystroke builds
                // a fresh adapter.
                if (Manager.getInstance().getSession().getRoleId().equals("7")) {
                    filterOrders(s.toString());
                }else{
                    filterStores(s.toString());
                }
            }
        });
        addNewStoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingDashboardActivity) getActivity()).requestLocationThenAddAddress();
            }
        });
        ordersTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingDashboardActivity) getActivity()).openOrders();
            }
        });
        refreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                if (Manager.getInstance().getSession().getRoleId().equals("7")){
                    viewModel.loadOrders(getActivity(), fromDate, toDate);
                }else{
                    viewModel.loadStores(getActivity());
                }
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only storeData is checked. For role "7", storeData is never filled, so the indicator
        // shows on every resume until an order result succeeds.
        if (storeData.length() == 0) {
            loadingPb.setVisibility(View.VISIBLE);
        }
        // A load runs on every resume, so coming back from another screen reloads the list.
        if (Manager.getInstance().getSession().getRoleId().equals("7")){
            viewModel.loadOrders(getActivity(), fromDate, toDate);
        }else{
            viewModel.loadStores(getActivity());
        }

    }

    /**
     * An empty keyword keeps every order. Otherwise an order is kept when its StoreName or
     * AreaName starts with the keyword, ignoring case, so "ab" matches a store named "Abc Mart".
     * An entry without StoreName, or one that fails the StoreName test and has no AreaName, throws
     * and is skipped.
     */
    private void filterOrders(String keyword) {
        List<JSONObject> filterList = new ArrayList<>();
        for (int i = 0; i < this.orderList.length(); i++) {
            try {
                JSONObject order = this.orderList.getJSONObject(i);
                if (keyword.isEmpty()) {
                    filterList.add(order);
                } else if (order.getString("StoreName").toLowerCase().startsWith(keyword.toLowerCase()) || order.getString("AreaName").toLowerCase().startsWith(keyword.toLowerCase())) {
                    filterList.add(order);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is built on each call. The last argument is true while fromDate still
        // equals the creation day, becomes false after the picker chooses another day, and turns
        // true again if today is picked.
        orderAdapter = new DeliveryOrderAdapter(getActivity(), storeList, filterList, selectedDate.equals(fromDate));
        storeList.setAdapter(orderAdapter);
        // The empty image also shows when a keyword matches nothing, not only when the server
        // returns no orders.
        if (filterList.isEmpty()){
            emptyImg.setVisibility(View.VISIBLE);
        }else{
            emptyImg.setVisibility(View.GONE);
        }
    }
    /**
     * Applies the same prefix rules as filterOrders to storeData and shows the result through
     * AddressListAdapter.
     */
    private void filterStores(String keyword){
        List<JSONObject> filterList = new ArrayList<>();
        for (int i = 0; i < this.storeData.length(); i++) {
            try {
                JSONObject store = this.storeData.getJSONObject(i);
                if (keyword.isEmpty()) {
                    filterList.add(store);
                } else if (store.getString("StoreName").toLowerCase().startsWith(keyword.toLowerCase()) || store.getString("AreaName").toLowerCase().startsWith(keyword.toLowerCase())) {
                    filterList.add(store);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        storeAdapter = new AddressListAdapter(getActivity(), storeList, filterList);
        storeList.setAdapter(storeAdapter);
        if (filterList.isEmpty()){
            emptyImg.setVisibility(View.VISIBLE);
        }else{
            emptyImg.setVisibility(View.GONE);
        }
    }

    /**
     * Limits the picker to past days. A choice sets both ends of the range to that day, updates
     * the label and reloads orders at once without showing the loading indicator.
     */
    private void showDatePicker() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new StringCallback() {
            @Override
            public void onResult(String value) {
                toDate = fromDate = value;
                dateTv.setText(fromDate);
                viewModel.loadOrders(getActivity(), fromDate, toDate);
            }
        });
        newFragment.setPastOnly(true);
        newFragment.show(getActivity().getSupportFragmentManager(), "DATE");

    }
}
