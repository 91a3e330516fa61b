/*
 * Holds one shared UTF-8 Charset, looked up by name once when the class loads.
 */
package ad.error;

import java.nio.charset.Charset;

public class Utf8Constants {

    public final static Charset UTF8 = Charset.forName("UTF-8");
}
