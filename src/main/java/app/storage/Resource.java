package app.storage;

import androidx.room.t0_2;

import stream.BufferedDataSource;

import java.io.Closeable;

/**
 * Readable resource; closing it releases whatever getSource opened.
 */
public abstract class Resource implements Closeable {
    public abstract t0_2 getDatabaseTransaction();

    public abstract BufferedDataSource getSource();
}
