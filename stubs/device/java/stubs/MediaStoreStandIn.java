/*
 * Stand-in for Android's media provider (authority "media", MediaStore), which Robolectric does
 * not have. It keeps the rows App.saveBitmapToSd makes: insert takes DISPLAY_NAME and
 * RELATIVE_PATH and places the file under the device's external storage (RELATIVE_PATH
 * "Pictures/cocorostamp/000001/" is <external storage>/Pictures/cocorostamp/000001/),
 * openOutputStream writes that real file, update merges values into the row, and query answers
 * its DATA path. The device registers it at boot.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {
    /** Rows by id: the values inserted or updated, with DATA set to the file's path. */
    private final Map<Long, ContentValues> rows = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        long id = nextId++;
        rows.put(id, row);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        // The stream is handed to Robolectric's content resolver rather than served by openFile:
        // closing a ParcelFileDescriptor there needs java.io opened to reflection on this JDK.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(itemUri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        ContentValues row = row(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app deletes no media");
    }

    private ContentValues row(Uri uri) {
        return rows.get(ContentUris.parseId(uri));
    }
}
