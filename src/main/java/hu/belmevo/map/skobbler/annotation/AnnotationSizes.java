package hu.belmevo.map.skobbler.annotation;

/**
 * The sizes the map draws annotation images in.
 */
public final class AnnotationSizes {

    private static final int[] SUPPORTED = { 32, 64, 128, 256 };

    private AnnotationSizes() {
    }

    /** The smallest supported size that holds the given one, or the largest. */
    public static int toSupportedSize(int size) {
        for (int supported : SUPPORTED) {
            if (size <= supported) {
                return supported;
            }
        }
        return SUPPORTED[SUPPORTED.length - 1];
    }
}
