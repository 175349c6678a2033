/*
 * Opens a screen whose web view loads the bundled asset page web/1.html with zoom on, then shows a
 * long toast telling the user to zoom in if the page is hard to read.
 */
package com.example.viewmouldtest;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import top.limuyang2.ldialog.base.BaseLDialog;

public class ColorActivity extends AppCompatActivity {

    BaseLDialog<?> dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        WebView wv = findViewById(R.id.web);
        WebSettings setting = wv.getSettings();
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        // Pinch zoom still works while the on-screen zoom buttons stay hidden.
        setting.setDisplayZoomControls(false);
        setting.setUseWideViewPort(true);
        wv.loadUrl("file:///android_asset/"+"web"+"/1.html");
        Toast.makeText(this, "看不清可以缩放查看", Toast.LENGTH_LONG).show();
    }
}
