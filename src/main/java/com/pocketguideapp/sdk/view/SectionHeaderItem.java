/*
 * Turns one title into a section of at most one text row. getItems yields the title, or nothing at
 * all when it is null, and createViewHolder inflates the given layout and puts the bound string
 * into the text view with the given id. When the header is made clickable, a tap anywhere on the
 * row calls onHeaderClick, which does nothing unless a subclass overrides it.
 */
package com.pocketguideapp.sdk.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * A section of texts shown in a layout's text view; by default the one title, none when it is
 * null. A clickable header calls onHeaderClick.
 */
public class SectionHeaderItem extends ListSectionItem<String> {

    private final String title;
    private final int layoutId;
    private final int textViewId;
    private final boolean clickable;

    public SectionHeaderItem(int id, String title, int layoutId, int textViewId) {
        // The shorter form makes a header that takes no taps.
        this(id, title, layoutId, textViewId, false);
    }

    public SectionHeaderItem(int id, String title, int layoutId, int textViewId, boolean clickable) {
        super(id);
        this.title = title;
        this.layoutId = layoutId;
        this.textViewId = textViewId;
        this.clickable = clickable;
    }

    @Override
    protected List<? extends String> getItems() {
        // An empty list rather than a null entry means a null title adds no row, so the section's
        // count drops to zero.
        return title == null ? Collections.<String>emptyList() : Collections.singletonList(title);
    }

    protected void onHeaderClick() {
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The text view is found once when the holder is made and kept by the holder, so each bind
        // only sets the text.
        final TextView textView = view.findViewById(textViewId);
        if (clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClick();
                }
            });
        }
        return new ViewHolder<String>(view) {
            @Override
            public void bind(String item) {
                // super.bind keeps the string, so getItem on this holder returns it.
                super.bind(item);
                textView.setText(item);
            }
        };
    }
}
