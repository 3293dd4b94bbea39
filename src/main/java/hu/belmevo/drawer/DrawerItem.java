package hu.belmevo.drawer;

/**
 * A row of the navigation drawer.
 */
public interface DrawerItem {

    int getId();

    int getIcon();

    CharSequence getText();

    boolean isEnabled();

    boolean isSelected();

    void setSelected(boolean selected);
}
