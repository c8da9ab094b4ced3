package processing;

/**
 * The image processor the application uses.
 */
public class DefaultImageProcessor implements ImageProcessor {
}
