/*
 * Preload progress stages, each with a fixed int code from 1 to 4.
 */
package ad.error;

public enum PreloadStatus {
    NEVER(1),
    INSUFFICIENT(2),
    ENOUGH(3),
    COMPLETE(4);

    public final int code;

    PreloadStatus(final int code) {
        this.code = code;
    }
}
