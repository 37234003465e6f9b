// Stand-in for a small callback type of the dashboard libraries (not served by any registry).
package concurrent;

import java.util.concurrent.Executor;

/** Runs each task at once on the calling thread. */
public enum DirectExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
