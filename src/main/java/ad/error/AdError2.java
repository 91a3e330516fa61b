/*
 * Describes an error as a code plus optional text, throwable and nested AdError2 cause, so errors
 * form a chain. getRootErrorCategory follows the chain to its last link, and getDetailedMessage
 * renders every link recursively into one string.
 */
package ad.error;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.render.ErrorCategory;

public class AdError2 {
    @NonNull
    public final ErrorCode code;
    @Nullable
    public final String information;
    @Nullable
    public final Throwable exception;
    @Nullable
    public final AdError2 cause;

    public AdError2(@NonNull final ErrorCode code) {
        this(code, null, null, null);
    }

    public AdError2(@NonNull final ErrorCode code, @Nullable final String information) {
        this(code, information, null, null);
    }

    public AdError2(@NonNull final ErrorCode code,
             @Nullable final String information,
             @Nullable final Throwable exception,
             @Nullable final AdError2 cause) {
        this.code = code;
        this.information = information;
        this.exception = exception;
        this.cause = cause;
    }

    public AdError2(@NonNull final ErrorCode code, @Nullable final Throwable exception) {
        this(code, null, exception, null);
    }

    @NonNull
    public ErrorCategory getRootErrorCategory() {
        // Recursion ends at the deepest error. For A caused by B caused by C, this returns the
        // category of C's code and ignores A's and B's.
        return cause != null ? cause.getRootErrorCategory() : code.category;
    }

    @NonNull
    public String getDetailedMessage() {
        final String causeMessage;
        if (cause == null) {
            causeMessage = "null";
        } else {
            causeMessage = cause.getDetailedMessage();
        }
        // Each cause adds its whole detailed message, nested inside the outer one; a null
        // information prints as "null" through String.format.
        return String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                code.name(), information, Log.getStackTraceString(exception), causeMessage);
    }
}
