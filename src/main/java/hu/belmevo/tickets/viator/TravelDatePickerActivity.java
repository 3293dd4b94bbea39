/*
 * Lets the user choose a travel date from the dates in ViatorContext, above the product title and
 * the passenger mix. The dates are laid out as one flat list, and a month header cell comes before
 * the first date of each new month. Tapping a date's select view stores that date in the context,
 * sets RESULT_OK and finishes the activity.
 */
package hu.belmevo.tickets.viator;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.view.ListSectionAdapter;
import com.pocketguideapp.sdk.view.ListSectionItem;
import com.pocketguideapp.sdk.view.ViewHolder;

import hu.belmevo.BaseBelmeVoActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.tickets.ViatorContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public class TravelDatePickerActivity extends BaseBelmeVoActivity {

    /**
     * Full month name and four-digit year, formatted for the header cells in the default locale.
     */
    private static final DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
    /**
     * The full weekday name for the day cells.
     */
    private static final DateFormat weekDayFormat = new SimpleDateFormat("EEEE");

    /**
     * Header and day cells mixed together in display order. This list is the adapter's item list.
     */
    private final List<DateCell> items = new LinkedList<>();
    private RecyclerView recyclerView;

    @Inject
    ViatorContext viatorContext;

    public TravelDatePickerActivity() {
        super(EventType.NONE, false, ToolbarMode.TOOLBAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_date_picker);

        ((TextView) findViewById(R.id.name)).setText(viatorContext.getProduct().getTitle());
        ((TextView) findViewById(R.id.passenger_mix)).setText(viatorContext.getTravelersText());

        // format date cells
        Iterator<Date> iterator = viatorContext.getAvailableDates().iterator();
        // No available dates means no cells at all. A header is added only when a date's month or
        // year differs from the date before it. Example: one date in one month and two in the next
        // give header, day, header, day, day. Unsorted dates would repeat headers.
        if (iterator.hasNext()) {
            Date previousDate = iterator.next();
            items.add(new DateCell(true, previousDate));
            items.add(new DateCell(false, previousDate));

            while (iterator.hasNext()) {
                Date date = iterator.next();
                // Compares the year too, so the same month in a different year still gets a
                // header.
                if (date.getMonth() != previousDate.getMonth() || date.getYear() != previousDate.getYear()) {
                    items.add(new DateCell(true, date));
                }
                items.add(new DateCell(false, date));
                previousDate = date;
            }
        }

        recyclerView = findViewById(R.id.list);

        // One dip converted to pixels for the current screen.
        int dividerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item except the last gets this bottom offset, so the gaps act as one-dip
                // dividers.
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.bottom = dividerHeight;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ListSectionAdapter(new ListSectionItem<DateCell>(0) {
            @Override
            protected ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new DateCellViewHolder(TravelDatePickerActivity.this.getLayoutInflater()
                        .inflate(R.layout.date_picker_cell, parent, false));
            }

            @Override
            protected List<? extends DateCell> getItems() {
                return items;
            }
        }));

        configureToolbar(true, true);
    }

    @Override
    public void configureToolbar(boolean child, boolean setCurrentNav) {
        super.configureToolbar(child, setCurrentNav);

        actionBar.setTitle(R.string.select_date);
    }

    private class DateCellViewHolder extends ViewHolder<DateCell> implements View.OnClickListener {

        private final TextView monthYearView;
        private final TextView dateView;
        private final TextView weekDayView;
        private final View selectView;

        public DateCellViewHolder(View itemView) {
            super(itemView);

            monthYearView = itemView.findViewById(R.id.month_and_year);
            dateView = itemView.findViewById(R.id.date);
            weekDayView = itemView.findViewById(R.id.week_day);
            selectView = itemView.findViewById(R.id.select);
            // Only the select view takes clicks. On header rows it is hidden, so a header cannot
            // be chosen.
            selectView.setOnClickListener(this);
        }

        @Override
        public void bind(DateCell item) {
            super.bind(item);

            Date date = item.getDate();

            // INVISIBLE, not GONE, so both kinds of cell keep the same layout.
            if (item.isMonthHeader()) {
                monthYearView.setText(item.toString());
                setVisibilities(View.VISIBLE, View.INVISIBLE);
            } else {
                dateView.setText(String.valueOf(date.getDate()));
                weekDayView.setText(item.toString());
                setVisibilities(View.INVISIBLE, View.VISIBLE);
            }
        }

        void setVisibilities(int monthYear, int date) {
            monthYearView.setVisibility(monthYear);
            dateView.setVisibility(date);
            weekDayView.setVisibility(date);
            selectView.setVisibility(date);
        }

        @Override
        public void onClick(View v) {
            // The chosen date is passed back through the shared context, not through the result
            // intent.
            viatorContext.setTravelDate(getItem().getDate());
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private static class DateCell {
        private final boolean isMonthHeader;
        private final Date date;
        private final String label;

        public DateCell(boolean isMonthHeader, Date date) {
            this.isMonthHeader = isMonthHeader;
            this.date = date;
            // The label is formatted once, when the cell is created. toString returns it for the
            // bound views.
            label = isMonthHeader
                    ? monthFormat.format(date)
                    : weekDayFormat.format(date);
        }

        public boolean isMonthHeader() {
            return isMonthHeader;
        }

        public Date getDate() {
            return date;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
