/*
 * Form for creating a store or editing an existing one, then posting it to the store endpoint.
 * onCreate loads the category, type, status and area lookup lists from the session's label master
 * data. It then fills the form from the PLACE_DATA extra: the full store record when EDIT_MODE is
 * present, otherwise just a street and coordinates. For a new store the map picker opens at once,
 * and its result in onActivityResult replaces the address and coordinates and may select an area
 * by name. The four pick dialogs store a label and its numeric value, and saveStore validates the
 * fields before sending them together with the held ids and coordinates.
 */
package com.jalratix.streetsupplychain.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalratix.streetsupplychain.InternetIssueActivity;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.helpers.CrashHandler;
import com.jalratix.streetsupplychain.helpers.KeyboardUtils;
import com.jalratix.streetsupplychain.helpers.Logger;
import com.jalratix.streetsupplychain.helpers.RtlLanguages;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.NetworkUtils;
import com.jalratix.streetsupplychain.network.Payload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the single switch in onClick serves every tappable view.
 */
public class V2AddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView saveView, categoryView, areaView, typeView, statusView, titleView;
    private EditText storeNameInput, storeNumberInput, partnerNameInput, partnerNumberInput, addressNameInput, blockInput, streetInput;
    /**
     * Set only by the EDIT_MODE extra. It decides whether the record is read into the form and
     * whether the map picker opens on start.
     */
    private boolean editMode = false;
    private ImageView mapIcon, backIcon;

    private JSONArray placeDataJsonArray = new JSONArray(), separatedPlaceData = new JSONArray();
    /**
     * Stay 0.0 until an edit record or a map pick supplies them, and are posted as they are.
     */
    private double latitude = 0.0f, longitude = 0.0f;
    /**
     * Selected ids, where 0 means nothing chosen. saveStore rejects 0 for category, type and
     * status but posts locationId even when it is 0. storeId stays 0 for a new store and holds the
     * record's ID when editing.
     */
    private int intentFrom = 0, locationId = 0, categoryId = 0, typeId = 0, statusId = 0, storeId = 0;
    /**
     * Lookup lists of objects with label and value entries. They stay empty if the master data
     * fails to parse, which leaves the matching dialog empty.
     */
    private JSONArray storeTypeList = new JSONArray(), storeStatusList = new JSONArray(), purposeList = new JSONArray();
    private JSONArray areaList = new JSONArray(), storeCategoryList = new JSONArray();
    /**
     * Filled only from an edit record and posted back unchanged, so a new store sends empty
     * strings for both.
     */
    private String lastName = "", lastNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_add_address);
        // Installs the handler for every thread of the process, not just this screen, from this
        // point on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        mapIcon = findViewById(R.id.map_icon_img);
        mapIcon.setOnClickListener(this);

        backIcon = findViewById(R.id.back_icon_img);
        backIcon.setOnClickListener(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(V2AddAddressActivity.this);
        String localeLanguage = preferences.getString("locale_settings", "");
        // Right-to-left languages get the mirrored back arrow.
        if (RtlLanguages.isRtlLanguage(localeLanguage)) {
            backIcon.setImageResource(R.drawable.back_icon_black_reverse);
        }

        // This value is only forwarded to the map picker as its IntentFrom extra.
        if (getIntent().hasExtra("INTENT_FROM")) {
            intentFrom = getIntent().getIntExtra("INTENT_FROM", 0);
        }

        try {

            // The lists are read in order, so a missing StoreStatusList also leaves AreaList and
            // StoreCatList empty, because the first failing get jumps straight to the catch.
            JSONObject jsonObject = new JSONObject(Manager.getInstance().getSession().getLabelsMasterData());
            storeTypeList = jsonObject.getJSONArray("StoreTypeList");
            storeStatusList = jsonObject.getJSONArray("StoreStatusList");
            areaList = jsonObject.getJSONArray("AreaList");
            storeCategoryList = jsonObject.getJSONArray("StoreCatList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        titleView = findViewById(R.id.title_tv);

        saveView = findViewById(R.id.save_address_tv);
        saveView.setOnClickListener(this);

        categoryView = findViewById(R.id.store_cat_tv);
        typeView = findViewById(R.id.store_type_tv);
        statusView = findViewById(R.id.store_status_tv);
        areaView = findViewById(R.id.area_name_tv);
        categoryView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        statusView.setOnClickListener(this);
        areaView.setOnClickListener(this);

        storeNameInput = findViewById(R.id.store_name_etv);
        storeNumberInput = findViewById(R.id.store_number_etv);
        partnerNameInput = findViewById(R.id.partner_name_etv);
        partnerNumberInput = findViewById(R.id.partner_number_etv);
        addressNameInput = findViewById(R.id.address_name_etv);
        blockInput = findViewById(R.id.block_etv);
        streetInput = findViewById(R.id.street_etv);

        // Edit mode reads the full record. Every getString and getInt throws on a missing key, and
        // the first throw skips all later fields, including the locking of the address fields.
        if (getIntent().hasExtra("EDIT_MODE")) {
            editMode = true;
            titleView.setText("Edit Store Info");
            if (getIntent().hasExtra("PLACE_DATA")) {
                try {
                    JSONObject placejsonObject = new JSONObject(getIntent().getStringExtra("PLACE_DATA"));
                    storeId = placejsonObject.getInt("ID");
                    storeNameInput.setText(placejsonObject.getString("StoreName"));
                    // A field holding the text null, in any letter case, is shown as an empty
                    // input instead of the word.
                    storeNumberInput.setText(placejsonObject.getString("StoreNumber").equalsIgnoreCase("null") ? "" : placejsonObject.getString("StoreNumber"));
                    partnerNameInput.setText(placejsonObject.getString("PartnerName").equalsIgnoreCase("null") ? "" : placejsonObject.getString("PartnerName"));
                    partnerNumberInput.setText(placejsonObject.getString("PartnerNumber").equalsIgnoreCase("null") ? "" : placejsonObject.getString("PartnerNumber"));
                    categoryView.setText(placejsonObject.getString("StoreCategoryTitle").equalsIgnoreCase("null") ? "" : placejsonObject.getString("StoreCategoryTitle"));
                    typeView.setText(placejsonObject.getString("StoreTypeName").equalsIgnoreCase("null") ? "" : placejsonObject.getString("StoreTypeName"));
                    statusView.setText(placejsonObject.getString("StoreStatusName").equalsIgnoreCase("null") ? "" : placejsonObject.getString("StoreStatusName"));
                    areaView.setText(placejsonObject.getString("AreaName").equalsIgnoreCase("null") ? "" : placejsonObject.getString("AreaName"));
                    // The ids are loaded along with their labels, so an edit left untouched still
                    // passes saveStore's id checks.
                    categoryId = placejsonObject.getInt("StoreCategoryID");
                    typeId = placejsonObject.getInt("StoreTypeID");
                    statusId = placejsonObject.getInt("StoreStatusID");
                    locationId = placejsonObject.getInt("LocationID");
                    addressNameInput.setText(placejsonObject.getString("AddressName").equalsIgnoreCase("null") ? "" : placejsonObject.getString("AddressName"));
                    blockInput.setText(placejsonObject.getString("Block").equalsIgnoreCase("null") ? "" : placejsonObject.getString("Block"));
                    streetInput.setText(placejsonObject.getString("Street").equalsIgnoreCase("null") ? "" : placejsonObject.getString("Street"));
                    lastName = placejsonObject.getString("LastName");
                    lastNumber = placejsonObject.getString("LastNumber");
                    // Coordinates are optional in an edit record and default to 0.0.
                    latitude = placejsonObject.has("Lattitude") ? placejsonObject.getDouble("Lattitude") : 0.0;
                    longitude = placejsonObject.has("Longitude") ? placejsonObject.getDouble("Longitude") : 0.0;
                    // Address name, street, block and area are locked in edit mode. A later map
                    // pick unlocks block and address name; street and area stay locked but are
                    // still refilled by that pick.
                    addressNameInput.setEnabled(false);
                    streetInput.setEnabled(false);
                    blockInput.setEnabled(false);
                    areaView.setEnabled(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A new store may arrive with a place already chosen. Only the street and coordinates
            // are taken from it, and here both coordinates are required.
            if (getIntent().hasExtra("PLACE_DATA")) {
                try {
                    JSONObject placejsonObject = new JSONObject(getIntent().getStringExtra("PLACE_DATA"));
                    Logger.log("placeJsonObject", placejsonObject.toString());
                    if (placejsonObject.has("knownName")) {
                        // The known name and its comma are cut from the address: address "Shop A,
                        // Road 5, Town" with knownName "Shop A" gives "Road 5, Town". Every such
                        // occurrence is removed, and nothing is cut when the name is not followed
                        // by a comma.
                        streetInput.setText(placejsonObject.getString("address").replace(placejsonObject.getString("knownName") + ",", "").trim());
                    } else {
                        streetInput.setText(placejsonObject.getString("address").trim());
                    }
                    latitude = placejsonObject.getDouble("Lattitude");
                    longitude = placejsonObject.getDouble("Longitude");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a network the warning screen is started on top, but this screen is still built
        // and stays below it.
        if (!NetworkUtils.isNetworkAvailable(V2AddAddressActivity.this)) {
            startActivity(new Intent(V2AddAddressActivity.this, InternetIssueActivity.class));
        }

        // For a new store the picker opens straight away, before the form is filled, and its
        // result arrives in onActivityResult.
        if (!editMode) {
            openMapPicker();
        }
    }

    /**
     * Request code 1233 ties the picker's result back to onActivityResult.
     */
    private void openMapPicker() {
        Intent intent = new Intent(V2AddAddressActivity.this, V2MapsActivity.class);
        intent.putExtra("IntentFrom", intentFrom);
        startActivityForResult(intent, 1233);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The code 100 matches the request made from the map icon. A grant of either fine or
            // coarse location opens the picker, as the map icon's own check allows.
            case 100: {
                // A denial does nothing; the map icon can be tapped again to ask once more.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    openMapPicker();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker is used; cancelling leaves the form as it was.
        if (requestCode == 1233) {
            if (resultCode == RESULT_OK) {
                try {
                    // Uses the same place keys as the start extra. Both coordinates are required,
                    // and a missing one stops the update after the street has already been
                    // refilled.
                    JSONObject placejsonObject = new JSONObject(data.getStringExtra("PLACE_DATA"));
                    Logger.log("ADD_Address", "PLACE_DATA : " + placejsonObject.toString());

                    // Clears the old address first. Block and address name are not refilled, so
                    // block must be typed again before saving; in edit mode both are unlocked for it.
                    blockInput.setText("");
                    addressNameInput.setText("");
                    blockInput.setEnabled(true);
                    addressNameInput.setEnabled(true);
                    // The street is cleared before refilling, so a missing address key leaves it
                    // empty rather than showing the previous place.
                    streetInput.setText("");
                    if (placejsonObject.has("knownName")) {
                        streetInput.setText(placejsonObject.getString("address").replace(placejsonObject.getString("knownName") + ",", "").trim());
                    } else {
                        streetInput.setText(placejsonObject.getString("address").trim());
                    }
                    latitude = placejsonObject.getDouble("Lattitude");
                    longitude = placejsonObject.getDouble("Longitude");
                    // Missing name parts become empty strings, so they can only match an area
                    // whose label is empty.
                    String cityName = placejsonObject.has("city") ? placejsonObject.getString("city") : "";
                    String knownName = placejsonObject.has("knownName") ? placejsonObject.getString("knownName") : "";
                    String locality = placejsonObject.has("locality") ? placejsonObject.getString("locality") : "";
                    String subLocality = placejsonObject.has("subLocality") ? placejsonObject.getString("subLocality") : "";
                    // Pick the area whose label matches any of the picked place's names
                    for (int index = 0; index < areaList.length(); index++) {
                        JSONObject object = areaList.getJSONObject(index);
                        // There is no break, so when several areas match, the last one in list
                        // order wins. For example, city Town and locality Block 2 with areas
                        // [Town, Block 2] end on Block 2. When nothing matches, the area label and
                        // locationId keep their previous values.
                        if (object.getString("label").equalsIgnoreCase(cityName) || object.getString("label").equalsIgnoreCase(knownName) || object.getString("label").equalsIgnoreCase(locality) || object.getString("label").equalsIgnoreCase(subLocality)) {
                            areaView.setText(object.getString("label"));
                            locationId = object.getInt("value");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; each view registered with this listener in onCreate has its own
        // case.
        switch (v.getId()) {
            case R.id.store_cat_tv:
                showCategoryDialog();
                break;
            case R.id.store_type_tv:
                showTypeDialog();
                break;
            case R.id.store_status_tv:
                showStatusDialog();
                break;
            case R.id.back_icon_img:
                finish();
                break;
            case R.id.area_name_tv:
                showAreaDialog();
                break;
            case R.id.save_address_tv:
                saveStore();
                break;
            case R.id.map_icon_img:
                // The picker opens if either fine or coarse location is granted. Only when both
                // are missing are both requested, and the answer comes back to
                // onRequestPermissionsResult with code 100.
                if (ContextCompat.checkSelfPermission(V2AddAddressActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(V2AddAddressActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                } else {
                    openMapPicker();
                }

                break;
        }
    }

    /**
     * Reads and trims every field, then runs the checks in the order shown. The first failing
     * check shows its toast and returns, so only one message appears per tap and nothing is sent.
     */
    private void saveStore() {
        String storeName = storeNameInput.getText().toString().trim();
        String partnerName = partnerNameInput.getText().toString().trim();
        String partnerNumber = partnerNumberInput.getText().toString().trim();
        String storeNumber = storeNumberInput.getText().toString().trim();
        // The area is sent as displayed text alongside locationId; neither is checked, so a store
        // can be saved without an area.
        String areaName = areaView.getText().toString().trim();
        String addressName = addressNameInput.getText().toString().trim();
        String storeType = typeView.getText().toString().trim();
        String storeCategory = categoryView.getText().toString().trim();
        String storeStatus = statusView.getText().toString().trim();
        String block = blockInput.getText().toString().trim();
        String street = streetInput.getText().toString().trim();
        if (storeName.isEmpty()) {
            Toast.makeText(V2AddAddressActivity.this, "Please enter store name!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (storeNumber.isEmpty()) {
            Toast.makeText(V2AddAddressActivity.this, "Please enter Store number!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the length is checked, not the characters: 12345678 passes, while 1234567 and
        // 123456789 fail.
        if (storeNumber.length() != 8) {
            Toast.makeText(V2AddAddressActivity.this, "Store number should be 8 digits!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Partner number may be left empty, but when given it must also be exactly 8 characters
        // long.
        if (!partnerNumber.isEmpty() && partnerNumber.length() != 8) {
            Toast.makeText(V2AddAddressActivity.this, "Partner number should be 8 digits!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Zero is the unset value for these ids. Edit mode fills them from the record; a new store
        // gets them only through the dialogs.
        if (categoryId == 0) {
            Toast.makeText(V2AddAddressActivity.this, "Please select store category!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (typeId == 0) {
            Toast.makeText(V2AddAddressActivity.this, "Please select store type!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (statusId == 0) {
            Toast.makeText(V2AddAddressActivity.this, "Please select store status!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (block.isEmpty()) {
            Toast.makeText(V2AddAddressActivity.this, "Please enter block!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (street.isEmpty()) {
            Toast.makeText(V2AddAddressActivity.this, "Please enter street!", Toast.LENGTH_SHORT).show();
            return;
        }

        KeyboardUtils.hideKeyboard(V2AddAddressActivity.this);

        JSONObject postObject = new JSONObject();
        try {
            // storeId 0 marks a new store and a non-zero value the record being edited; both go to
            // the same endpoint.
            postObject.put("ID", storeId);
            postObject.put("StoreName", storeName);
            postObject.put("PartnerName", partnerName);
            postObject.put("LastName", lastName);
            postObject.put("StoreCategoryID", categoryId);
            postObject.put("StoreTypeID", typeId);
            postObject.put("StoreStatusID", statusId);
            postObject.put("PartnerNumber", partnerNumber);
            postObject.put("LastNumber", lastNumber);
            postObject.put("StoreNumber", storeNumber);
            postObject.put("LocationID", locationId);
            postObject.put("Lattitude", latitude);
            postObject.put("Longitude", longitude);
            postObject.put("AreaName", areaName);
            postObject.put("AddressName", addressName);
            // The numeric BlockNo and StreetNo are always sent as 0; the typed values travel as
            // text in Block and Street.
            postObject.put("BlockNo", 0);
            postObject.put("StreetNo", 0);
            postObject.put("Block", block);
            postObject.put("Street", street);
            postObject.put("StoreTypeName", storeType);
            postObject.put("StoreStatusName", storeStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiTask(
                V2AddAddressActivity.this,
                4001,
                "https://backend.example/streeetsupplychain/api/store/add",
                true, false,
                Manager.getInstance().email.isEmpty() ? getString(R.string.please_wait) : Manager.getInstance().email,
                new ApiResponseCallback() {
                    @Override
                    public void onResponse(Payload payload) {
                        // On success the screen closes. The server message is toasted either way,
                        // and on failure the form stays open for correction.
                        if (payload.success) {
                            finish();
                        }
                        Toast.makeText(V2AddAddressActivity.this, payload.message, Toast.LENGTH_LONG).show();
                    }
                }
        ).execute(postObject);
    }

    /**
     * Lists category labels in array order, and the tapped row index reads back the same array
     * entry. Rows line up with entries only while every entry has a label, because an entry whose
     * label fails is left out of the adapter.
     */
    private void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(V2AddAddressActivity.this);
        builder.setTitle("Select Store Category");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(V2AddAddressActivity.this, R.layout.dialog_list_item);
        for (int i = 0; i < storeCategoryList.length(); i++) {
            try {
                arrayAdapter.add(storeCategoryList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The value is stored before the label, so a failing label read leaves the id
                    // set while the shown text stays unchanged.
                    categoryId = storeCategoryList.getJSONObject(which).getInt("value");
                    categoryView.setText(storeCategoryList.getJSONObject(which).getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    /**
     * Same scheme as the category dialog, filling statusId and the status label from the status
     * list.
     */
    private void showStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(V2AddAddressActivity.this);
        builder.setTitle("Select Store Status");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(V2AddAddressActivity.this, R.layout.dialog_list_item);
        for (int i = 0; i < storeStatusList.length(); i++) {
            try {
                arrayAdapter.add(storeStatusList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    statusId = storeStatusList.getJSONObject(which).getInt("value");
                    statusView.setText(storeStatusList.getJSONObject(which).getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    /**
     * Same scheme as the category dialog, filling typeId and the type label from the type list.
     */
    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(V2AddAddressActivity.this);
        builder.setTitle("Select Store Type");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(V2AddAddressActivity.this, R.layout.dialog_list_item);
        for (int i = 0; i < storeTypeList.length(); i++) {
            try {
                arrayAdapter.add(storeTypeList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    typeId = storeTypeList.getJSONObject(which).getInt("value");
                    typeView.setText(storeTypeList.getJSONObject(which).getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    /**
     * Same scheme for areas, filling locationId and the area label. Once an edit record loads, the
     * area view is disabled and nothing here enables it again, so this dialog then cannot open.
     */
    private void showAreaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(V2AddAddressActivity.this);
        builder.setTitle("Select Area Name");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(V2AddAddressActivity.this, R.layout.dialog_list_item);
        for (int i = 0; i < areaList.length(); i++) {
            try {
                arrayAdapter.add(areaList.getJSONObject(i).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    locationId = areaList.getJSONObject(which).getInt("value");
                    areaView.setText(areaList.getJSONObject(which).getString("label"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }
}
