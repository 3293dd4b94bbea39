/*
 * Shows cities as group rows of an expandable list and each city's tours as child rows, with each
 * group's children fetched in the background. The group cursor arrives later through
 * setGroupCursor. For each group, getChildrenCursor starts a ChildCursorLoader, which queries the
 * tour table for that city off the main thread and then hands the cursor to setChildrenCursor at
 * the group's position. getGroupView and getChildView inflate and bind their rows themselves, so
 * the empty bind methods are never needed for display.
 */
package hu.belmevo.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.pocketguideapp.sdk.city.details.TourItemPresenter;
import com.pocketguideapp.sdk.db.DatabaseProxy;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.text.DistanceFormat;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.tour.model.TourCatalog;

import hu.belmevo.bundle.Washington_lite.R;

import javax.inject.Inject;

public class CitiesTreeAdapter extends ResourceCursorTreeAdapter {

    private final DatabaseProxy databaseProxy;
    private final LayoutInflater inflater;
    private final TourCatalog tourCatalog;
    private final ImageLoader imageLoader;
    private final DistanceFormat distanceFormat;

    @Inject
    public CitiesTreeAdapter(Context context, LayoutInflater inflater,
                             DatabaseProxy databaseProxy,
                             TourCatalog tourCatalog,
                             ImageLoader imageLoader,
                             DistanceFormat distanceFormat) {
        // The cursor starts as null and is supplied later. The two layout ids given here are not
        // the ones the overridden getGroupView and getChildView inflate.
        super(context, null, R.layout.list_group, R.layout.bundletourlist_item);
        this.inflater = inflater;
        this.databaseProxy = databaseProxy;
        this.tourCatalog = tourCatalog;
        this.imageLoader = imageLoader;
        this.distanceFormat = distanceFormat;
    }

    /**
     * Left empty because getChildView and getGroupView below do all of the binding.
     */
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
    }

    /**
     * The combined child id is the raw child id, unchanged.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Negating the id keeps group and child ids apart when row ids are positive. For example,
        // group row 3 becomes -3, while child row 3 stays 3.
        return -groupId;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, final View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            // A recycled convertView is reused as it is; a new row is inflated only when none is
            // passed in.
            view = inflater.inflate(R.layout.separated_bundletourlist_item, null);
        }
        // getChild returns the group's children cursor moved to childPosition, so the Tour is
        // built from that row.
        Cursor tourCursor = getChild(groupPosition, childPosition);
        Tour tourItem = new Tour(this.tourCatalog, tourCursor);

        TourItemPresenter presenter = new TourItemPresenter(-1L, tourItem);

        View separator = view.findViewById(R.id.separator);
        // The separator shows only under the last tour of a group.
        separator.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

        presenter.bindView(view, this.imageLoader, this.distanceFormat);

        return view;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             final View convertView, final ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_group_expanded, null);
        }
        TextView text = view.findViewById(R.id.text1);
        Resources resources = view.getContext().getResources();
        // An expanded city title is drawn in orange; a collapsed one uses the default light-theme
        // primary text color.
        int colorResourceId = isExpanded ? R.color.pg_orange :
            android.support.design.R.color.primary_text_default_material_light;
        text.setTextColor(resources.getColor(colorResourceId));

        Cursor cursor = getGroup(groupPosition);
        // The group cursor must contain a name column for the title.
        String cityName = cursor.getString(cursor.getColumnIndex("name"));
        text.setText(cityName);

        View separator = view.findViewById(R.id.separator);
        // The header separator is visible only while the group is expanded.
        separator.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        int arrowRes = isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down;
        ImageView arrowView = view.findViewById(R.id.group_indicator);
        arrowView.setImageResource(arrowRes);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids depend on the combined ids above staying unique.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The group cursor must have an _id column. Its position is captured now because the
        // loader reports back later and must know which group to fill.
        long cityId = groupCursor.getLong(groupCursor.getColumnIndex("_id"));
        ChildCursorLoader cursorLoader =
                new ChildCursorLoader(cityId, groupCursor.getPosition());
        // Returning null leaves the group without children until the background query delivers its
        // cursor.
        cursorLoader.execute();
        // The children cursor is set asynchronously once the query has finished.
        return null;
    }

    /**
     * One loader is created per getChildrenCursor call. The query runs in doInBackground and the
     * result is bound in onPostExecute on the main thread.
     */
    class ChildCursorLoader extends AsyncTask<Void, Cursor, Cursor> {

        private final int position;
        private final String query;

        public ChildCursorLoader(long cityId, int position) {
            super();
            this.position = position;
            // cityId is a long, so only its digits go into the SQL. For example, cityId 42 gives
            // "select * FROM tour WHERE city=42 AND ownership > 0".
            query = "select * " +
                    "FROM tour" +
                    " WHERE city=" + cityId +
                    " AND ownership > 0";
        }

        @Override
        protected Cursor doInBackground(final Void... voids) {
            return loadCursor(voids);
        }

        @Override
        protected void onPostExecute(final Cursor cursor) {
            bindChildCursor(cursor);
        }

        protected Cursor loadCursor(final Void... voids) {
            SQLiteDatabase database = databaseProxy.getDatabase();
            // The selection-argument array is empty because the query has no placeholders.
            return database.rawQuery(query, new String[0]);
        }

        protected void bindChildCursor(final Cursor cursor) {
            // If setChildrenCursor throws a NullPointerException, the freshly loaded cursor is
            // closed instead of being left open.
            try {
                setChildrenCursor(position, cursor);
            } catch (NullPointerException e) {
                cursor.close();
            }
        }
    }
}
