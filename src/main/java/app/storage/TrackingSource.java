package app.storage;

import stream.BufferedDataSource;
import stream.DataBuffer;
import stream.DataSource;
import stream.DelegatingSource;

import transfer.TransferState;

import java.io.IOException;

/**
 * Passes reads through and records the failure: mode 0 keeps any exception in errorTarget, mode 1
 * stores IOExceptions on the TransferState.
 */
public final class TrackingSource extends DelegatingSource {
    public final int mode;
    public Object errorTarget;

    public TrackingSource(DataSource implementation) {
        super(implementation);
        this.mode = 0;
    }

    public TrackingSource(TransferState state, BufferedDataSource source) {
        super(source);
        this.mode = 1;
        this.errorTarget = state;
    }

    @Override
    public final long read(DataBuffer sink, long byteCount) {
        try {
            switch (this.mode) {
                case 0:
                    try {
                        return super.read(sink, byteCount);
                    }
                    catch (Exception exception) {
                        // Overwrites any earlier stored exception; only the latest failure is
                        // kept.
                        this.errorTarget = exception;
                        throw exception;
                    }
                default:
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        return super.read(sink, byteCount);
                    }
                    catch (IOException exception) {
                        ((TransferState) this.errorTarget).readFailure = exception;
                        throw exception;
                    }
            }
        }
        catch (Throwable thrown) {
            // Rethrows the original exception unchanged, checked ones included, so callers see the
            // real failure type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
