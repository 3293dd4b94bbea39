/*
 * Shows a venue summary list (header with images, opening hours, tips and a more-details button)
 * and refreshes it from the Foursquare service. onViewCreated first draws the stored data, then
 * loadVenue starts a LoadVenueTask unless the details exist and the id is already in the static
 * fetchedVenueIds set. The retry button and network-available events call loadVenue again. The
 * task saves the fetched venue through the DAO and reads it back. On success it records the id,
 * replaces the venue and rebuilds the adapter. The header row hosts an ImagePagerFragment in
 * fragment_container, which onDestroyView removes.
 */
package hu.belmevo.foursquare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.pocketguideapp.sdk.ProviderUris;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.image.ImageLoader;
import com.pocketguideapp.sdk.image.ImagePagerFragment;
import com.pocketguideapp.sdk.rating.view.AcuRatingView;
import com.pocketguideapp.sdk.resource.ResourceFactory;
import com.pocketguideapp.sdk.view.AdapterSection;
import com.pocketguideapp.sdk.view.SectionAdapter;
import com.pocketguideapp.sdk.view.SectionHeaderItem;

import fi.foyt.foursquare.api.entities.CompactUser;
import fi.foyt.foursquare.api.entities.venue.Hours;
import fi.foyt.foursquare.api.entities.venue.Timeframe;

import hu.belmevo.ExtendedVenueActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.foursquare.FoursquareService;
import hu.belmevo.poi.Poi;
import hu.belmevo.poi.Tip;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.util.StringUtils;

public class VenueFragment extends VenueBaseFragment {

    @Inject
    ImageLoader imageProvider;
    @Inject
    FoursquareService foursquare;
    @Inject
    ResourceFactory resourceFactory;

    /**
     * Static, so it is shared by every VenueFragment in the process and only empties when the
     * process ends. An id is added only after a successful fetch.
     */
    private static final Set<Long> fetchedVenueIds = new HashSet<>();

    private ObservableRecyclerView recyclerView;

    private View needInternetContainer;
    private View retryButton;
    private View progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.venue_info, container, false);

        recyclerView = ret.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        progressBar = ret.findViewById(R.id.progressBar);
        needInternetContainer = ret.findViewById(R.id.need_internet_container);
        retryButton = ret.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVenue();
            }
        });

        FragmentActivity activity = getActivity();
        // The scroll callbacks are wired only when the hosting activity implements them; otherwise
        // the list scrolls without them.
        if (activity instanceof ObservableScrollViewCallbacks) {
            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) activity);
        }

        return ret;
    }

    public VenueFragment() {
        super(EventType.NORMAL);
    }

    public static VenueFragment newInstance(String venueId) {
        VenueFragment ret = new VenueFragment();

        Bundle bundle = new Bundle();
        bundle.putString("Poi_id", venueId);
        ret.setArguments(bundle);

        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the image pager fragment that bindImages placed in the header's container.
        fragmentHelper.remove(R.id.fragment_container);

        progressBar = null;
        needInternetContainer = null;
        recyclerView = null;

        // The listener is cleared before the field is nulled, because the field is still needed to
        // reach the button.
        retryButton.setOnClickListener(null);
        retryButton = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored data is drawn at once, so something shows while the network fetch runs.
        showVenue(venue);

        loadVenue();
    }

    // loads the venue details unless they were already fetched in this process
    private void loadVenue() {
        // Example: details present and id already fetched skips the fetch. Details missing fetches
        // even when the id was fetched. Details present but not yet fetched in this process
        // fetches once.
        if (null != venue && (!venue.hasDetails() || !fetchedVenueIds.contains(venue.getId()))) {
            new LoadVenueTask().execute();
        }
    }


    private void showVenue(final Poi venue) {
        // The task can finish after the view is destroyed; getView() is then null, and this
        // returns before touching the nulled views.
        if (null == getView()) {
            return;
        }

        // The need-internet banner shows only while the venue has no details.
        needInternetContainer.setVisibility(venue.hasDetails() ? View.GONE : View.VISIBLE);

        // Tips are read through the DAO for the venue field. Both callers pass that same field, so
        // they describe the same venue as the rest of the list.
        final List<Tip> tips = daoFoursquarePoi.getDetails(this.venue).getTips();
        final Hours hours = venue.getHours();

        recyclerView.setAdapter(new SectionAdapter(
                new VenueHeaderAdapter(venue),
                new SectionHeaderItem(3, getString(R.string.hours), R.layout.simple_header, R.id.textView) {
                    @Override
                    public int getItemCount() {
                        // Example: hours with two timeframes gives 1 heading row, and HoursAdapter
                        // adds 2 rows; null hours or an empty array hides both.
                        return (null != hours && null != hours.getTimeframes() && hours.getTimeframes().length > 0) ? 1 : 0;
                    }
                },
                new HoursAdapter(hours),
                new SectionHeaderItem(3, getString(R.string.tips), R.layout.simple_header, R.id.textView) {
                    @Override
                    public int getItemCount() {
                        return (null != tips && !tips.isEmpty()) ? 1 : 0;
                    }
                },
                new TipAdapter(tips),
                new MoreDetailsItem()
        ));
    }

    /**
     * Retries the fetch when the network comes back; loadVenue still skips venues already fetched.
     */
    public void onEventMainThread(com.pocketguideapp.sdk.event.NetworkStateEvent event) {
        if (event.isAvailable()) {
            loadVenue();
        }
    }

    /**
     * A non-static inner class, so it reads and replaces the enclosing fragment's venue and views.
     */
    public class LoadVenueTask extends AsyncTask<Void, Integer, Poi> {
        @Override
        protected void onPreExecute() {
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Poi doInBackground(Void... params) {
            try {
                // Saves the response under the venue's local id and the configured language. It
                // then reads the venue back by id, so the result reflects what was stored. Any
                // Throwable yields null, which leaves the old venue in place and the id
                // unrecorded, so a later retry fetches again.
                daoFoursquarePoi.save(foursquare.fetchVenue(venue.getFoursquareId()), venue.getLocalId(),
                        belmeVo.getConfiguration().getLanguage());
                return daoFoursquarePoi.findById(venue.getVenueId());
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Poi poi) {
            super.onPostExecute(poi);

            // The progress bar is null if the view was destroyed while the task ran.
            if (null != progressBar) {
                progressBar.setVisibility(View.GONE);
            }

            if (null != poi) {
                // Only a successful fetch is recorded, so loadVenue will not start another for
                // this id in this process.
                fetchedVenueIds.add(poi.getId());
                venue = poi;

                showVenue(venue);
            }
        }
    }

    /**
     * A clickable button heading, shown only when the current venue has details. The click opens
     * ExtendedVenueActivity with the venue's provider URI as data.
     */
    private class MoreDetailsItem extends SectionHeaderItem {
        public MoreDetailsItem() {
            super(5, getString(R.string.more_details), R.layout.simple_button_header, R.id.textView, true);
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's venue field each time, so it reflects a venue replaced by
            // LoadVenueTask.
            return venue.hasDetails() ? 1 : 0;
        }

        @Override
        protected void onHeaderClick() {
            Intent intent = new Intent(getContext(), ExtendedVenueActivity.class);
            intent.setData(ProviderUris.poiUri(venue.getId()));
            startActivity(intent);
        }
    }

    private class TipViewHolder extends RecyclerView.ViewHolder {
        private ImageView tipImage;
        private TextView tipText;

        public TipViewHolder(View itemView) {
            super(itemView);

            tipImage = itemView.findViewById(R.id.profile_image);
            tipText = itemView.findViewById(R.id.tip_text);
        }

        private void bindTip(Tip tip) {
            // Clears the old drawable first, so a recycled row never shows the previous tip's
            // photo while the new one loads or when there is none.
            tipImage.setImageDrawable(null);

            CompactUser user = tip.getUser();
            if (null != user) {
                String photo = user.getPhoto();
                if (null != photo) {
                    // The served client gives the photo as a ready url.
                    imageProvider.load(photo, tipImage);
                }
            }

            // Wraps the tip text in literal double quotes.
            tipText.setText("\"" + tip.getText() + "\"");
        }
    }

    private class TipAdapter implements AdapterSection {
        private final List<Tip> tips;

        public TipAdapter(List<Tip> tips) {
            this.tips = tips;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return new TipViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.tip_item, parent, false));
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((TipViewHolder) viewHolder).bindTip(tips.get(position));
        }

        @Override
        public int getItemCount() {
            return null != tips ? tips.size() : 0;
        }

        @Override
        public int getItemType(int position) {
            // Type 4 keeps tip rows apart from header (1), hours (2) and heading (3) rows.
            return 4;
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {

        }

        @Override
        public boolean handlesItemType(int itemType) {
            return itemType == 4;
        }
    }

    /**
     * Shows one timeframe on two_text_layout: the opening times as the title and the days below.
     */
    private class HoursViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView itemView;

        public HoursViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            this.itemView = (TextView) itemView.findViewById(R.id.item);
        }

        private void bindTimeframe(Timeframe timeframe) {
            // Joins the opening times with ", "; for example {"Noon–3PM", "5PM–10PM"} becomes
            // "Noon–3PM, 5PM–10PM".
            titleView.setText(StringUtils.arrayToDelimitedString(timeframe.getOpen(), ", "));
            itemView.setText(timeframe.getDays());
        }
    }

    private class HoursAdapter implements AdapterSection {
        private final Timeframe[] timeframes;

        public HoursAdapter(Hours hours) {
            // Null hours gives a null array, which getItemCount turns into zero rows.
            this.timeframes = null != hours ? hours.getTimeframes() : null;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return new HoursViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.two_text_layout, parent, false));
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((HoursViewHolder) viewHolder).bindTimeframe(timeframes[position]);
        }

        @Override
        public int getItemCount() {
            return null != timeframes ? timeframes.length : 0;
        }

        @Override
        public int getItemType(int position) {
            return 2;
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {

        }

        @Override
        public boolean handlesItemType(int itemType) {
            return itemType == 2;
        }
    }

    /**
     * Shows the title, description, address, tags and rating. Empty text fields are hidden, and
     * the image pager is filled once the row is attached.
     */
    private class VenueHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView tagsView;
        private TextView addressView;
        private AcuRatingView ratingView;

        public VenueHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.poi_title);
            descView = itemView.findViewById(R.id.poi_desc);
            tagsView = itemView.findViewById(R.id.poi_tags);
            addressView = itemView.findViewById(R.id.poi_address);

            ratingView = itemView.findViewById(R.id.poi_rating);
        }

        public void bindVenue(Poi venue) {
            titleView.setText(venue.getName());
            setTextOrHide(descView, venue.getDescription());
            setTextOrHide(addressView, venue.getAddress());
            // Spring returns "" for a null or empty array, so a venue without tags hides the tags
            // line.
            setTextOrHide(tagsView, StringUtils.arrayToDelimitedString(venue.getTags(), ", "));

            int ratingCount = venue.getRatingCount();
            ratingView.setRating(venue.getRating(), ratingCount);
            // The rating is always set but shown only when at least one rating exists; a count of
            // 0 hides it.
            ratingView.setVisibility(ratingCount > 0 ? View.VISIBLE : View.GONE);

            // A row is bound before it is attached (or ahead, when prefetched), and a new adapter can
            // drop it before a posted transaction runs: its pictures go in at once, while it is attached.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (itemView.isAttachedToWindow()) {
                        bindImages(venue);
                        // Runs the just-posted replace at once, so the pager is in the container
                        // while this row is still attached.
                        fragmentHelper.getFragmentManager().executePendingTransactions();
                    }
                }
            });
        }

        private void setTextOrHide(TextView target, String text) {
            target.setText(text);
            target.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        private void bindImages(Poi poi) {
            ImagePagerFragment fragment = new ImagePagerFragment();
            // Each call creates a new pager fragment and replaces whatever the container held
            // before.
            fragmentHelper.replace(R.id.fragment_container, fragment);

            fragment.setImages(resourceFactory, poi.getImages());
        }

    }

    /**
     * Exactly one row, of type 1, binding the venue given at construction into the header.
     */
    private class VenueHeaderAdapter implements AdapterSection {
        private final Poi venue;

        VenueHeaderAdapter(Poi venue) {
            this.venue = venue;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return new VenueHeaderViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.venue_header, parent, false));
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((VenueHeaderViewHolder) viewHolder).bindVenue(venue);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemType(int position) {
            return 1;
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {

        }

        @Override
        public boolean handlesItemType(int itemType) {
            return itemType == 1;
        }
    }
}
