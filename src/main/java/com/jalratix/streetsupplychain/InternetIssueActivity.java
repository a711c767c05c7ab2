/*
 * Keeps the user on a no-connection screen until a retry finds the network. Each tap on retry asks
 * NetworkUtils for the connection state: a positive answer finishes this activity and reveals the
 * screen beneath it, and a negative one leaves it open and shows a short toast.
 */
package com.jalratix.streetsupplychain;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalratix.streetsupplychain.network.NetworkUtils;

/**
 * Shown over a screen that started without a connection. Retry closes it once the network is back.
 */
public class InternetIssueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_issue);
        findViewById(R.id.retry_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(InternetIssueActivity.this)) {
                    finish();
                } else {
                    Toast.makeText(InternetIssueActivity.this, R.string.no_nw_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
