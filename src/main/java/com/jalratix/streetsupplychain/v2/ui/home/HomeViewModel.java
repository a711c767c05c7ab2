/*
 * Runs the home screen's API requests and publishes their results as LiveData for the fragment to
 * observe. loadStores fetches all stores, posts the result to storeResult, and then chains
 * loadConfig, which saves the config response's Data object into the session as label master data.
 * loadOrders sends a one-range delivery query and publishes its result on orderResult. Every
 * request shows the manager's email as its progress text when that is non-empty, otherwise the
 * please-wait string.
 */
package com.jalratix.streetsupplychain.v2.ui.home;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.Payload;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> messages;

    /**
     * Created with the ViewModel and kept across configuration changes, so an observer that
     * attaches again receives the last published result at once.
     */
    private MutableLiveData<Payload> storeResult = new MutableLiveData<>();
    private MutableLiveData<Payload> orderResult = new MutableLiveData<>();

    public HomeViewModel() {
        messages = new MutableLiveData<>();
        messages.setValue("This is home fragment");
    }

    public LiveData<Payload> getStoreResult() {
        return storeResult;
    }

    public LiveData<Payload> getOrderResult() {
        return orderResult;
    }

    public void loadStores(final Context context) {
        AsyncTask<JSONObject, Void, Payload> storeListTask = new ApiTask(context, 4019,
                "https://app.example/streeetsupplychain/api/store/getall", false,
                false, Manager.getInstance().email.isEmpty() ? context.getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
            @Override
            public void onResponse(Payload httpResponse) {
                storeResult.setValue(httpResponse);
                // Config is fetched again after every store response, whether or not it succeeded.
                loadConfig(context);
            }
        });
        storeListTask.execute(new JSONObject());
    }
    public void loadConfig(final Context context) {
        AsyncTask<JSONObject, Void, Payload> configTask = new ApiTask(context, 4019,
                "https://app.example/streeetsupplychain/api/common/getallconfig", false,
                false, Manager.getInstance().email.isEmpty() ? context.getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
            @Override
            public void onResponse(Payload httpResponse) {
                try {
                    // A response without a Data object throws JSONException, which is printed and
                    // leaves the saved labels as they were.
                    JSONObject jsonObject = (JSONObject) httpResponse.value;
                    jsonObject = jsonObject.getJSONObject("Data");
                    Manager.getInstance().getSession().setLabelsMasterData(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        configTask.execute(new JSONObject());
    }

    public void loadOrders(final Context context, String fromDate, String toDate) {
        JSONObject localData = new JSONObject();
        try {
            // Parsed with the default locale only to compare against the current time. The request
            // body still carries the original date strings.
            java.util.Date date = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(fromDate);
            localData.put("FromDate", fromDate);
            localData.put("ToDate", toDate);
            localData.put("IsFromSales", false);
            localData.put("IsTransferOrder", false);
            localData.put("IsFromAdmin", false);
            // True when the current moment is not before fromDate at midnight, so today or any
            // past day gives true and a future day gives false.
            localData.put("IsNewOrders", !new java.util.Date().before(date));
            localData.put("IsFromStore", false);
            // Of the source flags sent, IsDeliveries is the only one set to true, which selects
            // delivery orders.
            localData.put("IsDeliveries", true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AsyncTask<JSONObject, Void, Payload> orderTask = new ApiTask(context, 4001,
                "https://app.example/streeetsupplychain/api/delivery/getall", false,
                false, Manager.getInstance().email.isEmpty() ? context.getString(R.string.please_wait) : Manager.getInstance().email, new ApiResponseCallback() {
            @Override
            public void onResponse(Payload httpResponse) {
                orderResult.setValue(httpResponse);
            }
        });
        // The body built above is the task's single parameter.
        orderTask.execute(localData);
    }
}
