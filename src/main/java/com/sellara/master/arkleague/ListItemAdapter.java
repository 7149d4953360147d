/*
 * Adapts a list of sub-items into rows showing each item's name in the current app language. Each
 * row's click sends its sub-item to FixedPageActivity under the "LIST_ITEM" key, which that
 * activity checks first. The list size sets the row count.
 */
package com.sellara.master.arkleague;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellara.master.R;
import com.sellara.master.arkleague.model.SubItemEntity;
import com.sellara.master.modules.AppLanguage.AppLanguage;

import java.util.List;

public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.FixedViewHolder> {

    private List<SubItemEntity> arrSubItem;
    private Context mContext;

    public ListItemAdapter(List<SubItemEntity> arrSubItem) {
        this.arrSubItem = arrSubItem;
    }

    @Override
    public FixedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for bind and click handling; a holder is always created before it is bound or
        // clicked.
        mContext = parent.getContext();
        return new FixedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_fixed, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FixedViewHolder holder, int position) {
        SubItemEntity entity = arrSubItem.get(position);
        // The language is checked on every bind, so rows rebound after a language change show the
        // new text.
        holder.tvItemName.setText(AppLanguage.isJapanese(mContext) ? entity.getItemName().getJp() : entity.getItemName().getEn());
    }

    @Override
    public int getItemCount() {
        return arrSubItem.size();
    }

    class FixedViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemName;

        public FixedViewHolder(View itemView) {
            super(itemView);
            tvItemName = itemView.findViewById(R.id.tv_item_name);

            // One listener is set per holder when it is created; it reads getAdapterPosition at
            // click time, so it still finds the right item after the holder is reused for another
            // row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FixedPageActivity.class);
                    // The sub-item is passed as a serializable extra, which FixedPageActivity
                    // reads back with getSerializableExtra.
                    intent.putExtra("LIST_ITEM", arrSubItem.get(getAdapterPosition()));
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
