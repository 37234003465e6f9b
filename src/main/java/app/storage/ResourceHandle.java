package app.storage;

import androidx.room.t0_2;

import closeutil.Closeables;
import sourceutil.Sources;
import stream.BufferedDataSource;
import stream.FilePath;
import stream.FileSystemAccess;
import stream.RealBufferedDataSource;

import java.io.Closeable;

/**
 * Resource backed by a file path; the buffered source is opened lazily once and reused until
 * close.
 */
public final class ResourceHandle extends Resource {
    public final FilePath path;
    public final FileSystemAccess fileSystem;
    public final String function;
    public final Closeable closeable;
    public RealBufferedDataSource cachedSource;
    public boolean isClosed;

    public ResourceHandle(FilePath path, FileSystemAccess fileSystem, String function, Closeable closeable) {
        super();
        this.path = path;
        this.fileSystem = fileSystem;
        this.function = function;
        this.closeable = closeable;
    }

    @Override
    public final synchronized BufferedDataSource getSource() {
        // Once closed the handle never reopens a source.
        if (this.isClosed) {
            throw new IllegalStateException("closed");
        }
        RealBufferedDataSource source = this.cachedSource;
        if (source != null) {
            return source;
        }
        // Cached so repeated calls share one buffered source and its read position.
        return this.cachedSource = Sources.buffer(this.fileSystem.openSource(this.path));
    }

    @Override
    public final t0_2 getDatabaseTransaction() {
        return null;
    }

    @Override
    public final synchronized void close() {
        // Marked closed first so getSource fails even if closing below throws.
        this.isClosed = true;
        RealBufferedDataSource source = this.cachedSource;
        if (source != null) {
            // Errors while closing are swallowed so the extra closeable is still closed.
            Closeables.closeQuietly(source);
        }
        Closeable closeable = this.closeable;
        if (closeable != null) {
            Closeables.closeQuietly(closeable);
        }
    }
}
