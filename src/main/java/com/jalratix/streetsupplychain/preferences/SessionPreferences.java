/*
 * Stores session data and cached screen data as key/value pairs in Android SharedPreferences and
 * reads them back with fixed defaults. Most values go to one private file through a single Editor
 * created at construction. Each setter commits at once, so the value is written before the setter
 * returns. isViewedOnce and getKitchenId read a second file instead, which clearAll leaves alone.
 * getPlaceId builds on getUserPlaceInfoData by parsing the stored JSON.
 */
package com.jalratix.streetsupplychain.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalratix.streetsupplychain.core.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionPreferences {

    /**
     * There are two separate preference files. FILENAME_PREFERENCES holds everything this class
     * writes, and FILENAME_CORE is only read, by isViewedOnce and getKitchenId.
     */
    private static final String FILENAME_PREFERENCES = "RESTAURANTS_SUB";
    private static final String FILENAME_CORE = "RESTAURANTS_CORE";
    private static final String KEY_ACCESS_TOKEN = "com.jalratix.driverapplication.ACCESS_TOKEN";
    private static final String KEY_DASHBOARD_SCREEN_CACHE_DATA = "com.jalratix.driverapplication.DASHBOARD_SCREEN_CACHE_DATA";
    private static final String KEY_LABELS_MASTER_DATA = "com.jalratix.driverapplication.LABELS_MASTER_DATA";
    private static final String KEY_LOCATION_MASTER_CACHE_DATA = "com.jalratix.driverapplication.LOCATION_MASTER_CACHE_DATA";
    private static final String KEY_SM_DASHBOARD_CACHE_DATA = "com.jalratix.driverapplication.SM_DASHBOARD_CACHE_DATA";
    private static final String KEY_ROLE_ID = "com.jalratix.driverapplication.ROLE_ID";
    private static final String KEY_ROLE_NAME = "com.jalratix.driverapplication.ROLE_NAME";
    private static final String KEY_USER_ID = "com.jalratix.driverapplication.USER_ID";
    private static final String KEY_TEMP_OTP_FROM_API = "com.jalratix.driverapplication.TEMP_OTP_FROM_API";
    private static final String KEY_TOKEN_TYPE = "com.jalratix.driverapplication.TOKEN_TYPE";
    private static final String KEY_VIEWED_ONCE = "com.jalratix.driverapplication.VIEWED_ONCE";
    private static final String KEY_LOGIN_STATUS = "com.jalratix.driverapplication.LOGIN_STATUS";
    private static final String KEY_USER_PLACE_INFO_DATA = "com.jalratix.driverapplication.USER_PLACE_INFO_DATA";
    private static final String KEY_DASHBOARD_MENU_CACHE_DATA = "com.jalratix.driverapplication.DASHBOARD_MENU_CACHE_DATA";
    private static final String KEY_KITCHEN_ID = "com.jalratix.driverapplication.KITCHEN_ID";
    private static final String KEY_USER_DETAILS = "com.jalratix.driverapplication.USER_DETAILS";
    private static final String KEY_SPLASH_SCREEN_CACHE_DATA = "com.jalratix.driverapplication.SPLASH_SCREEN_CACHE_DATA";
    private static final String KEY_LABELS_MASTER_SAVE_TIME = "com.jalratix.driverapplication.LABELS_MASTER_SAVE_TIME";
    private static final String KEY_LOGIN_JSON = "com.jalratix.driverapplication.LOGIN_JSON";
    private static final String KEY_ORDER_JSON = "com.jalratix.driverapplication.ORDER_JSON";
    private static final String KEY_USER_CARTS_JSON = "com.jalratix.driverapplication.USER_CARTS_JSON";
    private static final String KEY_CUSTOMER_CART_JSON = "com.jalratix.driverapplication.CUSTOMER_CART_JSON";
    private static final String KEY_SAVED_STORE_JSON = "com.jalratix.driverapplication.SAVED_STORE_JSON";
    private static final String KEY_FORMS = "com.jalratix.driverapplication.FORMS";
    private static final String KEY_FORMS_UPDATED_AT = "com.jalratix.driverapplication.FORMS_UPDATED_AT";
    /**
     * Unlike the other keys, this one names a field inside the stored place JSON, not a preference
     * entry.
     */
    private static final String KEY_PLACE_ID = "PlaceID";

    /**
     * These initializers run in field order at construction. The context comes from the Manager
     * singleton, so if it is null the next line throws NullPointerException and the object is
     * never built.
     */
    private Manager manager = Manager.getInstance();
    private Context context = manager.getApplicationContext();
    private SharedPreferences prefs = context.getSharedPreferences(FILENAME_PREFERENCES, Context.MODE_PRIVATE);
    /**
     * One Editor is kept for the object's whole life. Each setter commits right after its put, so
     * no put waits for a later commit.
     */
    private SharedPreferences.Editor editor = prefs.edit();

    /**
     * Clear all records
     */
    public void clearAll() {
        // Removes every entry in FILENAME_PREFERENCES, including the token and the login flag.
        // FILENAME_CORE is left untouched, so isViewedOnce and getKitchenId keep their values.
        editor.clear().commit();
    }

    public String getAccessToken() {
        // Returns an empty string when no token is stored; the same empty default applies to each
        // String getter here.
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_ACCESS_TOKEN, returnVal);
        }
        return returnVal;
    }

    public void setDashboardScreenCacheData(String dashboardScreenCacheData) {
        editor.putString(KEY_DASHBOARD_SCREEN_CACHE_DATA, dashboardScreenCacheData);
        // commit writes synchronously on the calling thread, and the boolean it returns is not
        // read; every setter in this class follows this pattern.
        editor.commit();
    }

    public String getLabelsMasterData() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_LABELS_MASTER_DATA, returnVal);
        }
        return returnVal;
    }

    public String getLocationMasterCacheData() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_LOCATION_MASTER_CACHE_DATA, returnVal);
        }
        return returnVal;
    }

    public void setSmDashboardCacheData(String smDashboardCacheData) {
        editor.putString(KEY_SM_DASHBOARD_CACHE_DATA, smDashboardCacheData);
        editor.commit();
    }

    public String getRoleId() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_ROLE_ID, returnVal);
        }
        return returnVal;
    }

    public void setRoleName(String roleName) {
        editor.putString(KEY_ROLE_NAME, roleName);
        editor.commit();
    }

    public String getUserId() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_USER_ID, returnVal);
        }
        return returnVal;
    }

    public void setTempOtpFromApi(String tempOtpFromApi) {
        editor.putString(KEY_TEMP_OTP_FROM_API, tempOtpFromApi);
        editor.commit();
    }

    public void setTokenType(String tokenType) {
        editor.putString(KEY_TOKEN_TYPE, tokenType);
        editor.commit();
    }

    public boolean isViewedOnce() {
        // This local prefs hides the field and opens FILENAME_CORE on each call. It returns false
        // until true is stored under KEY_VIEWED_ONCE.
        SharedPreferences prefs = context.getSharedPreferences(FILENAME_CORE, Context.MODE_PRIVATE);
        boolean returnVal = false;
        if (prefs != null) {
            returnVal = prefs.getBoolean(KEY_VIEWED_ONCE, returnVal);
        }
        return returnVal;
    }

    public boolean isLoggedIn() {
        // The default is false, so a fresh install, or a state after clearAll, reads as logged
        // out.
        boolean returnVal = false;
        if (prefs != null) {
            returnVal = prefs.getBoolean(KEY_LOGIN_STATUS, returnVal);
        }
        return returnVal;
    }


    public void setLoginStatus(boolean loginStatus) {
        editor.putBoolean(KEY_LOGIN_STATUS, loginStatus);
        editor.commit();
    }

    public void setUserPlaceInfoData(String placeInfoData) {
        editor.putString(KEY_USER_PLACE_INFO_DATA, placeInfoData);

        // Commit the edits!
        editor.commit();
    }

    public void setDashboardMenuCacheData(String dashboardMenuCacheData) {
        editor.putString(KEY_DASHBOARD_MENU_CACHE_DATA, dashboardMenuCacheData);
        editor.commit();
    }

    public int getKitchenId() {
        // Also reads FILENAME_CORE. It returns 0 when no kitchen id is stored, so a stored 0
        // cannot be told apart from a missing value.
        SharedPreferences prefs = context.getSharedPreferences(FILENAME_CORE, Context.MODE_PRIVATE);
        int returnVal = 0;
        if (prefs != null) {
            returnVal = prefs.getInt(KEY_KITCHEN_ID, returnVal);
        }
        return returnVal;
    }

    public void setLabelsMasterData(String labelsMasterData) {
        editor.putString(KEY_LABELS_MASTER_DATA, labelsMasterData);
        editor.commit();
    }

    public void setLocationMasterCacheData(String locationMasterCacheData) {
        editor.putString(KEY_LOCATION_MASTER_CACHE_DATA, locationMasterCacheData);
        editor.commit();
    }

    public String getSmDashboardCacheData() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_SM_DASHBOARD_CACHE_DATA, returnVal);
        }
        return returnVal;
    }

    public void setRoleId(String roleId) {
        editor.putString(KEY_ROLE_ID, roleId);
        editor.commit();
    }

    public String getUserDetails() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_USER_DETAILS, returnVal);
        }
        return returnVal;
    }

    public void setSplashScreenCacheData(String splashScreenCacheData) {
        editor.putString(KEY_SPLASH_SCREEN_CACHE_DATA, splashScreenCacheData);
        editor.commit();
    }

    public String getPlaceId() {
        String returnVal = "";

        try {
            // Returns an empty string when no place info is stored, when the stored text is not a
            // JSON object, or when it lacks PlaceID. For stored text {"PlaceID":"17"} it returns
            // 17. The stored value is read twice, once for this check and once to parse it.
            if (!getUserPlaceInfoData().isEmpty()) {
                JSONObject customerData = new JSONObject(getUserPlaceInfoData());


                if (customerData.has(KEY_PLACE_ID)) {
                    returnVal = customerData.getString(KEY_PLACE_ID);
                }
            }
        } catch (JSONException e) {
            // A parse failure only prints the stack trace and falls through to the empty result.
            e.printStackTrace();
        }
        return returnVal;
    }

    public String getUserPlaceInfoData() {
        String returnVal = "";
        if (prefs != null) {
            returnVal = prefs.getString(KEY_USER_PLACE_INFO_DATA, returnVal);
        }
        return returnVal;
    }

    public void setLabelsMasterSaveTime(long labelsMasterSaveTime) {
        // The time is stored as a long, so it must be read back with getLong; getInt on this key
        // throws ClassCastException.
        editor.putLong(KEY_LABELS_MASTER_SAVE_TIME, labelsMasterSaveTime);
        editor.commit();
    }

    /**
     * Set the user details
     *
     * @param userJson
     */
    public void setUserDetails(String userJson) {
        editor.putString(KEY_USER_DETAILS, userJson);
        editor.commit();
    }


    /**
     * Store the access token for further reference
     *
     * @param accessToken
     */

    public void setAccessToken(String accessToken) {
        // Passing null removes the key, after which getAccessToken falls back to an empty string.
        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.commit();
    }

    public void setLoginJson(String loginJson) {
        editor.putString(KEY_LOGIN_JSON, loginJson);
        editor.commit();
    }

    public void setOrderJson(String orderJson) {
        editor.putString(KEY_ORDER_JSON, orderJson);
        editor.commit();
    }

    public void setUserCartsJson(String userCartsJson) {
        editor.putString(KEY_USER_CARTS_JSON, userCartsJson);
        editor.commit();
    }

    public void setCustomerCartJson(String customerCartJson) {
        editor.putString(KEY_CUSTOMER_CART_JSON, customerCartJson);
        editor.commit();
    }

    public void setSavedStoreJson(String savedStoreJson) {
        editor.putString(KEY_SAVED_STORE_JSON, savedStoreJson);
        editor.commit();
    }

    public void setForms(String forms) {
        editor.putString(KEY_FORMS, forms);
        editor.commit();
    }

    public void setFormsUpdatedAt(long formsUpdatedAt) {
        // This time is also stored as a long, so the same getLong rule applies when reading it.
        editor.putLong(KEY_FORMS_UPDATED_AT, formsUpdatedAt);
        editor.commit();
    }


}
