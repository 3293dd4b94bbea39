/*
 * Runs a screen where a traveller leads or joins a shared group for a tour or bundle. It picks a
 * target (a tour, a bundle or the current city's bundle) and builds eight Scenes over one root
 * view, each differing only in the enter action that shows or hides panes. currentState() chooses
 * the scene from the group status and bundle ownership. Leading or joining moves to a scene whose
 * transition-end listener calls createGroup or joinGroup. TravelerGroup callbacks and GroupEvent
 * then move the screen on, while pendingConnection records which call to repeat after a
 * disconnect.
 */
package hu.belmevo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.transition.Scene;
import com.transition.Transition;
import com.transition.TransitionBuilder;
import com.transition.TransitionHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.bundle.Bundle2;
import com.pocketguideapp.sdk.bundle.roaming.BundleRoamingController;
import com.pocketguideapp.sdk.bundle.event.BundleEvent;
import com.pocketguideapp.sdk.bundle.dao.BundleDao;
import com.pocketguideapp.sdk.city.City;
import com.pocketguideapp.sdk.controller.Action;
import com.pocketguideapp.sdk.event.EventType;
import com.pocketguideapp.sdk.state.event.BundleStateEvent;
import com.pocketguideapp.sdk.model.Device;
import com.pocketguideapp.sdk.text.PriceFormatter;
import com.pocketguideapp.sdk.tour.controller.StartTourController;
import com.pocketguideapp.sdk.tour.model.Tour;
import com.pocketguideapp.sdk.toast.ToastHelper;
import com.pocketguideapp.sdk.view.SectionAdapter;
import com.pocketguideapp.sdk.view.SectionHeaderItem;
import com.pocketguideapp.sdk.view.SectionItems;

import hu.belmevo.bundle.ProvisioningActivity;
import hu.belmevo.bundle.Washington_lite.R;
import hu.belmevo.group.GroupEvent;
import hu.belmevo.group.TravelerGroup;
import hu.belmevo.group.dialog.ConfirmQuitGroupDialog;
import hu.belmevo.group.dialog.DisconnectedFromGroupDialogBase;
import hu.belmevo.guide.group.GroupMember;
import hu.belmevo.purchase.BundleOwnershipUpdateStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public class NearbyDevicesActivity extends BaseBelmeVoActivity implements TravelerGroup.Listener {

    /**
     * Distinct view type ids: 1 for the member-section header and 5 for member rows, which
     * JoinedMembersAdapter reports from getItemViewType and hasViewType.
     */
    private static int headerViewType = 1, joinedViewType = 5;

    /**
     * Moves between the Scenes below. The transitions into leadGroupState and joinGroupState also
     * carry listeners that start the group call once the transition ends.
     */
    private final TransitionHelper stateMachine = new TransitionHelper();
    // group ids are built from these prefixes and the tour or bundle id
    private final String tourGroupPrefix = "tour_", bundleGroupPrefix = "bundle_";
    /**
     * Null while no connection is wanted (default and locked scenes), TRUE while leading (lead and
     * group-member scenes), FALSE while joining or travelling as a member. onDisconnected and
     * retryPendingConnection read it to pick the dialog message and the call to repeat.
     */
    private final AtomicReference<Boolean> pendingConnection = new AtomicReference<>();
    @Inject
    TravelerGroup travelerGroup;
    @Inject
    Device device;
    @Inject
    ObjectMapper objectMapper;
    @Inject
    InputMethodManager inputMethodManager;
    @Inject
    SharedPreferences sharedPreferences;
    @Inject
    BundleRoamingController bundleRoamingController;
    @Inject
    StartTourController startTourController;
    @Inject
    ToastHelper toastHelper;
    @Inject
    BundleDao bundleDao;
    @Inject
    BundleOwnershipUpdateStrategy bundleOwnershipUpdateStrategy;
    @Inject
    PriceFormatter priceFormat;
    /**
     * All Scenes share the root ViewGroup created in onCreate, and each gets its behaviour only
     * from setupStates.
     */
    Scene travelerMasterState;
    Scene travelerSlaveState;
    Scene defaultState;
    Scene lockedState;
    Scene enterGroupIdState;
    Scene groupMemberState;
    Scene joinGroupState;
    Scene leadGroupState;
    private TextView nameView;
    private View progressView;
    private TextInputLayout groupIdInput;
    private View leadGroupButton;
    private TextView buyButton;
    private JoinedMembersAdapter joinedAdapter;
    private RecyclerView masterRecycler, slaveRecycler;
    /**
     * Set from the intent extra. It changes the start buttons' label, whether they restart the
     * tour or bundle, and whether back asks to quit the group.
     */
    private boolean startedFromMap;
    private String groupName;
    /**
     * Lower-cased id accepted by the Join button; joinGroup sends it again on every retry.
     */
    private String enteredGroupId;
    /**
     * Bundle of the selected tour, the selected bundle itself, or the bundle of the current city.
     * The two bundle events replace it in place.
     */
    Bundle2 selectedBundle;
    Tour selectedTour;
    private TextView groupIdView;

    public NearbyDevicesActivity() {
        super(EventType.NORMAL, false, ToolbarMode.TOOLBAR_WITH_NAVIGATION_DRAWER);
    }

    /**
     * Handed to the purchase flow so the scene is recomputed once a purchase finishes. The cast
     * requires the activity passed in to be this screen.
     */
    public static class RefreshAction implements Action {
        @Override
        public void execute(Activity activity) {
            ((NearbyDevicesActivity) activity).refreshState();
        }
    }

    /**
     * Section item list of GroupMembers that all share one view type; subclasses supply
     * createViewHolder. Members are held in a private list filled by setItems, so the rows change
     * only when setItems is called again.
     */
    protected abstract class MembersAdapter implements SectionItems {
        private final List<GroupMember> items;
        private int itemViewType;

        public MembersAdapter(int viewType) {
            itemViewType = viewType;
            items = new ArrayList<>(8);
        }

        public void clearItems() {
            items.clear();
        }

        /**
         * A null list leaves the section empty, which updateMemberList relies on when there is no
         * group.
         */
        public void setItems(List<GroupMember> value) {
            clearItems();
            if (value != null) {
                items.addAll(value);
            }
        }

        @Override
        public void setAdapter(RecyclerView.Adapter adapter) {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast relies on the subclass's createViewHolder always returning a
            // MemberViewHolder or a subclass of it.
            MemberViewHolder vh = (MemberViewHolder) holder;
            vh.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }

        @Override
        public boolean hasViewType(int viewType) {
            return itemViewType == viewType;
        }
    }

    protected class MemberViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stored on each bind because the remove button's listener is attached once in the
         * constructor while the holder is rebound to different members.
         */
        protected String memberId;
        protected TextView nameView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.group_name);
        }

        public void bind(GroupMember member) {
            nameView.setText(member.getName());
            memberId = member.getId();
        }
    }

    protected class JoinedMemberViewHolder extends MemberViewHolder {

        private final boolean allowRemoval;
        private final View removeButton;
        private final View leaderIndicator;

        public JoinedMemberViewHolder(View itemView, boolean allowRemoval) {
            super(itemView);
            this.allowRemoval = allowRemoval;
            removeButton = itemView.findViewById(R.id.remove_button);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the member this holder was last bound to, not the one it was created
                    // for.
                    removeMember(memberId);
                }
            });
            leaderIndicator = itemView.findViewById(R.id.leader_indicator);
        }

        @Override
        public void bind(GroupMember member) {
            super.bind(member);
            // Own row: it gets the "me" suffix and never a remove button. Example: as master
            // (allowRemoval true), another member's row shows the button and the own row hides it.
            boolean meOwner = memberId.equals(travelerGroup.getStatus().getSelf().getId());
            boolean showDelete = allowRemoval && !meOwner;
            removeButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            if (meOwner) {
                nameView.setText(member.getName() + " " + getString(R.string.suffix_me));
            }
            leaderIndicator.setVisibility(member.isLeader() ? View.VISIBLE : View.GONE);
        }
    }

    protected class JoinedMembersAdapter extends MembersAdapter {

        /**
         * Read only when a holder is created, so holders that already exist keep the value they
         * were built with. updateMemberList sets it before replacing the items.
         */
        private boolean allowRemoval;

        public JoinedMembersAdapter() {
            super(joinedViewType);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View itemView = inflater.inflate(R.layout.joined_item, parent, false);
            return new JoinedMemberViewHolder(itemView, allowRemoval);
        }

        public void setAllowRemoval(boolean allowRemoval) {
            this.allowRemoval = allowRemoval;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_search_view);

        dismissDefaultDialog();
        startedFromMap = getIntent().getBooleanExtra("EXTRA_STARTED_FROM_MAP", false);
        // Unused here; resolveGroupTarget reads the status itself below.
        TravelerGroup.GroupStatus status = travelerGroup.getStatus();
        // When a group already exists, the city is taken from the group's target instead of the
        // current city. The screen then matches the group even after the activity is recreated.
        // A target that resolves to no tour or bundle leaves the current city.
        Object target = resolveGroupTarget(status);
        selectTarget(target != null ? target : belmeVo.getCurrentCity());
        progressView = findViewById(R.id.progressBar);
        groupIdView = findViewById(R.id.group_id);
        masterRecycler = findViewById(R.id.master_recycler);
        slaveRecycler = findViewById(R.id.slave_recycler);
        masterRecycler.setLayoutManager(new LinearLayoutManager(this));
        slaveRecycler.setLayoutManager(new LinearLayoutManager(this));
        joinedAdapter = new JoinedMembersAdapter();
        // One SectionAdapter, a header followed by the joined members, is shared by both
        // recyclers, so either view shows the same list.
        SectionAdapter sectionAdapter = new SectionAdapter(new SectionHeaderItem(headerViewType,
                getString(R.string.group_members), R.layout.simple_header_group, R.id.textView), joinedAdapter);
        masterRecycler.setAdapter(sectionAdapter);
        slaveRecycler.setAdapter(sectionAdapter);
        // Filled before the first scene is entered so that an existing group's members are visible
        // at once.
        updateMemberList(travelerGroup.getStatus());

        groupIdInput = findViewById(R.id.input_container);
        groupIdInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears a previous "wrong group id" error as soon as the user edits the field.
                groupIdInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buyButton = findViewById(R.id.buy_to_lead_a_group);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseController.purchase(selectedBundle, new RefreshAction());
            }
        });
        leadGroupButton = findViewById(R.id.lead_group);
        leadGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateMachine.transitionTo(leadGroupState);
            }
        });
        findViewById(R.id.join_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateMachine.transitionTo(enterGroupIdState);
            }
        });
        findViewById(R.id.join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty ids and ids holding any of . / # $ [ ] are rejected. Example: "trip#1"
                // shows the error, while "Tour_12" becomes "tour_12" and moves to joinGroupState.
                enteredGroupId = groupIdInput.getEditText().getText().toString().toLowerCase();
                if (TextUtils.isEmpty(enteredGroupId) || enteredGroupId.matches("^.*[./#$\\[\\]]+.*$")) {
                    groupIdInput.setError(getString(R.string.wrong_group_id));
                } else {
                    stateMachine.transitionTo(joinGroupState);
                }
            }
        });
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, selectedBundle.getUri(), getApplicationContext(),
                        ProvisioningActivity.class));
            }
        });
        // "Continue" when opened from the map, since the tour or bundle may already be running;
        // "Start" otherwise.
        int startAction = startedFromMap ? R.string.continue_button : R.string.start;
        TextView button = findViewById(R.id.start_as_slave);
        button.setText(startAction);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the tour, skipping confirmation, or starts roaming the bundle. When
                // opened from the map and the selection is already the current one it only closes.
                // Example: from the map with the current tour selected, nothing is restarted.
                if (selectedTour != null) {
                    if (!startedFromMap || !selectedTour.equals(belmeVo.getCurrentTour())) {
                        startTourController.setSkipConfirmation(true);
                        startTourController.startTour(selectedTour);
                    }
                } else {
                    if (!startedFromMap || !selectedBundle.equals(belmeVo.getCurrentBundle())) {
                        bundleRoamingController.startRoaming(selectedBundle);
                    }
                }
                finish();
            }
        });
        button = findViewById(R.id.start_as_master);
        button.setText(startAction);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leader's button never restarts anything when opened from the map; in every
                // case the screen closes.
                if (!startedFromMap) {
                    if (selectedTour != null) {
                        startTourController.setSkipConfirmation(true);
                        startTourController.startTour(selectedTour);
                    } else {
                        bundleRoamingController.startRoaming(selectedBundle);
                    }
                }
                finish();
            }
        });
        // Falls back to the device model when no name was saved; onGroupNameResult stores the
        // chosen name under the same key.
        groupName = sharedPreferences.getString("USER_GROUP_NAME", Build.MODEL);
        nameView = findViewById(R.id.name);
        nameView.setText(groupName);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NameSelectorDialogActivity.class);
                intent.putExtra("Extra_Title",
                        getString(R.string.device_name));
                intent.putExtra("Extra_default_name", groupName);
                // Request code 2 is the one onActivityResult routes to onGroupNameResult.
                startActivityForResult(intent, 2);
            }
        });
        configureToolbar(true, true);
        actionBar.setTitle(R.string.go_with_friends);
        ViewGroup root = findViewById(R.id.root);
        defaultState = new Scene(root);
        lockedState = new Scene(root);
        enterGroupIdState = new Scene(root);
        leadGroupState = new Scene(root);
        groupMemberState = new Scene(root);
        joinGroupState = new Scene(root);
        travelerMasterState = new Scene(root);
        travelerSlaveState = new Scene(root);
        setupStates();
        // The first scene is entered directly, without a transition, so no createGroup or
        // joinGroup listener fires on start-up.
        currentState().enter();
        // Removes any disconnected-from-group dialog still shown under this tag before the
        // listener is attached.
        fragmentHelper.dismissDialog("DISCONNECTED_FROM_GROUP");
        // Paired with removeListener in onDestroy so the group never calls back into a destroyed
        // activity.
        travelerGroup.addListener(this);
    }

    @Override
    protected void onDestroy() {
        travelerGroup.removeListener(this);
        super.onDestroy();
    }

    /**
     * Tour: keep it and look up its bundle by the tour's bundle id. Bundle2: keep it and clear the
     * tour. Anything else is treated as a City, and the bundle is looked up by city id.
     */
    private void selectTarget(Object target) {
        if (target instanceof Tour) {
            selectedTour = (Tour) target;
            selectedBundle = bundleDao.findById(selectedTour.getBundleId());
        } else if (target instanceof Bundle2) {
            selectedTour = null;
            selectedBundle = (Bundle2) target;
        } else {
            selectedTour = null;
            selectedBundle = bundleDao.findByCityId(((City) target).getId());
        }
    }

    // Scene matching the current group status and the selected bundle
    private Scene currentState() {
        TravelerGroup.GroupStatus status = travelerGroup.getStatus();
        if (status == null) {
            return isBundleRestricted() ? lockedState : defaultState;
        }
        if (status.isMaster()) {
            return groupMemberState;
        }
        return selectedBundle.isDownloaded() ? travelerMasterState : travelerSlaveState;
    }

    /**
     * Each enter action sets the same four panes (ask, master, slave, group-id entry) plus the
     * progress bar, and records the pending connection kind, so entering any scene fully resets
     * what a previous scene showed.
     */
    private void setupStates() {
        final View masterLayout = findViewById(R.id.master);
        final View slaveLayout = findViewById(R.id.slave);
        final View askLayout = findViewById(R.id.ask_to_lead_or_join_a_group);
        final View enterGroupIdLayout = findViewById(R.id.enter_group_id_container);
        final TextView buyHint = findViewById(R.id.buy_to_lead_a_group_hint);
        defaultState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                // Nothing is pending here, so any disconnected dialog is also dismissed.
                clearPendingConnection();
                askLayout.setVisibility(View.VISIBLE);
                masterLayout.setVisibility(View.INVISIBLE);
                slaveLayout.setVisibility(View.INVISIBLE);
                buyHint.setVisibility(View.VISIBLE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                buyButton.setVisibility(View.VISIBLE);
                // Offers buying the bundle at its formatted price; the lead button stays hidden
                // until the bundle is purchased or free.
                buyButton.setText(getString(R.string.buy, priceFormat.format(selectedBundle.getPrice())));
                leadGroupButton.setVisibility(View.GONE);
                buyHint.setText(getString(R.string.buy_to_lead_a_group, selectedBundle.getName()));
            }
        });
        lockedState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                clearPendingConnection();
                askLayout.setVisibility(View.VISIBLE);
                masterLayout.setVisibility(View.INVISIBLE);
                slaveLayout.setVisibility(View.INVISIBLE);
                // Purchased or free bundle: the buy offer is hidden and the lead button is shown
                // instead.
                buyHint.setVisibility(View.GONE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                leadGroupButton.setVisibility(View.VISIBLE);
            }
        });
        enterGroupIdState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                // FALSE marks a join as pending; if the group is already disconnected the dialog
                // appears right away.
                setPendingConnected(false);
                askLayout.setVisibility(View.INVISIBLE);
                masterLayout.setVisibility(View.INVISIBLE);
                slaveLayout.setVisibility(View.INVISIBLE);
                enterGroupIdLayout.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                EditText editText = groupIdInput.getEditText();
                editText.requestFocus();
                // The exit action below hides the keyboard again, so leaving the entry by any
                // transition closes it.
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
        enterGroupIdState.setExitAction(new Runnable() {
            @Override
            public void run() {
                EditText editText = groupIdInput.getEditText();
                editText.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        final TextView freeAccessText = findViewById(R.id.group_members_get_free_access_to_the_content);
        leadGroupState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                // Progress stays visible and the id blank until a GroupEvent with a status moves
                // the screen on to groupMemberState.
                setPendingConnected(true);
                askLayout.setVisibility(View.INVISIBLE);
                masterLayout.setVisibility(View.VISIBLE);
                slaveLayout.setVisibility(View.INVISIBLE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                groupIdView.setText("");
                freeAccessText.setText(getString(R.string.group_members_get_free_access_to_the_content,
                        selectedBundle.getName()));
            }
        });
        // createGroup runs when the transition ends, not in the enter action, so entering this
        // scene in any other way does not create a group.
        stateMachine.setTransition(leadGroupState, new TransitionBuilder().addListener(new Transition.Listener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                createGroup();
            }
        }));
        groupMemberState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                setPendingConnected(true);
                askLayout.setVisibility(View.INVISIBLE);
                masterLayout.setVisibility(View.VISIBLE);
                slaveLayout.setVisibility(View.INVISIBLE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                // The leader's tour and roaming controllers are switched out of member mode; the
                // member scenes switch them back in.
                startTourController.setGroupSlave(false);
                bundleRoamingController.setGroupSlave(false);
                TravelerGroup.GroupStatus status = travelerGroup.getStatus();
                // Shows the group id that other travellers type into the Join field.
                groupIdView.setText(status.getGroupId());
                freeAccessText.setText(getString(R.string.group_members_get_free_access_to_the_content,
                        selectedBundle.getName()));
            }
        });
        joinGroupState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                setPendingConnected(false);
                askLayout.setVisibility(View.INVISIBLE);
                masterLayout.setVisibility(View.INVISIBLE);
                slaveLayout.setVisibility(View.INVISIBLE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
            }
        });
        // joinGroup runs at the end of the transition into joinGroupState; the resulting
        // GroupEvent is handled by handleGroupChange.
        stateMachine.setTransition(joinGroupState, new TransitionBuilder().addListener(new Transition.Listener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                joinGroup();
            }
        }));
        final TextView slaveDownloadHint = findViewById(R.id.group_traveling_slave_download_hint);
        final View downloadButton = findViewById(R.id.download);
        // Enter action for a member whose bundle is already downloaded, so the download hint and
        // button stay hidden.
        Runnable setup = new Runnable() {
            @Override
            public void run() {
                setPendingConnected(false);
                askLayout.setVisibility(View.INVISIBLE);
                masterLayout.setVisibility(View.INVISIBLE);
                slaveLayout.setVisibility(View.VISIBLE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                slaveDownloadHint.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                startTourController.setGroupSlave(true);
                bundleRoamingController.setGroupSlave(true);
            }
        };
        travelerMasterState.setEnterAction(setup);
        // Member whose bundle is not downloaded: shows the hint naming the bundle and the download
        // button that opens ProvisioningActivity.
        travelerSlaveState.setEnterAction(new Runnable() {
            @Override
            public void run() {
                setPendingConnected(false);
                askLayout.setVisibility(View.INVISIBLE);
                masterLayout.setVisibility(View.INVISIBLE);
                slaveLayout.setVisibility(View.VISIBLE);
                enterGroupIdLayout.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                slaveDownloadHint.setText(getString(R.string.group_traveling_slave_download_hint,
                        selectedBundle.getName()));
                slaveDownloadHint.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                startTourController.setGroupSlave(true);
                bundleRoamingController.setGroupSlave(true);
            }
        });
    }


    /**
     * Shown when the connection drops while a group call is pending. The negative button leaves
     * the group; reconnect repeats the pending call. The injected activity is cast to this screen.
     */
    public static class DisconnectedWhileCreatingGroupDialog extends DisconnectedFromGroupDialogBase {
        @Inject
        Activity activity;

        @Override
        protected void onNegativeButton() {
            getHostActivity().leaveGroup();
        }

        private NearbyDevicesActivity getHostActivity() {
            return (NearbyDevicesActivity) activity;
        }

        @Override
        protected void reconnect() {
            getHostActivity().retryPendingConnection();
        }
    }

    /**
     * Records the pending kind first, so that a dialog shown now and a later retry use the same
     * value.
     */
    void setPendingConnected(Boolean value) {
        pendingConnection.set(value);
        if (travelerGroup.isDisconnected()) {
            showDisconnectedDialog(value);
        }
    }

    /**
     * Resets to no pending call and dismisses the dialog shown under the shared tag.
     */
    void clearPendingConnection() {
        pendingConnection.set(null);
        fragmentHelper.dismissDialog("DISCONNECTED_FROM_GROUP");
    }

    void joinGroup() {
        travelerGroup.joinGroup(enteredGroupId, groupName);
    }

    /**
     * Group id is a prefix plus the target id. Example: tour 42 gives "tour_42", while a bundle
     * alone gives "bundle_" plus its id; resolveGroupTarget parses the same form back.
     */
    void createGroup() {
        String groupId;
        if (selectedTour == null) {
            groupId = bundleGroupPrefix + selectedBundle.getId();
        } else {
            groupId = tourGroupPrefix + selectedTour.getId();
        }
        travelerGroup.createGroup(groupId, groupName);
    }

    void leaveGroup() {
        travelerGroup.leaveGroup();
        // Recomputes the scene from whatever status the group reports after leaving.
        refreshState();
    }

    /**
     * Nothing is repeated when no call is pending. While still disconnected the dialog is shown
     * again; otherwise the call matching the current scene is sent again, and other scenes send
     * nothing.
     */
    void retryPendingConnection() {
        Boolean connect = pendingConnection.get();
        if (connect != null) {
            if (travelerGroup.isDisconnected()) {
                showDisconnectedDialog(connect);
            } else if (TransitionHelper.isCurrent(leadGroupState)) {
                createGroup();
            } else if (TransitionHelper.isCurrent(joinGroupState)) {
                joinGroup();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the stored name stays unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    onGroupNameResult(data);
                    break;
            }
        }
    }

    private void onGroupNameResult(Intent data) {
        groupName = data.getStringExtra("Extra_Group_name");
        // Persisted under the key read in onCreate; commit writes synchronously before the label
        // is updated.
        sharedPreferences.edit().putString("USER_GROUP_NAME", groupName).commit();
        nameView.setText(groupName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With a group, back asks to quit instead of closing. From the id entry it returns
                // to the locked or default scene. Otherwise the normal back handling runs.
                if (hasGroupToQuit()) {
                    showNamedDialog(DEFAULT_DIALOG, new ConfirmQuitGroupDialog());
                    return true;
                } else if (TransitionHelper.isCurrent(enterGroupIdState)) {
                    stateMachine.transitionTo(isBundleRestricted() ? lockedState : defaultState);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean hasGroupToQuit() {
        // True when a group status exists, except when opened from the map with the selected tour
        // or bundle already running. Example: from the map with the current tour selected, back
        // closes without a prompt.
        return !startedFromMap || !isSelectedActive() ? travelerGroup.getStatus() != null : false;
    }

    private boolean isSelectedActive() {
        // The tour is compared when one is selected, otherwise the bundle; a null bundle counts as
        // not active.
        return selectedTour != null ? selectedTour.equals(belmeVo.getCurrentTour())
                : (selectedBundle != null ? selectedBundle.equals(belmeVo.getCurrentBundle()) : false);
    }

    @Override
    protected boolean handleUpNavigation() {
        if (hasGroupToQuit()) {
            showNamedDialog(DEFAULT_DIALOG, new ConfirmQuitGroupDialog());
            return true;
        }
        return super.handleUpNavigation();
    }

    /**
     * Only successful events for the selected bundle matter. The event's instance replaces the
     * stored one so scene choice sees its new state.
     */
    public void onEventMainThread(BundleStateEvent event) {
        if (event.isSuccessful()) {
            Bundle2 bundle = event.getBundle();
            if (bundle.equals(selectedBundle)) {
                selectedBundle = bundle;
                refreshState();
            }
        }
    }

    private void refreshState() {
        Scene newState = currentState();
        // A transition is started only when the computed scene differs from the current one, so
        // enter actions are not rerun for an unchanged state.
        if (!TransitionHelper.isCurrent(newState)) {
            stateMachine.transitionTo(newState);
        }
    }

    public void onEventMainThread(BundleEvent event) {
        String bundleId = event.getBundleId();
        // The selected bundle is reloaded by uuid when an event names its id, and the scene is
        // then recomputed.
        if (bundleId.equals(selectedBundle.getId())) {
            selectedBundle = bundleDao.findByUuid(bundleId);
            refreshState();
        }
    }

    /**
     * The flag picks the dialog's message (leading or joining). The tag is the one that
     * clearPendingConnection and onReconnected look up.
     */
    void showDisconnectedDialog(boolean pendingConnected) {
        DisconnectedWhileCreatingGroupDialog dialog = new DisconnectedWhileCreatingGroupDialog();
        dialog.setupMessage(pendingConnected);
        fragmentHelper.showDialog("DISCONNECTED_FROM_GROUP", dialog);
    }

    /**
     * The member list is always refreshed first; what follows depends on the scene. While leading,
     * a status moves to groupMemberState. The leader and member scenes redraw their lists, and the
     * join scene resolves the group's target.
     */
    public void onEventMainThread(GroupEvent groupEvent) {
        TravelerGroup.GroupStatus status = travelerGroup.getStatus();
        updateMemberList(status);
        if (TransitionHelper.isCurrent(leadGroupState)) {
            if (status != null) {
                stateMachine.transitionTo(groupMemberState);
            }
        } else if (TransitionHelper.isCurrent(groupMemberState)) {
            masterRecycler.getAdapter().notifyDataSetChanged();
        } else if (TransitionHelper.isCurrent(joinGroupState)) {
            handleGroupChange(status);
        } else if (TransitionHelper.isCurrent(travelerMasterState) || TransitionHelper.isCurrent(travelerSlaveState)) {
            // A member whose status became null was removed; the toast reports it and the screen
            // returns to the locked or default scene.
            if (status == null) {
                toastHelper.show(R.string.removed_from_group, Toast.LENGTH_SHORT);
                stateMachine.transitionTo(isBundleRestricted() ? lockedState : defaultState);
            } else {
                slaveRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void updateMemberList(TravelerGroup.GroupStatus status) {
        if (status != null) {
            // Remove buttons are offered only to the group's master; a null status empties the
            // list.
            joinedAdapter.setAllowRemoval(status.isMaster());
            joinedAdapter.setItems(status.getMembers());
        } else {
            joinedAdapter.setItems(null);
        }
    }

    /**
     * An unresolved target while connected means a wrong id, so the error is shown and the entry
     * scene returns. While disconnected the join scene is kept, and the dialog handles the retry.
     */
    private void handleGroupChange(TravelerGroup.GroupStatus status) {
        Object target = resolveGroupTarget(status);
        if (target == null) {
            if (!travelerGroup.isDisconnected()) {
                groupIdInput.setError(getString(R.string.wrong_group_id));
                stateMachine.transitionTo(enterGroupIdState);
            }
        } else {
            selectTarget(target);
            // Ownership is refreshed only for bundles that are neither purchased nor free.
            if (!isBundleRestricted()) {
                // read entitlement status
                bundleOwnershipUpdateStrategy.updateOwnership(selectedBundle.getId());
            }
            // The scene is chosen from the newly selected bundle's download state, as currentState
            // does for members.
            stateMachine.transitionTo(selectedBundle.isDownloaded() ? travelerMasterState : travelerSlaveState);
        }
    }

    private boolean isBundleRestricted() {
        // True when the bundle is purchased or free; the screen then offers leading (lockedState)
        // instead of buying.
        return selectedBundle.isPurchased() || selectedBundle.isFree();
    }

    /**
     * Parses the group's target back into an object. Example: "tour_42" gives belmeVo.getTour(42),
     * and "bundle_" plus an id gives the bundle found by that uuid. A null status or target, an
     * unknown prefix, or any exception (such as a non-numeric tour id) gives null.
     */
    private Object resolveGroupTarget(TravelerGroup.GroupStatus status) {
        try {
            if (status != null) {
                String target = status.getGroupInfo().getTarget();
                if (target != null) {
                    if (target.startsWith(tourGroupPrefix)) {
                        long tourId = Long.parseLong(target.substring(tourGroupPrefix.length()));
                        return belmeVo.getTour(tourId);
                    } else if (target.startsWith(bundleGroupPrefix)) {
                        String bundleId = target.substring(bundleGroupPrefix.length());
                        return bundleDao.findByUuid(bundleId);
                    }
                }
            }
        } catch (Exception ignore) {
            // error decoding - return null
        }
        return null;
    }

    private void removeMember(String memberId) {
        travelerGroup.removeMember(memberId);
    }

    @Override
    public void onReconnected() {
        // A pending call is repeated only if the disconnected dialog was showing; the dialog is
        // removed first.
        Fragment fragment = fragmentHelper.findFragmentByTag("DISCONNECTED_FROM_GROUP");
        if (fragment != null) {
            fragmentHelper.remove(fragment);
            retryPendingConnection();
        }
    }

    @Override
    public void onDisconnected() {
        // The dialog appears only while a lead or join call is pending; default and locked scenes
        // stay silent.
        Boolean connect = pendingConnection.get();
        if (connect != null) {
            showDisconnectedDialog(connect);
        }
    }
}
