/*
 * Adapts an array of drawable resource names into a vertical list of images. Each name is turned
 * into a resource id at bind time and loaded with Glide; names with no matching drawable leave
 * their row's image untouched. The array length sets the row count.
 */
package com.sellara.master.arkleague;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellara.master.R;
import com.bumptech.glide.Glide;

public class FixedPageAdapter extends RecyclerView.Adapter<FixedPageAdapter.FixedViewHolder> {

    private String[] arrPhoto;
    private Context mContext;

    public FixedPageAdapter(String[] arrPhoto) {
        this.arrPhoto = arrPhoto;
    }

    @Override
    public FixedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is captured here because RecyclerView always creates a holder before binding
        // one, so onBindViewHolder can rely on it.
        mContext = parent.getContext();
        return new FixedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_fixed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FixedViewHolder holder, int position) {
       // getIdentifier returns 0 when no drawable has that name, and getImage returns -1 on an
       // exception, so the check below skips both cases.
       int image = getImage(mContext, arrPhoto[position]);
       if (image > 0) {
           Glide.with(mContext).load(image).into(holder.imgPhoto);
       }
    }

    @Override
    public int getItemCount() {
        return arrPhoto.length;
    }

    private int getImage(Context mContext, String imageName) {
        try {
            // The name is the resource name without extension, for example "page_one" for
            // res/drawable/page_one.png.
            return mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    class FixedViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;

        public FixedViewHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.img_photo);
        }
    }

}
