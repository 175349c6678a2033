/*
 * Lists entry names saved in one private preference string joined by '+'. Each row can show a
 * confirmation dialog, share its stored package file, or import it by unzipping it into a public
 * folder. onCreate fills split and arr from the preference, wires the toolbar and search through
 * initViews, then builds the adapter over arr. In the share and import branches, getIndex maps the
 * tapped position to a saved index that picks Downloads/iyu/<index>.iApp. Searching swaps in a
 * filtered list built from split, and the back icon restores arr.
 */
package com.example.viewmouldtest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class LiebiaoActivity extends AppCompatActivity {
    /**
     * Unfiltered saved entries used for search and index lookup; null if nothing was saved.
     */
    String[] split;
    RecyclerView mrecyclerView;
    SearchView searchView;
    DemoAdapter adapter;
    /**
     * Full row list passed to the adapter and reused when search is closed.
     */
    ArrayList<String> arr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liebiao);
        arr=new ArrayList<>();
        SharedPreferences iely = getSharedPreferences("iyufile", MODE_PRIVATE);
        String iyu = iely.getString("iyu", "");
        // Skips parsing an empty preference, which would otherwise give a single blank row.
        if(!iyu.equals("")){
            // The '+' is regex-escaped; "x+y" yields ["x","y"].
            split=iyu.split("\\+");
            for(int i=0;i<split.length;i++) {
                arr.add(split[i]);
            }
        }
        initViews();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mrecyclerView.setLayoutManager(linearLayoutManager);
        // Same setup as the sibling list screen except for this drawable and the iyu preference
        // and folder.
        adapter=new DemoAdapter(arr,R.drawable.q1);
        adapter.setAnimationEnable(true);
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom);
        adapter.setUseEmpty(true);
        mrecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.kongbuju);
        // Registers the three child views whose taps reach the listener below.
        adapter.addChildClickViewIds(R.id.imageView9,R.id.imageView12,R.id.imageView13);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view,  int position) {
                // Stays 0 in the dialog branch; the file branches overwrite it through getIndex.
                int index=0;
                if(view.getId()==R.id.imageView9){
                    // This dialog shows the centerdialog layout with no per-row content, so no
                    // index is needed.
                    LDialog.Companion.init(getSupportFragmentManager())
                            .setLayoutRes(R.layout.centerdialog) //布局资源
                            .setHeightDp(400)
                            .setBackgroundDrawableRes(R.drawable.mdialog)
                            .setGravity(Gravity.BOTTOM) //位置
                            .setWidthScale(1)
                            .setVerticalMargin(0)
                            .setAnimStyle(R.style.LDialogBottomAnimation)
                            .setViewHandlerListener(new ViewHandlerListener() {
                                @Override
                                public void convertView(@NonNull ViewHolder holder, BaseLDialog<?> dialog) {
                                         ConstraintLayout cclose=holder.getView(R.id.tc1);
                                    ConstraintLayout cyes=holder.getView(R.id.qr1);
                                    cclose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    cyes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }).show();
                }else if(view.getId()==R.id.imageView13){
                    // Above Android 10 the file is shared rather than unpacked; on Q and below it
                    // is imported directly.
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                        index=getIndex(position);
                        File iyufile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iyu"+ File.separator + index + ".iApp");
                        fenxiang(LiebiaoActivity.this,"分享方式选择iApp打开即可",iyufile);
                    }else{
                        index=getIndex(position);
                        // The file is renamed to .zip so ZipUtils can read it, then renamed back
                        // after the unzip attempt.
                        FileUtils.rename(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "iyu"+ File.separator + index + ".iApp"),
                                index + ".zip");
                        File start = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iyu"+ File.separator + index + ".zip");
                        // For index 2 the target is ProjectApp/com.GN.daory2 under the public
                        // folder.
                        File end = new File(Environment.getExternalStoragePublicDirectory("iApp") + File.separator + "ProjectApp"+ File.separator + "com.GN.daory"+ index);
                        String ts;
                        try {
                            ZipUtils.unzipFile(start, end);
                            ts="导入成功";
                        } catch (IOException e) {
                            e.printStackTrace();
                            ts="导入失败";
                        }
                        // Runs after both success and failure, so the file keeps its .iApp name
                        // for later actions.
                        FileUtils.rename(start,index+".iApp");
                        // Reports ts; the two button handlers do nothing.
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
                    // Sharing works the same on every API level.
                    index=getIndex(position);
                    File iyufile=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "iyu"+ File.separator + index + ".iApp");
                    fenxiang(LiebiaoActivity.this,"分享",iyufile);
                }
            }
        });
    }
    /**
     * Returns the saved index of the row's text. With duplicate names the n-th row of a name maps
     * to its n-th saved entry. If there is no match it returns split.length. Rows exist only when
     * split was filled, so split is not null here.
     */
    public int getIndex(int position){
        int index=split.length;
        String name =adapter.getData().get(position);
        // skip is the number of earlier rows with the same text: rows ["a","a"] at position 1 give
        // skip 1, so the second saved "a" (index 1) is chosen.
        int skip=Collections.frequency(adapter.getData().subList(0,position),name);
        for(int j=0;j<split.length;j++){
            // skip-- is evaluated only after a name match, so non-matching entries do not use it
            // up.
            if(name.equals(split[j]) && skip-- == 0){
                index=j;
                break;
            }
        }
        return index;
    }
    /**
     * Wraps file in a content URI from the app's FileProvider and sends it with ACTION_SEND;
     * getUriForFile throws IllegalArgumentException if the file lies outside the provider's paths.
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiver read it.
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
     * Depends on setContentView having already inflated R.layout.liebiao.
     */
    private void initViews() {
        mrecyclerView=findViewById(R.id.recyclerview1);
        searchView=findViewById(R.id.searchView1);
        ImageButton backButton=findViewById(R.id.imageButton);
        ImageView searchButton=findViewById(R.id.imageButton2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the search bar open or closed.
                searchView.autoOpenOrClose();
            }
        });
        searchView.setOnSearchActionListener(new SearchView.OnSearchActionListener() {
            @Override
            public void onSearchAction(String query) {
                // A query that is blank after trimming matches all entries.
                query=query.trim();
                ArrayList<String> matches=new ArrayList<>();
                // split stays null when nothing was saved
                if(split!=null){
                    // Filtering always starts from split, so searches do not narrow one another.
                    for(int i=0;i<split.length;i++){
                        String b=split[i];
                         if(b.contains(query)){
                            matches.add(b);
                         }
                    }
                }
                // Shows only the matches; arr is left unchanged.
                adapter.setNewData(matches);
            }
        });
        searchView.setOnSearchBackIconClickListener(new SearchView.OnSearchBackIconClickListener() {
            @Override
            public void onClick(View v) {
                // Restores every saved entry and hides the search bar.
                adapter.replaceData(arr);
                searchView.close();
            }
        });
    }
}
