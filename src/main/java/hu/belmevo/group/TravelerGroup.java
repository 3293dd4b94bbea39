package hu.belmevo.group;

import com.google.inject.ImplementedBy;

import hu.belmevo.guide.group.GroupMember;

import java.util.List;

/**
 * This device's travel group, kept on the group back end: lead one, join one by its id, see and
 * remove members, leave. Changes are posted as GroupEvent and GroupStatusEvent.
 */
@ImplementedBy(TravelerGroupImpl.class)
public interface TravelerGroup {

    /** Told when the connection to the group back end is lost and back. */
    interface Listener {

        /** The connection is back. */
        void onReconnected();

        /** The connection is lost. */
        void onDisconnected();
    }

    /** What the group is about: the tour or bundle it was made for. */
    class GroupInfo {
        private final String target;

        public GroupInfo(String target) {
            this.target = target;
        }

        /** "tour_" and a tour id, or "bundle_" and a bundle id. */
        public String getTarget() {
            return target;
        }
    }

    /** The group as this device sees it. */
    class GroupStatus {
        private final String groupId;
        private final GroupInfo groupInfo;
        private final String ownerId;
        private final List<GroupMember> members;
        private final String selfId;

        public GroupStatus(String groupId, GroupInfo groupInfo, String ownerId, List<GroupMember> members,
                String selfId) {
            this.groupId = groupId;
            this.groupInfo = groupInfo;
            this.ownerId = ownerId;
            this.members = members;
            this.selfId = selfId;
        }

        public CharSequence getGroupId() {
            return groupId;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public List<GroupMember> getMembers() {
            return members;
        }

        public GroupMember getSelf() {
            for (GroupMember member : members) {
                if (member.getId().equals(selfId)) {
                    return member;
                }
            }
            return null;
        }

        /** Whether this device leads the group. */
        public boolean isMaster() {
            GroupMember self = getSelf();
            return self != null && self.isLeader();
        }

        /** Whether this device made the group; its leaving dismisses it. */
        public boolean isOwner() {
            return selfId.equals(ownerId);
        }
    }

    /** Whether group travel can be used: a group back end is set. */
    boolean isEnabled();

    /** The id of the group this device is in, or null. */
    String getCurrentGroup();

    /** The group, or null when this device is in none. */
    GroupStatus getStatus();

    /** Whether the last call to the group back end failed. */
    boolean isDisconnected();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** Makes a group for the target, led by this device under the name. */
    void createGroup(String target, String name);

    void joinGroup(String groupId, String name);

    /** Leaves the group; the owner's leaving dismisses it. */
    void leaveGroup();

    /** The leader takes a member out. */
    void removeMember(String memberId);
}
