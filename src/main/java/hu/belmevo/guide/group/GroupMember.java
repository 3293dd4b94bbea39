package hu.belmevo.guide.group;

/**
 * A device in a travel group, by its id and the name its user chose.
 */
public class GroupMember {

    private final String id;
    private final String name;
    private final boolean leader;

    public GroupMember(String id, String name, boolean leader) {
        this.id = id;
        this.name = name;
        this.leader = leader;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLeader() {
        return leader;
    }
}
