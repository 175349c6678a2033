/*
 * Launcher screen that wires seven buttons to the screens they start, plus a static connectivity
 * check used elsewhere. onCreate must set the layout before open() looks the buttons up by id.
 * Each click builds an explicit Intent from this activity to the chosen class.
 */
package com.example.viewmouldtest;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each screen that no other screen opens.
 */
public class Main1Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        open(R.id.iyu, LiebiaoActivity.class);
        open(R.id.iapp, Liebiao1Activity.class);
        open(R.id.icon, iconActivity.class);
        open(R.id.api, ApiActivity.class);
        open(R.id.color, ColorActivity.class);
        open(R.id.iappdemo, IappdemoActivity.class);
        open(R.id.shezhi, SheZhiActivity.class);
    }

    /**
     * Needs setContentView to have run, because findViewById gives null for an id not in the
     * current layout, and setting the listener on that null would throw.
     */
    private void open(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main1Activity.this, screen));
            }
        });
    }

    /**
     * Whether the device has a network that is connected now. The update check in SheZhiActivity
     * asks this before it downloads.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so the null check turns that
        // case into false instead of a NullPointerException.
        return info != null && info.isConnected();
    }
}
