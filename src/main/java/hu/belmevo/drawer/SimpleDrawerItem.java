/*
 * Drawer row whose icon, text and id are fixed at construction and which is always enabled; only
 * its selected flag changes, through setSelected.
 */
package hu.belmevo.drawer;

/**
 * An enabled drawer row with an icon and a text.
 */
public class SimpleDrawerItem implements DrawerItem {

    private final int icon;

    private final String text;

    private final int id;

    /**
     * False until setSelected is called.
     */
    private boolean selected;

    public SimpleDrawerItem(int icon, String text, int id) {
        this.icon = icon;
        this.text = text;
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public boolean isEnabled() {
        // Never disabled: the result does not depend on any field.
        return true;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
