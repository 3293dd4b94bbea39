package hu.belmevo.model;

import com.pocketguideapp.sdk.model.DisplayableMediaFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's media factory: media are the downloaded files of the bundles.
 */
@Singleton
public class InternalDisplayableMediaFactoryImpl implements DisplayableMediaFactory {

    @Inject
    public InternalDisplayableMediaFactoryImpl() {
    }
}
