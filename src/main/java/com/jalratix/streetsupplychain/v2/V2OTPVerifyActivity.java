/*
 * Collects the one-time code the user received and sends it, with the phone number, to the verify
 * endpoint through ApiTask. The number and country code arrive as intent extras and are shown as
 * "+code number". The reply comes back in the callback: success finishes with RESULT_OK and the
 * reply's VerificationId, while failure shows the Payload message and keeps the screen open for
 * another try.
 */
package com.jalratix.streetsupplychain.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.network.Payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the code sent to the number in MOBILE and COUNTRY_CODE and verifies it. On success the
 * session is logged in and the caller gets RESULT_OK with the reply's VerificationId.
 */
public class V2OTPVerifyActivity extends AppCompatActivity {

    private String mobileNumber = "";
    private String countryCode = "";
    private EditText otpInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_otp_verify);
        // If an extra is missing, the field becomes null. The header then shows "null",
        // PhoneNumber is left out of the request, and CountryCode is sent as "+null".
        mobileNumber = getIntent().getStringExtra("MOBILE");
        countryCode = getIntent().getStringExtra("COUNTRY_CODE");

        ((TextView) findViewById(R.id.mobile_number_tv)).setText(String.format("+%s %s", countryCode, mobileNumber));
        otpInput = findViewById(R.id.otp_etv);
        findViewById(R.id.back_icon_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.verify_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
    }

    private void verifyOtp() {
        String otp = otpInput.getText().toString().trim();
        // Only emptiness after trimming is checked; length and digits are left to the server.
        if (otp.isEmpty()) {
            Toast.makeText(this, "Please enter the OTP!", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("PhoneNumber", mobileNumber);
            // The country code is held without the plus sign and gains it only here, so 965 is
            // sent as "+965".
            object.put("CountryCode", "+" + countryCode);
            object.put("OTP", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress text is the shared email when one is set, and the generic wait string
        // otherwise.
        new ApiTask(this, 4012, "https://service.example/app/api/user/verifyotp", true, false,
                Manager.getInstance().email.isEmpty() ? getString(R.string.please_wait) : Manager.getInstance().email,
                new ApiResponseCallback() {
                    @Override
                    public void onResponse(Payload response) {
                        if (response.success) {
                            // On success the value is cast to JSONObject. optString gives an empty
                            // VerificationId when the key is absent, instead of failing.
                            JSONObject reply = (JSONObject) response.value;
                            setResult(RESULT_OK, new Intent().putExtra("VerificationId", reply.optString("VerificationId")));
                            finish();
                        } else {
                            Toast.makeText(V2OTPVerifyActivity.this, response.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute(object);
    }
}
