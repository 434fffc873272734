/*
 * Backs a RecyclerView of media thumbnails with its own list. j() finds the first entry whose B()
 * is true, and f() and k() call P(false) on that entry before calling P(true) on the new one.
 * Matching goes through indexOfMatch, by equal r() or equal m(). Binding picks the thumbnail
 * address, tint, border and icons for each entry, and forwards taps and long presses to the c_2
 * and d_2 listeners.
 */
package com.luck.picture.lib.d.d;

import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.o.q;
import com.luck.picture.lib.style.SelectMainStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over its own copy of the media list. With multiSelect, n() keeps an entry and sets i0(true)
 * on it, and f() reuses a matching entry instead of appending a new one.
 */
public class f extends RecyclerView.Adapter<f.ViewHolder> {
    /**
     * This is a copy of the caller's list, but the LocalMedia objects are shared, so flag changes
     * made here are seen by the caller too.
     */
    private final List<LocalMedia> mediaList;
    private final boolean multiSelect;
    private c_2 clickListener;
    private d_2 longClickListener;

    public f(boolean multiSelect, List<LocalMedia> sources) {
        this.multiSelect = multiSelect;
        this.mediaList = new ArrayList<>(sources);
        for (int i = 0; i < mediaList.size(); i++) {
            LocalMedia media = mediaList.get(i);
            // Every entry starts with i0(false) and P(false), whatever flags it had when passed
            // in.
            media.i0(false);
            media.P(false);
        }
    }

    private int indexOfMatch(LocalMedia media) {
        for (int i = 0; i < mediaList.size(); i++) {
            LocalMedia temp = mediaList.get(i);
            // TextUtils.equals treats two null r() values as equal, and the first match in list
            // order wins.
            if (TextUtils.equals(temp.r(), media.r()) || temp.m() == media.m()) {
                return i;
            }
        }
        return -1;
    }

    public void f(LocalMedia media) {
        // Example: if the entry at index 2 has B() true, it gets P(false) and row 2 is redrawn
        // before the new media is handled.
        int oldIndex = j();
        if (oldIndex != -1) {
            final LocalMedia old = mediaList.get(oldIndex);
            old.P(false);
            notifyItemChanged(oldIndex);
        }
        int index;
        // contains() uses equals(), but the index comes from indexOfMatch(), which matches by r()
        // or m().
        if (multiSelect && mediaList.contains(media)) {
            index = indexOfMatch(media);
            LocalMedia temp = mediaList.get(index);
            temp.i0(false);
            temp.P(true);
            notifyItemChanged(index);
        } else {
            // Without multiSelect, media is appended even when an equal entry is already in the
            // list.
            media.P(true);
            mediaList.add(media);
            notifyItemInserted(mediaList.size() - 1);
        }
    }

    public void g() {
        // No notify call follows, so the caller must refresh the RecyclerView itself.
        mediaList.clear();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public List<LocalMedia> i() {
        // Returns the live backing list; changes made through it trigger no notify calls.
        return mediaList;
    }

    public int j() {
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).B()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The old entry is cleared even when indexOfMatch() finds no match for media.
     */
    public void k(LocalMedia media) {
        int oldIndex = j();
        if (oldIndex != -1) {
            final LocalMedia old = mediaList.get(oldIndex);
            old.P(false);
            notifyItemChanged(oldIndex);
        }
        // Unlike f(), nothing is appended when no entry matches.
        int index = indexOfMatch(media);
        if (index != -1) {
            LocalMedia temp = mediaList.get(index);
            temp.P(true);
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LocalMedia media = mediaList.get(position);
        ColorFilter colorFilter;
        if (media.J()) {
            // J() selects the half-white tint; other entries get a transparent filter.
            colorFilter = q.g(holder.itemView.getContext(), R.color.ps_color_half_white);
        } else {
            colorFilter = q.g(holder.itemView.getContext(), R.color.ps_color_transparent);
        }
        if (media.B() && media.J()) {
            holder.viewBorder.setVisibility(View.VISIBLE);
        } else {
            // In effect the border shows exactly when B() is true, whatever J() returns.
            holder.viewBorder.setVisibility(media.B() ? View.VISIBLE : View.GONE);
        }
        String url;
        // The address from g() is used, and the editor badge shown, only when I() is true and g()
        // is non-empty; otherwise r() is loaded.
        if (media.I() && !TextUtils.isEmpty(media.g())) {
            url = media.g();
            holder.ivEditor.setVisibility(View.VISIBLE);
        } else {
            url = media.r();
            holder.ivEditor.setVisibility(View.GONE);
        }
        holder.ivImage.setColorFilter(colorFilter);
        com.luck.picture.lib.h.d_2 imageLoader = PictureSelectionConfig.a;
        // With no image loader configured, the image view keeps whatever a recycled holder showed
        // before.
        if (null != imageLoader) {
            imageLoader.a(holder.itemView.getContext(), url, holder.ivImage);
        }
        holder.ivPlay.setVisibility(com.luck.picture.lib.config.c_2.h(media.n()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    // The position is read at tap time, so it reflects moves since binding, while
                    // media is the entry bound here.
                    clickListener.a(holder.getAbsoluteAdapterPosition(), media, v);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != longClickListener) {
                    longClickListener.a(holder, holder.getAbsoluteAdapterPosition(), v);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResource = com.luck.picture.lib.config.b_2.a(parent.getContext(), 9);
        // A result of 0 falls back to the built-in gallery item layout.
        if (layoutResource == 0) {
            layoutResource = R.layout.ps_preview_gallery_item;
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Does nothing when indexOfMatch() finds no match. Otherwise it flags the entry with i0(true)
     * when multiSelect is set, or removes it and notifies the removal.
     */
    public void n(LocalMedia media) {
        int index = indexOfMatch(media);
        if (index != -1) {
            if (multiSelect) {
                LocalMedia temp = mediaList.get(index);
                // The entry stays in the list and is only flagged, so the positions of the other
                // rows don't change.
                temp.i0(true);
                notifyItemChanged(index);
            } else {
                mediaList.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    public void o(c_2 listener) {
        this.clickListener = listener;
    }

    public void p(d_2 listener) {
        this.longClickListener = listener;
    }

    public interface c_2 {
        void a(int position, LocalMedia media, View v);
    }

    public interface d_2 {
        void a(RecyclerView.ViewHolder holder, int position, View v);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivPlay;
        ImageView ivEditor;
        View viewBorder;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivPlay = itemView.findViewById(R.id.ivPlay);
            ivEditor = itemView.findViewById(R.id.ivEditor);
            viewBorder = itemView.findViewById(R.id.viewBorder);
            SelectMainStyle selectMainStyle = PictureSelectionConfig.f.c();
            // Style values replace the layout defaults only when q.c accepts them, and the item
            // size is applied as a square only when q.b accepts it.
            if (q.c(selectMainStyle.n())) {
                ivEditor.setImageResource(selectMainStyle.n());
            }
            if (q.c(selectMainStyle.q())) {
                viewBorder.setBackgroundResource(selectMainStyle.q());
            }
            int adapterSize = selectMainStyle.r();
            if (q.b(adapterSize)) {
                itemView.setLayoutParams(new RelativeLayout.LayoutParams(adapterSize, adapterSize));
            }
        }
    }
}
