/*
 * Each item is one list of FrameImageDTO, shown in a square PhotoFrameImageView of 80 dp.
 * checkedPosition records the single checked item. A click moves the check, redraws the old and
 * new items, and reports the new position to the RecycleImgListener.
 */
package com.sellara.master.photoframe;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.sellara.master.photoframe.model.FrameImageDTO;

import java.util.ArrayList;

/**
 * The row of frames to choose from; the chosen one is checked.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public interface RecycleImgListener {
        void RecycleClick(int position);
    }

    private ArrayList<ArrayList<FrameImageDTO>> frameImages;
    private RecycleImgListener listener;
    /**
     * Starts at 0, so the first frame shows as checked before any click; with an empty list no
     * item is checked.
     */
    private int checkedPosition = 0;

    public FrameAdapter(ArrayList<ArrayList<FrameImageDTO>> frameImages) {
        this.frameImages = frameImages;
    }

    public void setOnMenuListener(RecycleImgListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PhotoFrameImageView view = new PhotoFrameImageView(parent.getContext(), null);
        // Converts 80 dp to pixels: at 480 dpi, 480 * 80 / 160 gives 240; integer division drops
        // any fraction.
        int size = parent.getResources().getDisplayMetrics().densityDpi * 80 / DisplayMetrics.DENSITY_DEFAULT;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.frameView.setNonRootImageFrame(frameImages.get(position));
        // Every bind sets the checked state explicitly, because a recycled view still carries the
        // state of its previous item.
        holder.frameView.setChecked(position == checkedPosition);
    }

    @Override
    public int getItemCount() {
        return frameImages.size();
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        PhotoFrameImageView frameView;

        FrameViewHolder(PhotoFrameImageView itemView) {
            super(itemView);
            frameView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int previous = checkedPosition;
                    // The position is read when the click happens rather than captured at bind, so
                    // it stays right after items move.
                    checkedPosition = getAdapterPosition();
                    // Both the old and the new item are redrawn so that only one shows as checked;
                    // clicking the item already checked redraws it twice with no change.
                    notifyItemChanged(previous);
                    notifyItemChanged(checkedPosition);
                    if (listener != null) {
                        listener.RecycleClick(checkedPosition);
                    }
                }
            });
        }
    }
}
