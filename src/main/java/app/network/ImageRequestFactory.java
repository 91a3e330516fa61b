/*
 * Declares how an image URL, a Glide data callback, a Volley priority and a header map are turned
 * into a Volley request that yields raw bytes.
 */
package app.network;

import com.android.volley.Request;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;
import java.util.Map;

public interface ImageRequestFactory {
    Request<byte[]> createImageRequest(final String url,
                                       final DataFetcher.DataCallback<? super InputStream> callback,
                                       final Request.Priority priority,
                                       Map<String,String> headers);
}
