/*
 * Shows a searchable vertical list of entry names read from one private preference string joined
 * by '+'. Each row can open a bottom preview dialog, share its stored package file, or import it
 * by unzipping it into public storage. onCreate parses the preference into split and arr, calls
 * initViews, then builds the adapter over arr. The search listeners only touch adapter when they
 * fire, so wiring them before the adapter exists works. Every row action first goes through
 * getIndex, which turns a visible position into the entry's saved index; that index names the
 * files under the app's external Downloads folder, and fenxiang hands a file to a share chooser.
 */
package com.example.viewmouldtest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import km.lmy.searchview.SearchView;

import top.limuyang2.customldialog.IOSMsgDialog;
import top.limuyang2.ldialog.LDialog;
import top.limuyang2.ldialog.base.BaseLDialog;
import top.limuyang2.ldialog.base.ViewHandlerListener;
import top.limuyang2.ldialog.base.ViewHolder;

public class Liebiao1Activity extends AppCompatActivity {
    /**
     * Saved entries in preference order, kept unfiltered for getIndex and search; null when the
     * preference was empty.
     */
    String[] split;
    RecyclerView mrecyclerView;
    SearchView searchView;
    DemoAdapter adapter;
    /**
     * Initial adapter data, and the full list restored when the search back icon is pressed.
     */
    ArrayList<String> arr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liebiao1);
        arr=new ArrayList<>();
        SharedPreferences iely = getSharedPreferences("iappfile", MODE_PRIVATE);
        String iapp = iely.getString("iapp", "");
        // Without this check an empty string would split into one blank entry and show one empty
        // row.
        if(!iapp.equals("")){
            // split takes a regex, so '+' is escaped; for example "a+b+a" gives ["a","b","a"] and
            // three rows.
            split=iapp.split("\\+");
            for(int i=0;i<split.length;i++) {
                arr.add(split[i]);
            }
        }
        initViews();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mrecyclerView.setLayoutManager(linearLayoutManager);
        adapter=new DemoAdapter(arr,R.drawable.q2);
        adapter.setAnimationEnable(true);
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom);
        // With this on, the kongbuju layout shows whenever the data is empty, such as when nothing
        // is saved or a search finds nothing.
        adapter.setUseEmpty(true);
        mrecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.kongbuju);
        // Only taps on these three child views reach onItemChildClick, which branches on the same
        // ids.
        adapter.addChildClickViewIds(R.id.imageView9,R.id.imageView12,R.id.imageView13);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Computed once for all three branches; it selects "<index>.jpg" for the preview
                // and "<index>.iApp" for sharing and importing.
                int index=getIndex(position);
                if(view.getId()==R.id.imageView9){
                    LDialog.Companion.init(getSupportFragmentManager())
                            .setLayoutRes(R.layout.uixianshi) //布局资源
                            .setHeightDp(400)
                            .setBackgroundDrawableRes(R.drawable.mdialog)
                            .setGravity(Gravity.BOTTOM) //位置
                            .setWidthScale(1)
                            .setVerticalMargin(0)
                            .setAnimStyle(R.style.LDialogBottomAnimation)
                            .setViewHandlerListener(new ViewHandlerListener() {
                                @Override
                                public void convertView(@NonNull ViewHolder holder, BaseLDialog<?> dialog) {
                                    ImageView imageView19 = holder.getView(R.id.imageView19);
                                    // decodeFile returns null when the image is missing or cannot
                                    // be decoded, and setImageBitmap(null) then leaves the view
                                    // empty.
                                    String imagePath=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"iappPic"+File.separator+index+".jpg").getAbsolutePath();
                                    Bitmap imgBitmap = BitmapFactory.decodeFile(imagePath);
                                    imageView19.setImageBitmap(imgBitmap);
                                    ConstraintLayout cclose=holder.getView(R.id.tc1);
                                    ConstraintLayout cyes=holder.getView(R.id.qr1);
                                    cclose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Both dialog buttons only dismiss it.
                                    cyes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).show();
                }else if(view.getId()==R.id.imageView13){
                    // Above Android 10 the row's file is shared, the same as the share button; on
                    // Q and below it is unpacked into public storage.
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                        File iappfile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iapp"+ File.separator + index + ".iApp");
                        fenxiang(Liebiao1Activity.this,"分享方式选择iApp打开即可",iappfile);
                    }else{
                        // The .iApp file is renamed to .zip in place before unzipping and renamed
                        // back afterwards.
                        FileUtils.rename(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "iapp"+ File.separator + index + ".iApp"),
                                index + ".zip");
                        File start = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iapp"+ File.separator + index + ".zip");
                        // The target folder name ends in the index, so index 3 unpacks into
                        // ProjectApp/com.UI.daory3.
                        File end = new File(Environment.getExternalStoragePublicDirectory("iApp") + File.separator + "ProjectApp"+ File.separator + "com.UI.daory"+ index);
                        String ts;
                        try {
                            ZipUtils.unzipFile(start, end);
                            ts="导入成功";
                        } catch (IOException e) {
                            e.printStackTrace();
                            ts="导入失败";
                        }
                        // Runs whether or not the unzip failed, so later share and import calls
                        // still find the .iApp name.
                        FileUtils.rename(start,index+".iApp");
                        // Shows ts as the result; both button handlers have empty bodies.
                        IOSMsgDialog.Companion.init(getSupportFragmentManager())
                                .setTitle("导入结果") //标题
                                .setMessage(ts) //内容
                                .setNegativeButton("取消", new View.OnClickListener() { //取消按钮
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .setPositiveButton("确认", new View.OnClickListener() { //确认按钮
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }).show();
                    }
                }else if(view.getId()==R.id.imageView12){
                    // Offered on every API level, unlike the version check on the import button.
                    File iappfile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iapp"+ File.separator + index + ".iApp");
                    fenxiang(Liebiao1Activity.this,"分享",iappfile);
                }
            }
        });
    }
    /**
     * Returns the saved index of the row's text. With duplicate names the n-th row of a name maps
     * to its n-th saved entry. If there is no match it returns split.length. split cannot be null
     * here, because every row that can be clicked came from split.
     */
    public int getIndex(int position){
        int index=split.length;
        String name =adapter.getData().get(position);
        // skip counts earlier rows with the same text: rows ["a","b","a"] at position 2 give skip
        // 1, so the loop passes split[0] and returns 2.
        int skip=Collections.frequency(adapter.getData().subList(0,position),name);
        for(int j=0;j<split.length;j++){
            // Because of short-circuiting, skip is decremented only on entries whose text matches.
            if(name.equals(split[j]) && skip-- == 0){
                index=j;
                break;
            }
        }
        return index;
    }
    /**
     * Sends the file through an ACTION_SEND chooser using the app's FileProvider authority;
     * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
     * paths. The read-grant flag lets the chosen app open the content URI.
     */
    public void fenxiang(Context context,String title, File file) {
        Uri uri = FileProvider.getUriForFile(context, "com.example.viewmouldtest.fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "说明" );
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/zip");
        startActivity(Intent.createChooser(intent,null));
    }

    /**
     * Must run after setContentView so findViewById finds these views, and before onCreate gives
     * mrecyclerView its layout manager.
     */
    private void initViews() {
        mrecyclerView=findViewById(R.id.recyclerviewiapp1);
        searchView=findViewById(R.id.searchViewiapp1);
        ImageButton backButton=findViewById(R.id.imageButtoniapp);
        ImageView searchButton=findViewById(R.id.imageButtoniapp2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.autoOpenOrClose();
            }
        });
        searchView.setOnSearchActionListener(new SearchView.OnSearchActionListener() {
            @Override
            public void onSearchAction(String query) {
                // Trimming makes a blank query match every entry, because contains("") is always
                // true.
                query=query.trim();
                ArrayList<String> matches=new ArrayList<>();
                // split stays null when nothing was saved
                if(split!=null){
                    // Matches come from split, not from the current rows, so each search starts
                    // again from all saved entries.
                    for(int i=0;i<split.length;i++){
                        String b=split[i];
                         if(b.contains(query)){
                            matches.add(b);
                         }
                    }
                }
                // Replaces the shown list with the matches, while arr stays as it was for
                // restoring.
                adapter.setNewData(matches);
            }
        });
        searchView.setOnSearchBackIconClickListener(new SearchView.OnSearchBackIconClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the full list back and closes the search bar.
                adapter.replaceData(arr);
                searchView.close();
            }
        });
    }
}
