/*
 * Shows the text of Download/iappSl/2.txt, found under the app's external files folder, in an
 * editable field when the screen opens. The file is read line by line as UTF-8 before the field is
 * filled.
 */
package com.example.viewmouldtest;

import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ApiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);
        EditText editText = findViewById(R.id.apitext);
        File file;
        String text = "";
        try{
            file = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iappSl" + File.separator+"2.txt");
            FileInputStream finput = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(finput, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            // readLine strips line ends, so each line gets "\n" back; a last line with no line end
            // still gains one.
            while ((line = bufReader.readLine()) != null)
                text += line + "\n" ;
            bufReader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        editText.setText(text);
    }



}
