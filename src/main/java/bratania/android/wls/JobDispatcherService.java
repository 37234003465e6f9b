package bratania.android.wls;

import app.storage.PlatformCompat;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import bratania.android.underdogs.Api;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Param;

/**
 * Dispatches pending intents from {@link CommandReceiver} as jobs. This service
 * is used above Android 8.
 */
@Api(level = 26)
public final class JobDispatcherService extends JobService {

  /**
   * Shares its UUID with the authority of CommandReceiver's data URI.
   */
  private static final String ID = "4c470c59-48c7-4d3b-b9a5-726baad3e29e.JobDispatcherService";

  /**
   * Action of work intents carrying a {@link PendingIntent} to be sent.
   *
   * @see #EXTRA_PENDING_INTENT
   */
  public final static String ACTION_DISPATCH_JOB = ID + ".DISPATCH_JOB";

  /**
   * The pending-intent to be sent.
   */
  @Param(type = Param.Type.INPUT,
         required = true,
         dataTypes = PendingIntent.class)
  public final static String EXTRA_PENDING_INTENT = ID + ".PENDING_INTENT";

  /**
   * The job ID of this service.
   */
  public final static int JOB_ID = 38254664;

  /**
   * The job runner.
   */
  private JobRunner jobRunner;

  /**
   * Dispatches a {@link PendingIntent} which might take a long time.
   *
   * @param context the context.
   * @param intent  the intent to dispatch.
   * @return the result of enqueuing the job; or, below Android 8, 1 if the
   *         intent was sent and 0 if it was cancelled.
   * @see #enqueueJob(Context, PendingIntent, JobInfo)
   */
  @SuppressWarnings("UnusedReturnValue")
  public static int dispatchJob(@NonNull Context context,
                                @NonNull PendingIntent intent) {
    // Below Android 8 the intent is sent inline on the caller's thread.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A deadline of 0 asks the scheduler to run the work as soon as possible, with no constraint
      // to wait for.
      JobInfo jobInfo = newJobInfoBuilder(context)
          .setOverrideDeadline(0)
          .build();
      return enqueueJob(context, intent, jobInfo);
    } else {
      try {
        intent.send();
        return 1;
      } catch (PendingIntent.CanceledException e) {
        Log.e("WLS::AA65E7A2::12.16.0", ID + ": pending intent was cancelled: " + intent);
        return 0;
      }
    }
  }//dispatchJob()

  /**
   * Enqueues the to-be-executed {@code intent} with the provided {@link
   * JobInfo}.
   *
   * @param context the context.
   * @param intent  the to-be-executed code.
   * @param jobInfo the job info.
   * @return the scheduler's result, or 0 below Android 8.
   */
  @SuppressWarnings("WeakerAccess")
  public static int enqueueJob(@NonNull Context context,
                               @NonNull PendingIntent intent,
                               @NonNull JobInfo jobInfo) {
    // Stays 0 below Android 8, the same value JobScheduler returns on failure, so callers cannot
    // tell the two apart.
    int rc = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
      PlatformCompat.noop();
      // The PendingIntent travels inside the work item's intent extras and is read back in
      // JobRunner.
      rc = jobScheduler.enqueue(jobInfo,
          PlatformCompat.createJobWorkItem(new Intent(ACTION_DISPATCH_JOB).putExtra(EXTRA_PENDING_INTENT, intent)));
      if (rc == JobScheduler.RESULT_FAILURE) {
        Log.e("WLS::AA65E7A2::12.16.0", ID + "#enqueueJob() failed for: " + intent);
      }
    }
    return rc;
  }

  /**
   * Gets {@link JobInfo.Builder} for {@link JobDispatcherService}.
   *
   * @param context the context.
   * @return the builder.
   * @see #JOB_ID
   */
  @NonNull
  @SuppressWarnings("WeakerAccess")
  public static JobInfo.Builder newJobInfoBuilder(@NonNull Context context) {
    return new JobInfo.Builder(JOB_ID, new ComponentName(context, JobDispatcherService.class));
  }

  /**
   * Returning true keeps the job alive while JobRunner drains the queue in the background. Any
   * other job ID is refused.
   */
  @Override
  public boolean onStartJob(JobParameters params) {
    if (params.getJobId() == JOB_ID) {
      jobRunner = new JobRunner(params);
      jobRunner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      return true;
    }
    Log.e("WLS::AA65E7A2::12.16.0", ID + ": Job ID not supported: " + params.getJobId());
    return false;
  }

  /**
   * Returning true asks the system to reschedule, so work not yet dequeued is kept. jobRunner is
   * only set when a job was accepted in onStartJob.
   */
  @Override
  public boolean onStopJob(JobParameters params) {
    jobRunner.cancel(true);
    return true;
  }

  /**
   * Sends the queued pending intents in the background.
   */
  public final class JobRunner extends AsyncTask<Void, Void, Void> {

    private final JobParameters jobParams;

    public JobRunner(JobParameters params) {jobParams = params;}

    @Override
    public Void doInBackground(Void... params) {
      JobWorkItem item;
      // Checks cancellation before each dequeue so a stop takes effect between items, not
      // mid-send.
      while (!isCancelled() && (item = jobParams.dequeueWork()) != null) {
        Intent intent = item.getIntent();
        String action = intent != null ? intent.getAction() : null;
        if (action != null && action.equals(ACTION_DISPATCH_JOB)) {
          PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
          if (pendingIntent != null) {
            try {
              pendingIntent.send();
            } catch (PendingIntent.CanceledException error) {
              Log.e("WLS::AA65E7A2::12.16.0", ID + ": pending intent was cancelled: " + pendingIntent);
            }
          }
        }
        // Completes every dequeued item, including malformed or cancelled ones; otherwise they
        // would be redelivered. The job finishes once the queue is empty.
        jobParams.completeWork(item);
      }
      return null;
    }//doInBackground()

  }//JobRunner

}//JobDispatcherService
