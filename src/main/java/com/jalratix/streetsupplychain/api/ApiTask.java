/*
 * Runs one JSON HTTP request off the main thread and hands the parsed result to a callback on the
 * main thread. The constructor fixes the request code, endpoint and dialog settings. onPreExecute
 * shows the optional progress dialog. doInBackground then checks connectivity, picks the HTTP verb
 * and ResponseParser method from the request code, and fills a Payload. Finally onPostExecute
 * dismisses the dialog and passes that Payload to the listener. The Payload field is shared across
 * these steps: the constructor creates it, the background step replaces or fills it, and the
 * callback receives it.
 */
package com.jalratix.streetsupplychain.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.network.NetworkUtils;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.api.parser.ResponseParser;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;

import org.json.JSONObject;

/**
 * As an AsyncTask, each instance can be executed only once, and the request body arrives as the
 * first JSONObject argument to execute.
 */
public class ApiTask extends AsyncTask<JSONObject, Void, Payload> {

    private HttpHelper httpHelper;
    private Context context;
    private ApiResponseCallback listener;
    /**
     * Exists only when showProgress was true at construction, which is why onPostExecute checks it
     * for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in the constructor so the failure branches below have an object to write into; a
     * successful parse replaces it with the parser's own Payload.
     */
    private Payload response;
    /**
     * This default and the one for cancelable are always overwritten by the constructor.
     */
    private String message = "";
    private boolean showProgress;
    /**
     * Selects both the HTTP method and the parser in doInBackground; a value that matches no
     * branch returns the constructor's Payload untouched.
     */
    private int requestCode;
    private String endpoint;
    private boolean cancelable = true;

    public ApiTask(Context context, int requestCode, String endpoint, boolean showProgress, boolean cancelable,
                   String message, ApiResponseCallback listener) {
        this.context = context;
        this.requestCode = requestCode;
        this.httpHelper = new HttpHelper(this.context);
        this.listener = listener;
        this.showProgress = showProgress;
        if (this.showProgress) {
            // The dialog is built here with the same context rather than in onPreExecute; it stays
            // null when no progress is wanted.
            progressDialog = new ProgressDialog(this.context);
        }
        this.endpoint = endpoint;

        this.cancelable = cancelable;
        this.message = message;
        response = new Payload();
    }

    @Override
    protected Payload doInBackground(JSONObject... params) {
        // When offline, no request is made and only message and success are set; code keeps
        // whatever the constructor's Payload held.
        if (httpHelper.isNetworkAvailable()) {

            // The request code selects the HTTP call and the parser for its response.
            if(requestCode == 4004) {
                // Codes that post or put read params[0], so execute must be given at least one
                // JSONObject for them; the GET and DELETE codes ignore params.
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseForms(responseJson);
                } else {
                    // A null reply means HttpHelper recorded a failure; its error code is turned
                    // into user text and also kept in code. Every branch below repeats this same
                    // fallback.
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4001) {
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusMessage(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 40100) {
                JSONObject responseJson = httpHelper.putJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusMessage(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 1121) {
                // DELETE sends no body, only the endpoint.
                JSONObject responseJson = httpHelper.delete(endpoint);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusMessage(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4019) {
                JSONObject responseJson = httpHelper.get(endpoint);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusMessage(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4002) {
                JSONObject responseJson = httpHelper.get(endpoint);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusStoreSavedStore(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4003) {
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusStoreUserCarts(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4011) {
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusStoreOrder(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4005) {
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseMessageOnly(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4006 || requestCode == 4009) {
                // Two request codes share the same post call and OTP parser.
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseOtpCode(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4012) {
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseLoginSession(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4007) {
                // Handled exactly like the branch above, posting and then using the same login
                // parser.
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseLoginSession(responseJson);
                }else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4013) {
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseStatusStoreCustomerCart(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4015) {
                // The only branch whose parser reads an integer "result" rather than a "Status"
                // flag.
                JSONObject responseJson = httpHelper.get(endpoint);
                if (responseJson != null) {
                    response = ResponseParser.parseResultCode(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            } else if(requestCode == 4018) {
                // Its parser expects a string Status and a lowercase "message" key.
                JSONObject responseJson = httpHelper.postJson(endpoint, params[0]);
                if (responseJson != null) {
                    response = ResponseParser.parseSuccessString(responseJson);
                } else {
                    response.message = NetworkUtils.getErrorMessage(httpHelper.getErrorCode());
                    response.code = httpHelper.getErrorCode();
                    response.success = false;
                }
            }
        }
        else {
            // The no-connection text comes from app resources through the stored context.
            response.message = context.getString(R.string.no_nw_connection);
            response.success = false;
        }
        return response;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the dialog is visible for the whole
        // request; cancelable decides whether the back key can dismiss it.
        if (showProgress) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Payload results) {
        super.onPostExecute(results);

        // Any exception from dismissing the dialog or from the listener is printed and swallowed,
        // so the caller of execute sees no error.
        try {
            // The null check covers tasks built without a dialog; isShowing avoids dismissing one
            // the user already cancelled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Passes the field, which is the same object doInBackground returned as results.
            listener.onResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
