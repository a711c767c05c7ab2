/*
 * Runs the mobile-number login step. The expected number length follows the country code: "91"
 * needs 10 digits and any other code 8. Once that many digits are typed, or login is tapped,
 * verifyNumber posts the number to the server. When the server confirms the user exists, the
 * token, role and user details go into the Manager session and the OTP screen opens under request
 * 2001. An OK result from that screen marks the session as logged in and moves on to the
 * dashboard. The numberVerified flag, shared by the text watcher, the click handler and the server
 * callback, decides whether to ask the server again or go straight to OTP.
 */
package com.jalratix.streetsupplychain.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.streetsupplychain.InternetIssueActivity;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.ApiResponseCallback;
import com.jalratix.streetsupplychain.callbacks.BooleanCallback;
import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.helpers.BitmapHelper;
import com.jalratix.streetsupplychain.helpers.CrashHandler;
import com.jalratix.streetsupplychain.helpers.KeyboardUtils;
import com.jalratix.streetsupplychain.api.ApiTask;
import com.jalratix.streetsupplychain.network.NetworkUtils;
import com.jalratix.streetsupplychain.network.Payload;
import com.jalratix.streetsupplychain.utils.view.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class V2LoginActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * Its text is mirrored into mobileNumber by MobileNumberWatcher on every edit, trimmed.
   */
  private EditText mobileNumberInput;
  private String mobileNumber = "";
  /**
   * Nothing shown changes this, so the default "965" takes the 8-digit branch of
   * updateLengthFilter.
   */
  private String countryCode = "965";
  private int requiredNumberLength = 8;
  /**
   * Set only when the server reports the user exists, and cleared by any edit that doesn't itself
   * start a new verification.
   */
  private boolean numberVerified = false;
  private String verifiedCountryCode;
  private String verifiedMobile;
  private TextView countryCodeView;
  private String lengthErrorMessage = "";
  private ImageView backgroundImage;
  /**
   * Filled only from a successful 2001 result, so a 2006 result forwards an empty string unless
   * OTP completed earlier.
   */
  private String verificationId = "";
  private String password;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The data Intent is read without a null check, so an OK result from OTP must carry extras.
    if(requestCode == 2001 && resultCode == RESULT_OK) {
      verificationId = data.getStringExtra("VerificationId");
      Manager.getInstance().getSession().setLoginStatus(true);
      startActivity(new Intent(this, LandingDashboardActivity.class));
      finish();
    }else if(requestCode == 2006 && resultCode == RESULT_OK) {
      Intent intentStarted = new Intent();
      intentStarted.putExtra("VerificationId", verificationId);
      intentStarted.putExtra("MOBILE", mobileNumber);
      intentStarted.putExtra("COUNTRY_CODE", countryCode);
      // Passes the number, country code and any verification id back to the caller with result
      // code 201.
      setResult(201, intentStarted);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_icon_img:
        finish();
        break;
      case R.id.login_tv:
          // The length check comes first, so a short number only shows lengthErrorMessage and
          // never reaches the server.
          if (requiredNumberLength == mobileNumber.length()) {
            // A number the server has not confirmed is asked about again instead of going on.
            if (numberVerified) {
              openOtpVerification();
            } else {
              verifyNumber(mobileNumber);
            }
          } else {
            Toast.makeText(this, lengthErrorMessage, Toast.LENGTH_SHORT).show();
          }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v2_activity_login);
    // Applies to every thread in the process, not just this screen.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    backgroundImage = findViewById(R.id.common_bg_imv);
    // Asks for the background at a quarter of the screen size, e.g. a 1080x1920 screen gives a
    // 270x480 target.
    backgroundImage.setImageBitmap(
      BitmapHelper.decodeSampledBitmap(
        getResources(),
        R.drawable.login_bg,
        (KeyboardUtils.getScreenWidth(V2LoginActivity.this))/4,
        (KeyboardUtils.getScreenHeight(V2LoginActivity.this))/4
      )
    );
    countryCodeView = findViewById(R.id.country_code_tv);
    countryCodeView.setText(String.format("+%s", countryCode));
    mobileNumberInput = findViewById(R.id.mobile_number_etv);
    mobileNumberInput.addTextChangedListener(new MobileNumberWatcher(mobileNumberInput));
    // Must run after mobileNumberInput is assigned, because it sets filters on that view.
    updateLengthFilter();

    if (!NetworkUtils.isNetworkAvailable(this)) {
      Intent intent = new Intent(this, InternetIssueActivity.class);
      // The login screen stays underneath and is not finished.
      startActivity(intent);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void logNumberState() {
    Log.v("TAG", "passwordEnableUtils mIsVerifiedNumberOnce : " + numberVerified);
  }

  private class MobileNumberWatcher implements TextWatcher {

    EditText etv;
    MobileNumberWatcher(EditText editText) {
      etv = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      logNumberState();
      String entered = s.toString().trim();

      switch (etv.getId()) {
        case R.id.mobile_number_etv:
          mobileNumber = entered;
          Log.v("TAG", "afterTextChanged mIsVerifiedNumberOnce : " + numberVerified);
          Log.v("TAG", "afterTextChanged mNumberLengthShouldBe : " + requiredNumberLength);
          Log.v("TAG", "afterTextChanged mNumberEntered.length() : " + mobileNumber.length());
          // Verify automatically once the full number has been typed
          if (!numberVerified && requiredNumberLength == mobileNumber.length()) {
            verifyNumber(mobileNumber);
          } else {
            numberVerified = false;
          }
          break;
        case R.id.password_etv:
          password = entered;
          break;
      }
    }
  }

  /**
   * The LengthFilter caps typing at the required length, so mobileNumber never exceeds
   * requiredNumberLength, and the error text is rebuilt to match.
   */
  private void updateLengthFilter() {
    if (countryCode.equals("91")) {
      mobileNumberInput.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(10)
      });
      requiredNumberLength = 10;
    } else {
      mobileNumberInput.setFilters(new InputFilter[] {
        new InputFilter.LengthFilter(8)
      });
      requiredNumberLength = 8;
    }
    lengthErrorMessage = "Mobile number must be " + requiredNumberLength + " digits";
  }

  private void openOtpVerification() {
    Intent intent = new Intent(this, V2OTPVerifyActivity.class)
      .putExtra("MOBILE", mobileNumber)
      .putExtra("COUNTRY_CODE", countryCode);
    // Request code 2001 is the one onActivityResult treats as a finished OTP login.
    startActivityForResult(intent, 2001);
  }

  private void verifyNumber(String mNumber) {
    KeyboardUtils.hideKeyboard(this);
    JSONObject object = new JSONObject();
    try {
      object.put("PhoneNumber", mNumber);
      object.put("CountryCode", "+"+countryCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Request 4005 posts the JSON body. The progress text is the Manager email when one is set,
    // otherwise the please-wait string.
    new ApiTask(this, 4005, "https://service.example/app/api/user/verifynumber",
      true, false, Manager.getInstance().email.isEmpty()
      ? getString(R.string.please_wait)
      :Manager.getInstance().email,new ApiResponseCallback() {

      @Override
      public void onResponse(Payload response) {
        if(response.success) {
          Log.v("TAG", "isSuccess");
          try {
            JSONObject object = (JSONObject)response.value;
            // Session values are stored before OTP opens, so the session holds this user's token
            // even if OTP is never completed.
            if (object.getJSONObject("Data").getBoolean("IsUserExist")) {
              verifiedCountryCode = countryCode;
              verifiedMobile = mobileNumber;
              numberVerified = true;
              Manager.getInstance().getSession().setAccessToken(object.getJSONObject("Data").getString("Token"));
              Manager.getInstance().getSession().setRoleId(object.getJSONObject("Data").getString("RoleID"));
              Manager.getInstance().getSession().setUserDetails(object.getJSONObject("Data").toString());
              openOtpVerification();
            }else {
              new MessageDialog(V2LoginActivity.this,"Oooops!", response.message,
                getString(R.string.ok),"", new BooleanCallback() {
                  @Override
                  public void onResult(boolean isPositive) {
                    if (isPositive) {
                      // Clearing the input fires the watcher with an empty number, which resets
                      // numberVerified.
                      mobileNumberInput.setText("");
                    }
                  }
                }
              ).show();
            }
          } catch (JSONException e) {
            // A response missing Data or one of its fields stops here without any message to the
            // user.
            e.printStackTrace();
          }
        } else {
          numberVerified = false;
          Toast.makeText(V2LoginActivity.this, response.message, Toast.LENGTH_SHORT).show();
        }
      }
    }).execute(object);
  }

}
