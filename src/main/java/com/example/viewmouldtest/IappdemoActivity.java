/*
 * Lists the folders under the public iApp/ProjectApp directory in a vertical RecyclerView. For
 * each folder it builds a "|"-joined string of icon path, folder name and, when one is found, the
 * title from its AndroidManifest.xml. The list is then handed to iAppAdapter, so a maintainer
 * changing the field order must also change how the adapter splits each entry.
 */
package com.example.viewmouldtest;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IappdemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iappdemo);
        List<String> projects = new ArrayList<>();
        File projectDir = new File(Environment.getExternalStoragePublicDirectory("iApp") + File.separator + "ProjectApp");
        File[] files = projectDir.listFiles();
        // A missing or unreadable folder lists nothing.
        if (files == null) files = new File[0];
        // Each entry is "iconPath|folderName|title". The title is added only when the folder holds
        // AndroidManifest.xml with a <title> in it.
        for (int i = 0;i < files.length; i++){
            String appinfo_str = "";
            appinfo_str = appinfo_str + files[i].getAbsolutePath()+File.separator+"icon.png" + "|";
            appinfo_str = appinfo_str + files[i].getName();
            // Icon path and name are built before this check, but a plain file is skipped before
            // its entry is added.
            File[] fl = files[i].listFiles();
            // A plain file is no project folder.
            if (fl == null) continue;
            for (File f:fl){
                if (f.getName().equals("AndroidManifest.xml")){
                    FileInputStream fin = null;
                    String line = null;
                    try {
                        // The manifest is read whole: available() sizes the buffer, one read fills
                        // it, and the bytes decode with the platform's default charset.
                        fin = new FileInputStream(f);
                        int length = fin.available(); //文件长度
                        byte[] bytes = new byte[length];
                        fin.read(bytes); //将文件内容读入内存
                        line = new String(bytes); //将字节数组内容转换为String
                        fin.close(); //关闭资源对象
                    } catch (IOException e) {
                        // If opening or reading throws before line is set, line stays null and no
                        // title is added.
                        e.printStackTrace();
                    }
                    if (line != null && line.contains("<title>") && line.contains("</title>")) {
                        // The offset 7 skips the seven characters of "<title>"; for
                        // "<title>Demo</title>" the text between the first "<title>" and the first
                        // "</title>" is "Demo".
                        String app_title = line.substring(line.indexOf("<title>")+7, line.indexOf("</title>"));
                        appinfo_str = appinfo_str + "|" + app_title;
                    }
                    // Only one manifest is needed, so the scan of this folder stops here.
                    break;
                }
            }
            // A folder with no manifest or no title still gets an entry, but with two fields
            // instead of three.
            projects.add(appinfo_str);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerview1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        iAppAdapter adapter = new iAppAdapter(projects);
        //设置adapter
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }
}
