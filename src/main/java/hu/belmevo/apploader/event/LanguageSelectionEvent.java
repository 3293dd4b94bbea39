package hu.belmevo.apploader.event;

/**
 * Posted by the loader when the user has to choose the language of the guide.
 */
public class LanguageSelectionEvent {
}
