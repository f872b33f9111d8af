// Stand-in for BRVAH 2.x BaseViewHolder: a plain RecyclerView holder, open for subclassing.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }
}
