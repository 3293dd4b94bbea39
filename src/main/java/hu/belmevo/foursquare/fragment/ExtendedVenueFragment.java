/*
 * Shows a venue's extended details as one vertical RecyclerView list. The list is built by
 * chaining sections into a SectionAdapter, in this order: a header with the name and contact rows,
 * an attributes heading and rows, a "people says" heading and phrase rows, and a powered-by link
 * row. The base class loads the venue in onCreate from the "Poi_id" argument, and onViewCreated
 * binds it once the recycler exists. Row click listeners call back into the fragment's private
 * helpers to dial, compose an email or open a browser. The browser command also receives the
 * injected network restriction condition.
 */
package hu.belmevo.foursquare.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pocketguideapp.sdk.condition.Condition;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.util.FormatUtils;
import com.pocketguideapp.sdk.view.AdapterSection;
import com.pocketguideapp.sdk.view.ListSectionItem;
import com.pocketguideapp.sdk.view.SectionAdapter;
import com.pocketguideapp.sdk.view.SectionHeaderItem;
import com.pocketguideapp.sdk.view.ViewHolder;
import com.pocketguideapp.sdk.web.command.DialPhoneCommand;
import com.pocketguideapp.sdk.web.command.ShowInExternalBrowserCommand;

import fi.foyt.foursquare.api.entities.AttributeGroup;
import fi.foyt.foursquare.api.entities.Contact;
import fi.foyt.foursquare.api.entities.Entity;
import fi.foyt.foursquare.api.entities.Phrase;
import fi.foyt.foursquare.api.entities.Sample;

import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.poi.Poi;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ExtendedVenueFragment extends VenueBaseFragment{

    /**
     * Handed to every ShowInExternalBrowserCommand built in openWebsite, so injection must have
     * happened before any row can be clicked.
     */
    @Inject @Named("NETWORK_RESTRICTION")
    Condition restriction;

    /**
     * Valid only between onCreateView and onDestroyView, so bindVenue must run inside that window.
     */
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View ret = inflater.inflate(R.layout.extended_venue_info, container, false);

        recyclerView = ret.findViewById(R.id.recycler_view);
        // Without a layout manager a RecyclerView lays out no rows; this one stacks the sections
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The venue field was filled by VenueBaseFragment.onCreate, which runs before the view is
        // created.
        bindVenue(venue);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the reference keeps a fragment whose view was destroyed, for example on the
        // back stack, from holding the old view tree.
        recyclerView = null;
    }

    /**
     * The "Poi_id" key must match the key VenueBaseFragment.onCreate reads back.
     */
    public static ExtendedVenueFragment newInstance(String venueId) {
        ExtendedVenueFragment ret = new ExtendedVenueFragment();

        Bundle bundle = new Bundle();
        bundle.putString("Poi_id", venueId);
        ret.setArguments(bundle);

        return ret;
    }

    public ExtendedVenueFragment() {
        // Passes EventType.NONE to BaseFragment, whereas VenueFragment passes EventType.NORMAL.
        super(EventType.NONE);
    }

    /**
     * The order of the constructor arguments is the order of the sections on screen. Each heading
     * reports one row only when its list is non-empty, so a null or empty list hides both the
     * heading and its rows.
     */
    void bindVenue(final Poi venue) {
        final List<AttributeGroup> attributes = venue.getAttributeGroups();
        final List<Phrase> phrases = venue.getPhrases();

        recyclerView.setAdapter(new SectionAdapter(new ExtendedHeaderAdapter(venue),
                new SectionHeaderItem(3, getString(R.string.attributes), R.layout.simple_header, R.id.textView) {
                    @Override
                    public int getItemCount() {
                        // Example: attributes null gives 0 here and 0 from AttributeAdapter, so
                        // the whole section vanishes; with 3 groups this gives 1 heading row
                        // followed by 3 rows.
                        return (null != attributes && attributes.size() > 0) ? 1 : 0;
                    }
                },
                new AttributeAdapter(attributes),
                new SectionHeaderItem(3, getString(R.string.people_says), R.layout.simple_header, R.id.textView) {
                    @Override
                    public int getItemCount() {
                        return (null != phrases && phrases.size() > 0) ? 1 : 0;
                    }
                },
                new PhraseAdapter(phrases),
                new PoweredByAdapter())
        );
    }

    private void composeEmail(String email) {
        try {
            FormatUtils.sendEmail(getActivity(), null, null, email);
        } catch (Throwable t) {
            // failures to open a mail client are ignored
        }
    }

    /**
     * Expects a "tel:" prefixed string, built that way by the header's phone click listener.
     */
    private void dialPhone(String phone) {
        new DialPhoneCommand(getActivity()).execute(phone);
    }

    private void openWebsite(String url) {
        new ShowInExternalBrowserCommand(getActivity(), restriction).execute(url);
    }

    /**
     * The listeners are set once in the constructor and read the url and contact fields only when
     * clicked. Because bindHeader overwrites those fields, a recycled holder acts on the venue it
     * was last bound to.
     */
    private class ExtendedHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView webUrlView;
        private TextView phoneView;
        private TextView emailView;

        private View phoneContainer;
        private View emailContainer;
        private View webContainer;

        private Contact contact;
        private String url;

        public ExtendedHeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.poi_title);
            webUrlView = itemView.findViewById(R.id.webUrl);
            phoneView = itemView.findViewById(R.id.phoneTextView);
            emailView = itemView.findViewById(R.id.emailTextView);

            phoneContainer = itemView.findViewById(R.id.phone);
            emailContainer = itemView.findViewById(R.id.email);
            webContainer = itemView.findViewById(R.id.web);

            webContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(url);
                }
            });
            phoneContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dial string uses the raw phone value, while the visible text shows the
                    // formatted phone.
                    dialPhone("tel:" + contact.getPhone());
                }
            });
            emailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    composeEmail(contact.getEmail());
                }
            });
        }

        public void bindHeader(Poi venue) {
            url = venue.getWebsiteUrl();
            contact = venue.getContact();

            titleView.setText(venue.getName());
            // A container set to GONE takes no clicks, so each listener can fire only when its
            // value is non-empty. For example, an empty email hides the row, and composeEmail is
            // never reached for it.
            setTextOrHide(phoneContainer, phoneView, contact.getFormattedPhone());
            setTextOrHide(emailContainer, emailView, contact.getEmail());
            setTextOrHide(webContainer, webUrlView, url);
        }

        /**
         * The text is set even when empty, so a recycled row never keeps an old value. Both the
         * label and its clickable container are hidden together.
         */
        private void setTextOrHide(View container, TextView target, String text) {
            target.setText(text);
            boolean visible = !TextUtils.isEmpty(text);
            target.setVisibility(visible ? View.VISIBLE : View.GONE);
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Exactly one row, of type 1, showing the venue passed in at construction.
     */
    private class ExtendedHeaderAdapter implements AdapterSection {
        private final Poi venue;

        ExtendedHeaderAdapter(Poi venue) {
            this.venue = venue;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return new ExtendedHeaderViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.extended_header_layout, parent, false));
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((ExtendedHeaderViewHolder) viewHolder).bindHeader(venue);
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
            // Must agree with getItemType so this section claims only its own header row type.
            return itemType == 1;
        }
    }

    /**
     * Shows one attribute group on two_text_layout: the group name as the title and its
     * comma-separated values below.
     */
    private class AttributeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView itemView;

        public AttributeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            // This TextView field shadows RecyclerView.ViewHolder.itemView, so inside this class
            // itemView means the value text, not the row.
            this.itemView = (TextView) itemView.findViewById(R.id.item);
        }

        private void bind(AttributeGroup attributeGroup) {
            titleView.setText(attributeGroup.getName());
            itemView.setText(attributeGroup.getCommaSeparatedValues());
        }
    }

    /**
     * One row of type 2 per attribute group; a null list gives zero rows.
     */
    private class AttributeAdapter implements AdapterSection {
        private final List<AttributeGroup> attributes;

        public AttributeAdapter(List<AttributeGroup> attributes) {
            this.attributes = attributes;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
            return new AttributeViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.two_text_layout, parent, false));
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((AttributeViewHolder) viewHolder).bind(attributes.get(position));
        }

        @Override
        public int getItemCount() {
            return null == attributes ? 0 : attributes.size();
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
     * Shows a phrase's sample text with each entity's index range in bold.
     */
    private class PhraseViewHolder extends ViewHolder<Phrase> {
        private final TextView phraseText;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            this.phraseText = itemView.findViewById(R.id.phrase_text);
        }

        @Override
        public void bind(Phrase phrase) {
            super.bind(phrase);

            Sample sample = phrase.getSample();

            SpannableStringBuilder builder = new SpannableStringBuilder(sample.getText());
            Entity[] entities = sample.getEntities();
            if (null != entities) {
                for (Entity e : entities) {
                    Integer[] indices = e.getIndices();
                    // indices[0] is the start and indices[1] the exclusive end, and both must lie
                    // within the text or setSpan throws. Example: in "great coffee here", indices
                    // {6, 12} bold "coffee".
                    builder.setSpan(new StyleSpan(Typeface.BOLD), indices[0], indices[1], 0);
                }
            }

            phraseText.setText(builder);
        }
    }

    /**
     * ListSectionItem draws its rows from getItems() and its holders from createViewHolder; the 5
     * is passed to its constructor as given.
     */
    private class PhraseAdapter extends ListSectionItem<Phrase> {
        private final List<Phrase> phrases;

        public PhraseAdapter(List<Phrase> phrases) {
            super(5);
            this.phrases = phrases;
        }

        @Override
        protected List<? extends Phrase> getItems() {
            return phrases;
        }

        @Override
        protected ViewHolder<Phrase> createViewHolder(ViewGroup parent, int itemType) {
            return new PhraseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.phrase, parent, false));
        }
    }

    /**
     * A one-element list holding the link string resource, so this section always shows exactly
     * one row.
     */
    private class PoweredByAdapter extends ListSectionItem<String> {
        List<String> links = new ArrayList<>(1);
        public PoweredByAdapter() {
            super(4);

            // getString needs the fragment attached. That holds here, because the adapter is built
            // from bindVenue during onViewCreated.
            links.add(getString(R.string.foursquare_link));
        }

        @Override
        protected ViewHolder<String> createViewHolder(ViewGroup parent, int itemType) {
            return new PoweredByViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.powered_by_foursquare, parent, false));
        }

        @Override
        protected List<? extends String> getItems() {
            return links;
        }
    }

    /**
     * The row displays the link resource string, but a click opens the venue's Foursquare URL,
     * read from the fragment's venue field at click time.
     */
    private class PoweredByViewHolder extends ViewHolder<String> {
        private final TextView linkView;

        public PoweredByViewHolder(View itemView) {
            super(itemView);

            linkView = itemView.findViewById(R.id.textView);

            linkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openWebsite(venue.getFoursquareUrl());
                }
            });
        }

        @Override
        public void bind(String link) {
            super.bind(link);

            SpannableString linkText = new SpannableString(link);
            // The span runs from 0 to the string's length, so the whole text is underlined.
            linkText.setSpan(new UnderlineSpan(), 0, link.length(), 0);

            linkView.setText(linkText);
        }
    }
}
