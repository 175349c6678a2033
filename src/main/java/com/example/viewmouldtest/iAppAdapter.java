/*
 * Binds each string in the list to one iappitem row, using it as the row's text and the same iapp
 * drawable as the icon.
 */
package com.example.viewmouldtest;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class iAppAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public iAppAdapter(List<String> list){
        super(R.layout.iappitem,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.textView24,item).setImageResource(R.id.imageView16, R.drawable.iapp);
    }
}
