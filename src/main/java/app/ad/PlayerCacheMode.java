/*
 * Lists the movie player cache modes, each with a fixed integer code from 0 to 2.
 */
package app.ad;

public enum PlayerCacheMode {
    NOT_MOVIE(0), // 動画ではない場合
    FULL_CACHE_PLAYER(1), // 完全キャッシュの動画
    PARTIAL_CACHE_PLAYER(2), // 部分キャッシュの動画
    ;

    public final int code;

    PlayerCacheMode(int code) {
        this.code = code;
    }
}
