package com.example.viewmouldtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class GaoliangActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaoliang);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        // Selects which '#'-separated section of 1.txt is shown. It is 0 when the extra is absent.
        int index = intent.getIntExtra("index",0);
        File file;
        String text = "";
        try{
            // Reads Download/iappSl/1.txt under the app's external files folder. If reading fails,
            // text stays partial or empty.
            file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iappSl" + File.separator+"1.txt");
            FileInputStream finput = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(finput, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                text += line + "\n" ;
            bufReader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The pattern matches a literal '#'. split drops trailing empty sections, so index must be
        // below the count that remain. An empty text still gives one empty section at index 0.
        String[] sections = text.split("\\#");
        EditText editText = findViewById(R.id.highigeditor);
        editText.setText(sections[index]);
        TextView textView = findViewById(R.id.textView25);
        textView.setText(name);
        ImageButton imageButton = findViewById(R.id.imageButton3);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes this screen.
                finish();
            }
        });
    }

}
