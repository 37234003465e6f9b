// Stand-in for bratania's temp_file_provider library (not served by any registry): temporary files that expire.
package bratania.android.temp_file_provider;

import android.content.Context;

import java.io.File;

/**
 * Temporary files in the app's cache: each lives in a folder named for its expiration time, which
 * {@link TempFilesCleanerService} deletes once that time has passed.
 */
public final class TempFileProvider {

    private TempFileProvider() {
    }

    static File getRootDir(Context context) {
        return new File(context.getCacheDir(), "temp_files");
    }

    /**
     * A new temporary file {@code name + extension} (not created yet) that expires at {@code expirationTime}
     * (milliseconds since the epoch), in the sub-folder {@code directory} if not {@code null}.
     */
    public static File newTempFile(Context context, long expirationTime, String name, String extension, String directory) {
        File dir = new File(getRootDir(context), Long.toString(expirationTime));
        if (directory != null) dir = new File(dir, directory);
        dir.mkdirs();
        return new File(dir, name + extension);
    }
}
