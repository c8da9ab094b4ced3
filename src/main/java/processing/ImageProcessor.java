package processing;

/**
 * Image processor the application hands to the inference code (OnnxApplication.createImageProcessor).
 */
public interface ImageProcessor {
}
