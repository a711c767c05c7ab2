/*
 * Edits order quantities for a list of product records shared with the host V2AddOrderActivity,
 * which context is cast to. onBindViewHolder shows name, price and quantities, and decides from
 * listType and editable which fields can be edited. Each change to the quantity field restarts a
 * one-second Timer; when it fires, updateQuantity moves to the UI thread, checks the typed number
 * against TotalSold for list types 2, 3 and 4, writes UserEnteredQuantity into items at the
 * holder's position, and asks the activity to recompute totals. getItems hands that same edited
 * list back to the caller.
 */
package com.jalratix.streetsupplychain.v2.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.helpers.Logger;
import com.jalratix.streetsupplychain.v2.V2AddOrderActivity;

import core.generic.adapter.base.GenericViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> items = new ArrayList<>();
    /**
     * 0 disables both fields on every row; any other value enables them, apart from the listType 4
     * rule in onBindViewHolder.
     */
    private int editable = 0;
    /**
     * 4, 3 and 2 select special rules and any other value takes the plain path; the toasts call
     * type 4 a return and type 3 a transfer.
     */
    private int listType = 0;
    NumberFormat format = new DecimalFormat("#0.000");

    public NewOrderAdapter(Context context, RecyclerView rv, List<JSONObject> items, int listType, int editable) {

        this.context = context;
        this.items = items;
        this.listType = listType;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewOrderViewHolder) {
            NewOrderViewHolder genericViewHolder = (NewOrderViewHolder) holder;

            // The setText calls below cancel an update still waiting for the row this holder
            // showed, so its typed quantity is stored now.
            if (genericViewHolder.item != null) {
                // It reads the old position and the field's current text, so this must run before
                // position and the text are replaced below.
                genericViewHolder.updateQuantity();
            }
            genericViewHolder.item = items.get(position);
            Logger.log("genericViewHolder.jsonObject", genericViewHolder.item.toString());
            // Kept because updateQuantity writes by index into items rather than into item.
            genericViewHolder.position = position;
            try {

                // getDouble throws on a missing key, which skips all of the setup below for this
                // row.
                double offerPrice = genericViewHolder.item.getDouble("OfferAmount");
                double actualPrice = genericViewHolder.item.getDouble("ActualAmount");

                genericViewHolder.nameView.setText(genericViewHolder.item.getString("label"));
                genericViewHolder.quantityInput.setSelection(genericViewHolder.quantityInput.getText().toString().length());
                // An OfferAmount of exactly 0 means no offer: offer 0 with actual 1.5 shows "1.500
                // KD", while offer 1.25 shows "1.250 KD".
                genericViewHolder.amountView.setText(format.format((offerPrice == 0 ? actualPrice : offerPrice)) + " KD");


                // Types 4 and 3 bind alike: the sold count is shown next to the input, and a 0 in
                // either field is shown as blank.
                if (listType == 4) {

                    genericViewHolder.orderedQuantityView.setVisibility(View.VISIBLE);

                    // TotalSold 0 gives "" and 5 gives "5"; the leading "" turns the int into
                    // text.
                    genericViewHolder.orderedQuantityView.setText("" + (genericViewHolder.item.getInt("TotalSold") == 0 ? "" : genericViewHolder.item.getInt("TotalSold")));
                    genericViewHolder.quantityInput.setText("" + (genericViewHolder.item.getInt("UserEnteredQuantity") == 0 ? "" : genericViewHolder.item.getInt("UserEnteredQuantity")));

                } else if (listType == 3) {

                    genericViewHolder.orderedQuantityView.setVisibility(View.VISIBLE);

                    genericViewHolder.orderedQuantityView.setText("" + (genericViewHolder.item.getInt("TotalSold") == 0 ? "" : genericViewHolder.item.getInt("TotalSold")));
                    genericViewHolder.quantityInput.setText("" + (genericViewHolder.item.getInt("UserEnteredQuantity") == 0 ? "" : genericViewHolder.item.getInt("UserEnteredQuantity")));

                } else if (listType == 2) {

                    genericViewHolder.orderedQuantityView.setVisibility(View.GONE);

                    // Type 2 hides the sold view but still fills it; has() guards the read, so
                    // TotalSold may be absent here, whereas in types 3 and 4 a missing key throws.
                    genericViewHolder.orderedQuantityView.setText("" + ((genericViewHolder.item.has("TotalSold") && genericViewHolder.item.getInt("TotalSold") != 0) ? genericViewHolder.item.getInt("TotalSold") : ""));
                    genericViewHolder.quantityInput.setText("" + (genericViewHolder.item.getInt("UserEnteredQuantity") == 0 ? "" : genericViewHolder.item.getInt("UserEnteredQuantity")));

                } else {

                    genericViewHolder.orderedQuantityView.setVisibility(View.GONE);

                    // On the plain path the hidden view gets the entered quantity and TotalSold is
                    // never read, so that key may be absent.
                    genericViewHolder.orderedQuantityView.setText("" + (genericViewHolder.item.getInt("UserEnteredQuantity") == 0 ? "" : genericViewHolder.item.getInt("UserEnteredQuantity")));
                    genericViewHolder.quantityInput.setText("" + (genericViewHolder.item.getInt("UserEnteredQuantity") == 0 ? "" : genericViewHolder.item.getInt("UserEnteredQuantity")));

                }


                if (editable == 0) {
                    //not editable
                    genericViewHolder.orderedQuantityView.setEnabled(false);
                    genericViewHolder.quantityInput.setEnabled(false);
                    genericViewHolder.quantityInput.setVisibility(View.VISIBLE);
                } else {
                    if (listType == 4) {

                        // In type 4 TotalSold is the cap, so with 0 sold there is nothing to
                        // enter; INVISIBLE keeps the field's space in the row.
                        if ((genericViewHolder.item.getInt("TotalSold") == 0)) {
                            genericViewHolder.orderedQuantityView.setEnabled(false);

                            genericViewHolder.quantityInput.setEnabled(false);
                            genericViewHolder.quantityInput.setVisibility(View.INVISIBLE);
                        } else {
                            genericViewHolder.orderedQuantityView.setEnabled(true);

                            genericViewHolder.quantityInput.setEnabled(true);
                            genericViewHolder.quantityInput.setVisibility(View.VISIBLE);
                        }
                    } else {

                        genericViewHolder.orderedQuantityView.setEnabled(true);
                        genericViewHolder.quantityInput.setEnabled(true);
                        genericViewHolder.quantityInput.setVisibility(View.VISIBLE);
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_order_list_item_view, parent, false);
        return new NewOrderViewHolder(view);
    }

    private class NewOrderViewHolder extends GenericViewHolder {
        JSONObject item;
        int position;
        TextView orderedQuantityView;
        TextView nameView;
        EditText quantityInput;
        TextView amountView;

        NewOrderViewHolder(View view) {
            super(view);

            orderedQuantityView = view.findViewById(R.id.ordered_quantity_tv);
            nameView = view.findViewById(R.id.name_tv);
            quantityInput = view.findViewById(R.id.qty_etv);
            amountView = view.findViewById(R.id.amount_tv);


            // Apply the entered quantity one second after typing stops
            quantityInput.addTextChangedListener(new TextWatcher() {
                // A cancelled Timer cannot schedule again, which is why afterTextChanged creates a
                // new one after each cancel.
                private Timer timer = new Timer();

                public void afterTextChanged(final Editable s) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {

                                    // Runs on the Timer's own thread, hence the switch to the UI
                                    // thread inside updateQuantity.
                                    updateQuantity();

                                }
                            },
                            1000
                    );
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }
            });

        }

        private void updateQuantity() {
            ((V2AddOrderActivity) context).runOnUiThread(new Runnable() {
                public void run() {

                    // updateTotals at the end runs on every path, including blank input and
                    // resets, but not when a JSONException is thrown.
                    try {

                        // Read when the task runs, so the latest text wins when several edits were
                        // merged into one call.
                        Editable editableQTY = quantityInput.getText();

                        // Blank or spaces-only input counts as 0.
                        if (editableQTY.toString().trim().isEmpty()) {
                            items.get(position).put("UserEnteredQuantity", 0);
                        } else {

                            // Parsed only for the comparisons; the trimmed text itself is what
                            // gets stored.
                            int qty = Integer.parseInt(editableQTY.toString().trim());

                            if (listType == 3 || listType == 4) {

                                //compare
                                if (qty > items.get(position).getInt("TotalSold")) {
                                    // TotalSold is the cap for types 3 and 4: with TotalSold 5,
                                    // typing 7 shows the toast and resets the field to "5", while
                                    // 5 or less is stored.
                                    Toast.makeText(context, (listType == 4 ? "Return quantity " : "Transfer quantity ") + "should not exceed from " + (items.get(position).getInt("TotalSold")), Toast.LENGTH_SHORT).show();
                                    // setText fires the watcher again, so the reset "5" is itself
                                    // stored one second later after passing the check.
                                    quantityInput.setText(items.get(position).getString("TotalSold"));
                                    quantityInput.setSelection(quantityInput.getText().toString().length());
                                } else {
                                    // Stored as text; org.json getInt converts numeric strings, so
                                    // the getInt calls in onBindViewHolder still read it.
                                    items.get(position).put("UserEnteredQuantity", editableQTY.toString().trim());
                                }
                            } else if (listType == 2) {
                                //compare
                                if (items.get(position).has("TotalSold") && qty < items.get(position).getInt("TotalSold")) {
                                    // Type 2 sets a floor instead: with TotalSold 3, typing 1
                                    // resets the field to "3"; with no TotalSold key, any value is
                                    // accepted.
                                    Toast.makeText(context, "Quantity should not less than  " + items.get(position).getInt("TotalSold"), Toast.LENGTH_SHORT).show();
                                    quantityInput.setText(items.get(position).getString("TotalSold"));
                                    quantityInput.setSelection(quantityInput.getText().toString().length());
                                } else {
                                    items.get(position).put("UserEnteredQuantity", editableQTY.toString().trim());
                                }
                            } else {
                                items.get(position).put("UserEnteredQuantity", editableQTY.toString().trim());
                            }

                        }
                        ((V2AddOrderActivity) context).updateTotals();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Returns the live list rather than a copy, so it holds every quantity already written; edits
     * still waiting on a timer are not in it yet.
     */
    public List<JSONObject> getItems() {
        return items;
    }
}
