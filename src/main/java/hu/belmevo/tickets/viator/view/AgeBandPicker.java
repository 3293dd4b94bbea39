/*
 * A row that shows one ticket age band's description, age range and count, with decrease and
 * increase buttons that move the count one step at a time. Every constructor runs initViews, which
 * inflates the layout and finds the name and value views. setAgeBand must run before the buttons
 * do anything, since it attaches their click listeners. Each accepted click goes through
 * adjustCount, which updates the label and the band's count together and then reports the change
 * to the optional listener set with setChangeListener.
 */
package hu.belmevo.tickets.viator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pocketguideapp.viatorsdk.model.AgeBand;

import hu.belmevo.bundle.Washington_lite.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class AgeBandPicker extends LinearLayout {

    private TextView nameView;

    private TextView valueView;

    private AgeBand ageBand;

    /**
     * Optional; while it is null, count changes are applied to the band without any notification.
     */
    private PropertyChangeListener changeListener;

    private String propertyName;

    public AgeBandPicker(Context context) {
        super(context);
        initViews();
    }

    public AgeBandPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AgeBandPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AgeBandPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.age_band_picker, this);
        nameView = findViewById(R.id.name);
        valueView = findViewById(R.id.value);
    }

    /**
     * Calling this again replaces both click listeners, so only the latest band reacts to the
     * buttons. For a band described as Adult with ages 18 to 99, the name reads "Adult (18-99)".
     */
    public void setAgeBand(final AgeBand band) {
        this.ageBand = band;
        valueView.setText(String.valueOf(band.getCount()));
        nameView.setText(band.getDescription() + " (" + band.getAgeFrom() + "-" + band.getAgeTo() + ")");
        findViewById(R.id.decrease).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count from going below zero: at 0 a further press is ignored.
                if (band.getCount() > 0) {
                    adjustCount(-1);
                }
            }
        });
        findViewById(R.id.increase).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the count at 9: at 9 a further press is ignored, so clicks keep the count
                // within 0 to 9.
                if (band.getCount() < 9) {
                    adjustCount(1);
                }
            }
        });
    }

    private void adjustCount(int change) {
        int oldCount = ageBand.getCount();
        int newCount = oldCount + change;
        valueView.setText(String.valueOf(newCount));
        // The event carries the band as its source and the name given to setChangeListener, so one
        // listener can tell several pickers apart; the listener field is read at click time, so it
        // may be set before or after setAgeBand.
        ageBand.setCount(newCount);
        if (changeListener != null) {
            changeListener.propertyChange(new PropertyChangeEvent(ageBand, propertyName, oldCount, newCount));
        }
    }

    public AgeBand getAgeBand() {
        return ageBand;
    }

    public void setChangeListener(PropertyChangeListener changeListener, String propertyName) {
        this.changeListener = changeListener;
        this.propertyName = propertyName;
    }

}
