/*
 * Lists the names saved in the preferences as a single '+'-joined string, and opens
 * GaoliangActivity with a tapped name and its index in the saved order. The floating button opens
 * a search view that filters the names by substring into a new list, and its back icon restores
 * the full list. Because the shown rows can be a filtered subset, getIndex maps a row back to its
 * saved position.
 */
package com.example.viewmouldtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;

import km.lmy.searchview.SearchView;

public class iconActivity extends AppCompatActivity {
    /**
     * Names in saved order. This stays null when nothing is saved; search checks for that, and
     * getIndex is reached only from a shown row, which exists only when names were saved.
     */
    String[] split;
    iAppAdapter adapter;
    SearchView searchView1;
    /**
     * Full unfiltered list given to the adapter, and given back to it to reset the rows after a
     * search.
     */
    ArrayList arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon);
        //图标列表
        arr = new ArrayList();
        SharedPreferences iappfile = getSharedPreferences("iappfile", Context.MODE_PRIVATE);
        String iappsl = iappfile.getString("iappsl","");

        // An empty saved string leaves the list empty and split null, so the empty layout is
        // shown. split takes a regex, hence the escaped plus; for example, "a+b+c" gives three
        // rows.
        if (!iappsl.equals("")){
            split = iappsl.split("\\+");
            for (int i = 0;i < split.length; i++){
                arr.add(split[i]);
            }
        }
        //查找列表控件
        RecyclerView liebiao = findViewById(R.id.liebiao1);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);//布局设置为竖向布局
        liebiao.setLayoutManager(linearLayoutManager);

        adapter = new iAppAdapter(arr);
        //打开动画
        adapter.setAnimationEnable(true);
        //打开动画
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInBottom);
        //打开空样式
        adapter.setUseEmpty(true);
        liebiao.setAdapter(adapter);
        adapter.setEmptyView(R.layout.kongbuju);

        //列表点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position counts rows in the currently shown data, which may be filtered, so it
                // is mapped back to the saved order before being passed on.
                int i = getIndex(position);
                String name = (String) adapter.getData().get(position);
                Intent intent = new Intent(iconActivity.this,GaoliangActivity.class);
                intent.putExtra("index",i);
                intent.putExtra("name",name);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,0);
            }
        });
        initViews();
    }
    //搜索
    @SuppressLint("ResourceType")
    private void initViews() {
        // 查找控件
        searchView1 = findViewById(R.id.searchView1);
        FloatingActionButton fab = findViewById(R.id.floatingActionButton);

        // 设置点击监听 - 执行打开
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView1.open();
            }
        });

        // 设置搜索监听 - 回退按钮被点击
        searchView1.setOnSearchBackIconClickListener(new SearchView.OnSearchBackIconClickListener() {
            @Override
            public void onClick(View view) {
                searchView1.close();
                //复位
                adapter.replaceData(arr);
            }
        });

        // 设置搜索监听 - 输入框值变动时回调，和 TextWatcher.onTextChanged 一样
        searchView1.setOnInputTextChangeListener(new SearchView.OnInputTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence charSequence) {

                // The text is trimmed and matched with contains, so an empty or blank query
                // matches every saved name; results keep the saved order.
                String text = charSequence.toString().trim();
                //搜索
                ArrayList<String> strings = new ArrayList<>();
                if (split != null) {
                    for (String ss : split) {
                        if (ss.contains(text)) {
                            strings.add(ss);
                        }
                    }
                }
                //更换数据
                adapter.setNewData(strings);
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    //找不到时返回 split.length
    public int getIndex(int position){
        String name = adapter.getData().get(position);
        int index = split.length;
        // With duplicate names, the n-th row of a name maps to its n-th saved entry.
        int skip = Collections.frequency(adapter.getData().subList(0, position), name);
        // Example: with saved a+b+a and the search showing [a, a], position 1 gives skip 1, so the
        // first a at index 0 is passed over and 2 is returned. Because && short-circuits, skip is
        // decremented only on a name match.
        for (int i = 0; i < split.length; i++) {
            if (name.equals(split[i]) && skip-- == 0) {
                index = i;
                break;
            }
        }
        return index;
    }
}
