package bratania.android.wls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JobDispatcherServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobDispatcherService service = Robolectric.setupService(JobDispatcherService.class);

    private static JobWorkItem work(PendingIntent pendingIntent) {
        // The service sends only work items that have this action and a PendingIntent in this
        // extra.
        return new JobWorkItem(new Intent(JobDispatcherService.ACTION_DISPATCH_JOB)
                .putExtra(JobDispatcherService.EXTRA_PENDING_INTENT, pendingIntent));
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void runningTheJobSendsEachQueuedIntentAndCompletesIt() {
        // Both use request code 0, but the different actions keep them separate PendingIntents.
        PendingIntent first = PendingIntent.getBroadcast(app, 0, new Intent("test.FIRST"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent second = PendingIntent.getBroadcast(app, 0, new Intent("test.SECOND"), PendingIntent.FLAG_IMMUTABLE);
        JobWorkItem item1 = work(first);
        JobWorkItem item2 = work(second);
        JobParameters params = mock(JobParameters.class);
        when(params.getJobId()).thenReturn(JobDispatcherService.JOB_ID);
        // The null return ends the queue.
        when(params.dequeueWork()).thenReturn(item1, item2, null);

        // Returning true means the job continues off the calling thread, so the checks below wait
        // with a timeout.
        assertTrue(service.onStartJob(params));

        // Waits up to five seconds for the last item. Items are handled in order, so the first one
        // is already complete by then.
        verify(params, timeout(5_000)).completeWork(item2);
        verify(params).completeWork(item1);
        assertEquals(List.of("test.FIRST", "test.SECOND"), broadcastActions());
    }

    @Test
    public void cancelledIntentIsLoggedCompletedAndTheQueueGoesOn() {
        PendingIntent cancelled = PendingIntent.getBroadcast(app, 0, new Intent("test.GONE"), PendingIntent.FLAG_IMMUTABLE);
        // Sending a cancelled PendingIntent fails. The failure is logged, the item is still
        // completed and the queue moves on.
        cancelled.cancel();
        PendingIntent next = PendingIntent.getBroadcast(app, 0, new Intent("test.NEXT"), PendingIntent.FLAG_IMMUTABLE);
        // An item with another action is completed without sending anything.
        JobWorkItem malformed = new JobWorkItem(new Intent("test.OTHER_ACTION"));
        JobWorkItem gone = work(cancelled);
        JobWorkItem item = work(next);
        JobParameters params = mock(JobParameters.class);
        when(params.getJobId()).thenReturn(JobDispatcherService.JOB_ID);
        when(params.dequeueWork()).thenReturn(malformed, gone, item, null);

        service.onStartJob(params);

        verify(params, timeout(5_000)).completeWork(item);
        verify(params).completeWork(gone);
        verify(params).completeWork(malformed);
        assertEquals(List.of("test.NEXT"), broadcastActions());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("pending intent was cancelled")));
    }

    @Test
    public void foreignJobIdIsRefused() {
        JobParameters params = mock(JobParameters.class);
        // Any job id other than JOB_ID makes onStartJob return false.
        when(params.getJobId()).thenReturn(7);
        assertFalse(service.onStartJob(params));
    }
}
