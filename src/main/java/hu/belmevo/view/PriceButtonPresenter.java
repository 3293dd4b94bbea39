package hu.belmevo.view;

import com.pocketguideapp.sdk.bundle.Bundle2;

/**
 * Builds the texts of a bundle's price button.
 */
public interface PriceButtonPresenter
{
    void setBundle(Bundle2 bundle);

    void setUpdating(boolean updating);

    /**
     * The headline and the subline in one line, e.g. "$4.99 for offline use".
     */
    String getSingleLinePresentation();
}
