/*
 * Static helpers, each called by ApiTask for one kind of reply, that build a fresh Payload from
 * the reply and never let JSONException reach the caller. On a successful reply several of them
 * also write into the session held by the Manager singleton, so parsing has side effects that
 * later code reads. Every method ends in the same fallback after its catch block. As a result, a
 * key error anywhere inside the try yields success false with the invalid-response text.
 */
package com.jalratix.streetsupplychain.api.parser;

import com.jalratix.streetsupplychain.api.HttpHelper;
import com.jalratix.streetsupplychain.network.NetworkUtils;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.core.Manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a server JSON reply into a Payload. Most parsers read a boolean "Status" and a "Message".
 * A missing or mistyped key raises JSONException, which falls through to the text for
 * MANAGER_ERROR_INVALID_RESPONSE (1801) with success false.
 */
public class ResponseParser {

    /**
     * Succeeds only when the integer key "result" equals 200, and then value is the "data" object
     * rather than the whole reply. Example: result 404 gives message "Error!" and success false.
     * Result 200 with no "data" throws after success was set true, and the fallback below sets it
     * back to false.
     */
    public static Payload parseResultCode(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (json.getInt("result") != 200) {
                payload.message = "Error!";
                payload.success = false;
                return payload;
            } else {
                payload.message = "";
                payload.success = true;
                payload.value = json.getJSONObject("data");
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only through the catch, since both branches above return.
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    /**
     * Reads "Message" on both paths, so a reply with Status but no Message ends in the fallback;
     * on success the whole reply becomes the value.
     */
    public static Payload parseStatusMessage(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    public static Payload parseStatusStoreOrder(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                // The session write comes before "Message" is read, so a true Status with no
                // Message stores the reply yet still returns a failed Payload.
                Manager.getInstance().getSession().setOrderJson(json.toString());
                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    public static Payload parseStatusStoreUserCarts(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                // Same order as parseStatusStoreOrder: the reply is stored before "Message" is read.
                Manager.getInstance().getSession().setUserCartsJson(json.toString());
                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    /**
     * Stores a successful reply as the customer cart JSON, with the same ordering as the order
     * parser: session first, then "Message".
     */
    public static Payload parseStatusStoreCustomerCart(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                Manager.getInstance().getSession().setCustomerCartJson(json.toString());
                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    /**
     * On success the message field carries the "Forms" array as JSON text, not a human-readable
     * message, and value is left unset.
     */
    public static Payload parseForms(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                // If "Forms" is missing or not an array, the exception comes before any session
                // write, so the stored forms stay as they were.
                payload.message = json.getJSONArray("Forms").toString();
                payload.success = true;
                Manager.getInstance().getSession().setForms(payload.message);

                // Stamped in milliseconds right after the forms are saved, so the stored time goes
                // with the stored list.
                Manager.getInstance().getSession().setFormsUpdatedAt(System.currentTimeMillis());
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    /**
     * Never checks a status flag: any reply with a "Message" string counts as success, whatever
     * other keys it carries.
     */
    public static Payload parseMessageOnly(JSONObject json) {
        Payload payload = new Payload();
        try {
            payload.message = json.getString("Message");
            payload.success = true;
            payload.value = json;
            return payload;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    public static Payload parseOtpCode(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                // "OTPCode" is optional; without it the session's stored OTP is left untouched and
                // the call still succeeds.
                if(json.has("OTPCode"))
                    Manager.getInstance().getSession().setTempOtpFromApi(json.getString("OTPCode"));
                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    /**
     * Unlike the other parsers, Status here is a string compared case-insensitively with
     * "Success", and the text is under lowercase "message". Example: Status "SUCCESS" succeeds;
     * Status "Failed" fails and returns its message.
     */
    public static Payload parseSuccessString(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getString("Status").equalsIgnoreCase("Success")) {
                payload.message = json.getString("message");
                payload.success = false;
                return payload;
            } else {
                payload.message = json.getString("message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    public static Payload parseLoginSession(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                // The setters run one by one, so a missing key stops partway. For example, a reply
                // without "RoleName" has already saved the login JSON, token, token type and role
                // id, but login status is not set true and the Payload fails.
                Manager.getInstance().getSession().setLoginJson(json.toString());
                Manager.getInstance().getSession().setAccessToken(json.getString("access_token"));
                Manager.getInstance().getSession().setTokenType(json.getString("token_type"));
                Manager.getInstance().getSession().setRoleId(json.getString("RoleID"));
                Manager.getInstance().getSession().setRoleName(json.getString("RoleName"));
                // Set last, so it becomes true only after every other login field was read and
                // stored.
                Manager.getInstance().getSession().setLoginStatus(true);

                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

    /**
     * Stores a successful reply as the saved-store JSON before reading "Message", like the other
     * storing parsers.
     */
    public static Payload parseStatusStoreSavedStore(JSONObject json) {
        Payload payload = new Payload();
        try {
            if (!json.getBoolean("Status")) {
                payload.message = json.getString("Message");
                payload.success = false;
                return payload;
            } else {
                Manager.getInstance().getSession().setSavedStoreJson(json.toString());
                payload.message = json.getString("Message");
                payload.success = true;
                payload.value = json;
                return payload;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payload.message = NetworkUtils.getErrorMessage(HttpHelper.MANAGER_ERROR_INVALID_RESPONSE);
        payload.success = false;
        return payload;
    }

}
