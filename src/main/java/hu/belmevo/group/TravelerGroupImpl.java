/*
 * Keeps this device's view of its travel group in step with an HTTP back end. Create and join bump
 * a generation counter and run as Request objects on the executor, and each answer is posted back
 * to the handler, where onResult or onFailure applies it only if its generation is still current.
 * An accepted answer while in a group schedules the refresh runnable, so polling repeats every
 * REFRESH_MS. A current failure sets the disconnected state and starts the probe runnable, which
 * retries until the back end answers. Request threads do not change status, disconnected or
 * generation; they only post back to the handler.
 */
package hu.belmevo.group;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pocketguideapp.sdk.model.Device;

import de.greenrobot.event.EventBus;

import hu.belmevo.controller.GroupAwareMediaPlayerController;
import hu.belmevo.guide.group.GroupMember;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Talks to the group back end off the main thread and takes its answers on the main thread. While
 * in a group it asks again every few seconds. A failed call marks the group disconnected, and
 * playback then waits for the group, until the back end answers again.
 */
@Singleton
public class TravelerGroupImpl implements TravelerGroup {

    /**
     * Both the delay between refreshes while in a group and the delay before each reconnect probe.
     */
    static final long REFRESH_MS = 5000;
    /** The generation of the probe that tells when the back end can be reached again. */
    private static final int PROBE = -2;

    private final Provider<String> url;
    private final Device device;
    private final ObjectMapper mapper;
    private final EventBus eventBus;
    private final Handler handler;
    private final Executor executor;
    private final GroupAwareMediaPlayerController mediaPlayerController;
    /**
     * Copy-on-write, so a listener may add or remove listeners while setDisconnected is iterating.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private GroupStatus status;
    /**
     * Set by a failed current call or probe, and cleared by an accepted answer or a successful
     * probe.
     */
    private boolean disconnected;
    /** Counts the calls that change the group, so an older answer does not undo a newer call. */
    private int generation;

    /**
     * Re-fetches the group with the current generation, so its answer is dropped if a create or
     * join was issued meanwhile; onResult schedules the next run, which makes the polling loop.
     * Once status is null a queued run does nothing.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (status != null) {
                call("GET", "groups/" + Uri.encode(status.getGroupId().toString()), generation);
            }
        }
    };

    /**
     * Asks for the group list with generation PROBE; a 200, 204 or 404 answer counts as reachable
     * and only clears disconnected, while another failure reschedules the probe in onFailure.
     */
    private final Runnable probe = new Runnable() {
        @Override
        public void run() {
            executor.execute(new Request("GET", "groups", PROBE));
        }
    };

    @Inject
    public TravelerGroupImpl(@Named("GROUP_API_URL") Provider<String> url, Device device, ObjectMapper mapper,
            EventBus eventBus, Handler handler, Executor executor,
            GroupAwareMediaPlayerController mediaPlayerController) {
        this.url = url;
        this.device = device;
        this.mapper = mapper;
        this.eventBus = eventBus;
        this.handler = handler;
        this.executor = executor;
        this.mediaPlayerController = mediaPlayerController;
    }

    @Override
    public boolean isEnabled() {
        // Group features are on only when the injected back-end URL is neither null nor empty.
        return !TextUtils.isEmpty(url.get());
    }

    @Override
    public String getCurrentGroup() {
        return status == null ? null : status.getGroupId().toString();
    }

    @Override
    public GroupStatus getStatus() {
        return status;
    }

    @Override
    public boolean isDisconnected() {
        return disconnected;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void createGroup(String target, String name) {
        // Pre-increment makes every earlier call's answer, including pending refreshes, stale in
        // onResult.
        call("POST", "groups?target=" + Uri.encode(target) + "&name=" + Uri.encode(name), ++generation);
    }

    @Override
    public void joinGroup(String groupId, String name) {
        call("POST", "groups/" + Uri.encode(groupId) + "/members?name=" + Uri.encode(name), ++generation);
    }

    @Override
    public void leaveGroup() {
        if (status != null) {
            // getCurrentGroup cannot return null here because status was just checked.
            String path = "groups/" + Uri.encode(getCurrentGroup()) + "/members/" + Uri.encode(device.getId());
            generation++;
            // Sent with generation -1, which is neither PROBE nor the counter (it counts up from
            // 0), so the back end's answer to the DELETE is dropped.
            executor.execute(new Request("DELETE", path, -1));
            // Leaves locally without waiting: the bumped generation matches, so status becomes
            // null, playback stops waiting, no refresh is scheduled and both group events are
            // posted.
            onResult(null, generation);
        }
    }

    @Override
    public void removeMember(String memberId) {
        if (status != null) {
            executor.execute(new Request("DELETE", "groups/" + Uri.encode(getCurrentGroup()) + "/members/"
                    + Uri.encode(memberId), -1));
            // The DELETE's own answer is ignored; the refresh 200 ms later fetches the group so
            // the removed member drops out of status.
            handler.postDelayed(refresh, 200);
        }
    }

    private void call(String method, String path, int generation) {
        // Cancels a queued refresh so it does not fire alongside the new call; the new call's
        // answer restarts polling.
        handler.removeCallbacks(refresh);
        executor.execute(new Request(method, path, generation));
    }

    /** On the main thread: the group as the back end gave it (null when it has no such group). */
    void onResult(GroupStatus status, int generation) {
        // A probe answer only ends the disconnected state; it leaves status alone and posts no
        // events.
        if (generation == PROBE) {
            setDisconnected(false);
            return;
        }
        // Answers from superseded calls are dropped, e.g. a refresh sent at generation 3 that
        // arrives after a join raised the counter to 4.
        if (generation != this.generation) {
            return;
        }
        this.status = status;
        setDisconnected(false);
        // Poll again only while in a group; a null status ends the loop.
        if (status != null) {
            handler.postDelayed(refresh, REFRESH_MS);
        }
        eventBus.post(new GroupEvent());
        eventBus.post(new GroupStatusEvent());
    }

    /** On the main thread: the back end could not be reached; it is tried again after a while. */
    void onFailure(int generation) {
        // A failure of a superseded call is ignored. Removing before posting leaves exactly one
        // probe pending, even when several current calls fail.
        if (generation == this.generation || generation == PROBE) {
            setDisconnected(true);
            handler.removeCallbacks(probe);
            handler.postDelayed(probe, REFRESH_MS);
            eventBus.post(new GroupEvent());
        }
    }

    private void setDisconnected(boolean value) {
        boolean changed = value != disconnected;
        disconnected = value;
        // Playback waits only while disconnected and in a group; this runs on every call, even
        // when the flag does not change.
        mediaPlayerController.setWaiting(value && status != null);
        // Listeners hear only real transitions: a second failure while already disconnected
        // notifies nobody, because the loop then walks an empty list.
        for (Listener listener : changed ? listeners : new ArrayList<Listener>()) {
            if (value) {
                listener.onDisconnected();
            } else {
                listener.onReconnected();
            }
        }
    }

    private GroupStatus parse(JsonNode group) {
        List<GroupMember> members = new ArrayList<GroupMember>();
        for (JsonNode member : group.get("members")) {
            members.add(new GroupMember(member.get("id").asText(), member.get("name").asText(),
                    member.get("leader").asBoolean()));
        }
        // asText(null) turns a JSON null target into null instead of the text "null".
        return new GroupStatus(group.get("id").asText(), new GroupInfo(group.get("target").asText(null)),
                group.get("owner").asText(), members, device.getId());
    }

    /** One call to the back end, as this device; its answer goes to the main thread. */
    private class Request implements Runnable {
        private final String method;
        private final String path;
        /**
         * The counter's value when the call was made, PROBE, or -1 for an answer that is to be
         * dropped.
         */
        private final int generation;

        Request(String method, String path, int generation) {
            this.method = method;
            this.path = path;
            this.generation = generation;
        }

        @Override
        public void run() {
            try {
                // The device id is always added as a member parameter: groups?target=a&name=b gets
                // "&member=" and groups/7 gets "?member=".
                String separator = path.contains("?") ? "&" : "?";
                HttpURLConnection connection = (HttpURLConnection) new URL(url.get() + path + separator + "member="
                        + Uri.encode(device.getId())).openConnection();
                connection.setRequestMethod(method);
                // Reading the code sends the request; a connection error throws IOException and is
                // reported through onFailure.
                int code = connection.getResponseCode();
                final GroupStatus result;
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    try {
                        result = parse(mapper.readTree(in));
                    } finally {
                        in.close();
                    }
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_NO_CONTENT) {
                    result = null;
                } else {
                    // Any other status, such as 500, is handled as a failure.
                    throw new IOException("HTTP " + code);
                }
                // Posted so that onResult runs on the handler's thread, not the executor's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result, generation);
                    }
                });
            } catch (IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFailure(generation);
                    }
                });
            }
        }
    }
}
