/*
 * Holds a list of items and renders each as its toString in text1, using the caller's layout for
 * the closed view and a fixed dropdown layout for popup rows. Each inflated view is tagged with
 * its kind, so a recycled view of the other kind is inflated again instead of reused. add and
 * addAll do not call notifyDataSetChanged; callers must do that after changing the items.
 */
package hu.belmevo.view.widget.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.belmevo.bundle.Washington_lite.R;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter<T> extends BaseAdapter
{
    private List<T> items;
    private final int layoutRes;

    public ItemListAdapter(final int layoutRes)
    {
        this.items = new ArrayList<>();
        this.layoutRes = layoutRes;
    }

    public void add(final T item)
    {
        this.items.add(item);
    }

    public void addAll(final List<T> data)
    {
        this.items.addAll(data);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public T getItem(final int position)
    {
        return items.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The tag marks which layout a recycled view came from; a view inflated for the closed
        // state is not reused as a dropdown row.
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN"))
        {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(textAt(position));
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN"))
        {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(textAt(position));
        return convertView;
    }

    private String textAt(final int position)
    {
        // Positions outside the list give empty text instead of throwing, unlike getItem.
        return position >= 0 && position < items.size() ? items.get(position).toString() : "";
    }

    @Override
    public long getItemId(final int position)
    {
        // The id is the position, so ids shift whenever items are inserted before it.
        return position;
    }

}
