/*
 * Opens a "content" URI read-only through the application's ContentResolver and returns a raw file
 * descriptor number.
 */
package com.cyralix.power.core.bridge;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;

import core.App;

import java.io.FileNotFoundException;
import java.util.Objects;

@Keep
public final class Content {
    public static final Content INSTANCE = new Content();

    public static final int open(String url) throws FileNotFoundException {
        Uri uri = Uri.parse(url);

        // Objects.equals handles a missing scheme: "notes.txt" has a null scheme, so it throws
        // with "Unsupported scheme null".
        if (!Objects.equals(uri.getScheme(), "content"))
            throw new UnsupportedOperationException(
                "Unsupported scheme " + uri.getScheme());

        ParcelFileDescriptor descriptor = App.instance.getApplication().getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null)
            throw new FileNotFoundException(uri + " not found");
        // After detachFd the caller owns the descriptor and must close it.
        return descriptor.detachFd();
    }

    private Content() {
    }
}
