package app.omid;

/**
 * Only INACTIVE lets OmidActivator attempt activation. ACTIVE and ERROR are never left once
 * reached.
 */
public enum OmidState {
    /**
     * NO_SDK if OMID native SDK is not present in the app, i.e. the
     * {@link OmidReflector#isAvailable} flag is false.
     */
    NO_SDK(0),
    /**
     * ACTIVE after most recent activation of OMID.
     */
    ACTIVE(1),
    /**
     * INACTIVE after creation when OMID native SDK is present.
     */
    INACTIVE(2),
    /**
     * ERROR if activating OMID or creating the partner failed.
     */
    ERROR(3);

    public final int code;

    OmidState(int code) {
        this.code = code;
    }
}
