package hu.belmevo.tickets.viator.event;

/**
 * A product category was chosen; 0 is all of them.
 */
public class CategorySelectedEvent {

    private final int categoryId;

    public CategorySelectedEvent(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
