/*
 * Binds a list of strings to rows of the liebiaoitem layout, each row showing its string beside
 * one image resource shared by all rows.
 */
package com.example.viewmouldtest;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class DemoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    int imageId;
    public DemoAdapter(List<String> data,int id) {
        super(R.layout.liebiaoitem, data);this.imageId=id;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.textView17,item)
                .setImageResource(R.id.imageView11,imageId);
    }
}
