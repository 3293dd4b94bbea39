/*
 * Keeps two parallel lists, image names and their bitmaps; addImage and removeSelected change both
 * together, so a position means the same image in each. The selection is a single index, with -1
 * for none. onItemClick toggles it, and getView paints the selected image's background white.
 * getImageNames returns the live name list, so it reflects later changes.
 */
package hu.belmevo.feed.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of an experience, by file name, for the gallery of the editor. A tap selects or
 * deselects an image; the selected one can be removed.
 */
public class FeedImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names = new ArrayList<String>();
    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * -1 means no selection; any other value is a position in both lists.
     */
    private int selected = -1;

    public FeedImageAdapter(Context context) {
        this.context = context;
    }

    public void addImage(String name, Bitmap bitmap) {
        names.add(name);
        bitmaps.add(bitmap);
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return selected >= 0;
    }

    public void removeSelected() {
        if (hasSelection()) {
            names.remove(selected);
            bitmaps.remove(selected);
            // The selection is cleared after removal; otherwise the index would point at the next
            // image, or past the end of the lists.
            selected = -1;
            notifyDataSetChanged();
        }
    }

    public Iterable<String> getImageNames() {
        return names;
    }

    /**
     * The method has the shape of AdapterView.OnItemClickListener's callback, but the class does
     * not implement that interface, so a listener must forward taps to it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected image again deselects it; tapping another image moves the selection
        // there.
        selected = selected == position ? -1 : position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is an ImageView. Every property is set again because
        // a reused view still carries the state of its last position.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAdjustViewBounds(true);
        view.setImageBitmap(bitmaps.get(position));
        view.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
        // The 4-pixel padding lets the background show as a frame, so only the selected image
        // looks outlined.
        view.setPadding(4, 4, 4, 4);
        return view;
    }
}
