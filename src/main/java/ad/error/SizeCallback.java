package ad.error;

/**
 * Receives the new width and height together in one call.
 */
public interface SizeCallback {
    void onSizeChanged2(int width, int height);
}
