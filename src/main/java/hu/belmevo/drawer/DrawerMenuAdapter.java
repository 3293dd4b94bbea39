/*
 * A list adapter for the navigation drawer that builds its menu entries once in the constructor
 * and binds them to recycled row views. A news entry is added only when the news controller
 * reports news. The first entry's label depends on whether more cities exist, and the second shows
 * the current city's name. setSelectedId marks the entry whose id matches and refreshes the list,
 * and each bound row colours its icon and background by that selection. Item ids are the menu
 * resource ids, so clicks can be mapped back to entries through getItemId.
 */
package hu.belmevo.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pocketguideapp.sdk.city.City;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.news.NewsController;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter {

    private final Context context;

    private final List<DrawerItem> items;

    private final LayoutInflater inflater;

    /**
     * Chosen once from moreCities: the more-cities text when true, the change-city text otherwise.
     */
    private final int cityTitleRes;

    private final int accentColor;

    private final int secondaryColor;

    private final NewsController newsController;

    public DrawerMenuAdapter(Context context, City city, boolean moreCities, NewsController newsController) {
        this.context = context;
        this.newsController = newsController;
        inflater = LayoutInflater.from(context);
        // The capacity exceeds the seven entries that buildItems adds at most.
        items = new ArrayList<DrawerItem>(12);
        cityTitleRes = moreCities ? R.string.more_cities : R.string.change_city;
        // Runs before the colours are read, which works because buildItems uses only context,
        // cityTitleRes and newsController, all set above this call.
        buildItems(city);
        accentColor = context.getResources().getColor(R.color.pg_orange);
        secondaryColor = context.getResources().getColor(
                android.support.v4.R.color.secondary_text_default_material_light);
    }

    private void buildItems(City city) {
        items.clear();
        addItemFromResources(R.drawable.ic_public_white_24dp, cityTitleRes, R.id.menu_search_city);
        addItem(R.drawable.current_city, city.getName(), R.id.menu_home);
        addItemFromResources(R.drawable.my_tours, R.string.my_tours, R.id.menu_my_tours);
        addItemFromResources(R.drawable.my_diary, R.string.diary, R.id.menu_diary);
        addItemFromResources(R.drawable.bonus_drawer, R.string.bonus_points, R.id.menu_bonus);
        addItemFromResources(R.drawable.settings, R.string.settings, R.id.menu_settings);
        // The news entry appears only if there is news at construction, since buildItems is called
        // only from the constructor.
        if (newsController.hasNews()) {
            addItemFromResources(R.drawable.ic_announcement, R.string.news, R.id.menu_news);
        }
    }

    private void addItemFromResources(int icon, int text, int id) {
        addItem(icon, context.getString(text), id);
    }

    private void addItem(int icon, String text, int id) {
        items.add(new SimpleDrawerItem(icon, text, id));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so disabled entries ignore
        // taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getMenuItem(position).isEnabled();
    }

    public DrawerItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the menu resource id the item was created with, not its position.
        return getMenuItem(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    /**
     * Selects at most one entry by id and clears all the others, so an id not in the list clears
     * every selection.
     */
    public void setSelectedId(int id) {
        for (DrawerItem item : items) {
            item.setSelected(item.getId() == id);
        }
        refresh();
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Inflates a row and creates its holder only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.drawer_item, null);
            view.setTag(new ItemHolder(view, accentColor, secondaryColor));
        }

        ItemHolder holder = (ItemHolder) view.getTag();

        DrawerItem item = items.get(position);
        holder.bind(item);

        return view;
    }

    private static class ItemHolder {

        private final TextView labelView;

        private final ImageView iconView;

        private final View optionView;

        /**
         * The icon tint for the selected entry, while normalColor tints the rest.
         */
        private final int selectedColor;

        private final int normalColor;

        public ItemHolder(View rootView, int selectedColor, int normalColor) {
            super();
            optionView = rootView.findViewById(R.id.menu_option);
            iconView = rootView.findViewById(R.id.rbm_item_icon);
            labelView = rootView.findViewById(R.id.rbm_item_text);
            this.selectedColor = selectedColor;
            this.normalColor = normalColor;
        }

        public void bind(DrawerItem item) {

            boolean enabled = item.isEnabled();

            // Every property is set on each bind, so a recycled row carries nothing over from the
            // entry it showed before.
            optionView.setBackgroundResource(item.isSelected() ? android.support.design.R.color.background_material_light
                    : android.R.color.transparent);
            iconView.setImageResource(item.getIcon());
            iconView.setColorFilter(item.isSelected() ? selectedColor : normalColor);
            labelView.setSelected(item.isSelected());
            labelView.setText(item.getText());
            labelView.setEnabled(enabled);

            // Set visible on every bind, whatever visibility the row had before.
            makeVisible(optionView);
        }

        private void makeVisible(View view) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
