/*
 * Opens a note dialog for one order and, on save, posts the note with the order id and status
 * flags to the delivery or collection update endpoint. The save listener builds the request body,
 * dismisses the dialog and starts the API task. The task's response handler shows the server
 * message as a toast and then reports back through the callback. The dialog can be cancelled by
 * back or an outside tap, and then nothing is sent.
 */
package com.jalratix.streetsupplychain.v2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.callbacks.BooleanCallback;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.Payload;

import org.json.JSONException;
import org.json.JSONObject;

public class CashUpdateDialog {
    /**
     * cashCollection chooses the title, the endpoint and CollectStatus together. True posts to
     * updatecollection with CollectStatus true; false posts to updatedelivery. DeliveryStatus is
     * always sent as true.
     */
    public static void show(@NonNull final Context context, @NonNull final JSONObject order, boolean cashCollection, final BooleanCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.cash_update_dialog_view);
        final EditText noteEtv = dialog.findViewById(R.id.note_etv);
        TextView saveTv = dialog.findViewById(R.id.save_tv);
        TextView titleTv = dialog.findViewById(R.id.title_tv);
        // When cashCollection is false, the title keeps the text defined in the layout.
        if (cashCollection) {
            titleTv.setText("Cash Collection");
        }
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, so a note of only spaces is sent as an empty
                // string.
                final String note = noteEtv.getText().toString().trim();
                JSONObject localData = new JSONObject();
                try {
                    localData.put("OrderID", order.getInt("OrderID"));
                    localData.put("DeliveryStatus", true);
                    localData.put("CollectStatus", cashCollection);
                    localData.put("Notes", note);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed before the request starts, so the dialog is gone while the task's
                // please-wait progress shows.
                dialog.dismiss();
                AsyncTask<JSONObject, Void, Payload> apiTask = new ApiTask(context, 40100, cashCollection ? "https://app.example/streeetsupplychain/api/delivery/updatecollection" : "https://app.example/streeetsupplychain/api/delivery/updatedelivery", true, false, context.getString(R.string.please_wait), new ApiResponseCallback() {
                    @Override
                    public void onResponse(Payload payload) {
                        Toast.makeText(context, payload.message, Toast.LENGTH_LONG).show();
                        // Called with true on every response, whether payload.success is true or
                        // false, after the message toast.
                        callback.onResult(true);
                    }
                });
                apiTask.execute(localData);
            }
        });
        dialog.show();

    }

}
