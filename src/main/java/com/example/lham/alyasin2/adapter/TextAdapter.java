/*
 * Binds parallel arrays of lines and translations to RecyclerView rows, one row per index. Colours
 * and typefaces come from HomeFragment's static mood, scroll state and fonts at the moment a row
 * is bound. A change to those statics shows only on rows bound afterwards, so the mark moves only
 * when the adapter is told to rebind.
 */
package com.example.lham.alyasin2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lham.alyasin2.HomeFragment;
import com.example.lham.alyasin2.R;

/** One row a line: its text (matn) over its translation (mani), in the mood's colours. */
public class TextAdapter extends RecyclerView.Adapter<TextAdapter.ViewHolder> {

    private final Fragment fragment;
    private final String[] texts;
    /**
     * Needs at least as many entries as texts, since the row count comes from texts alone.
     */
    private final String[] translations;

    public TextAdapter(Fragment fragment, String[] texts, String[] translations) {
        this.fragment = fragment;
        this.texts = texts;
        this.translations = translations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boolean night = "night".equals(HomeFragment.moodMode);
        // While auto-scroll is on, the line being recited is marked.
        boolean marked = "scroll_on".equals(HomeFragment.scrollMode) && position == HomeFragment.scrollIndex;
        // Four cases come from marked or plain crossed with night or day. For example, night mood
        // with scroll_on and a position equal to scrollIndex gives night_marked.
        int background = marked ? (night ? R.color.night_marked : R.color.day_marked)
                : (night ? R.color.night_background : R.color.day_background);
        int text = color(night ? R.color.night_text : R.color.day_text);
        holder.itemView.setBackgroundColor(color(background));
        holder.matn.setText(texts[position]);
        holder.matn.setTypeface(HomeFragment.titleFont);
        holder.matn.setTextColor(text);
        holder.mani.setText(translations[position]);
        holder.mani.setTypeface(HomeFragment.bodyFont);
        holder.mani.setTextColor(text);
    }

    @Override
    public int getItemCount() {
        // The row count follows texts, so an empty array gives an empty list.
        return texts.length;
    }

    private int color(int id) {
        return ContextCompat.getColor(fragment.getContext(), id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView matn;
        public final TextView mani;

        /**
         * Both text views are looked up once per holder, so binding a reused row searches no
         * views.
         */
        ViewHolder(View view) {
            super(view);
            matn = (TextView) view.findViewById(R.id.matn);
            mani = (TextView) view.findViewById(R.id.mani);
        }
    }
}
