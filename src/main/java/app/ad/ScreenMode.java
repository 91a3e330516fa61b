/*
 * Lists the display modes with integer codes 0 and 1.
 */
package app.ad;

public enum ScreenMode {
    NORMAL(0),
    FULL_SCREEN(1),
    ;

    public final int code;

    ScreenMode(int code) {
        this.code = code;
    }
}
