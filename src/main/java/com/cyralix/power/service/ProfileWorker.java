/*
 * Keeps one coroutine on the main thread that lists the profiles, fetches each imported profile
 * whose interval has passed and notifies the outcome. It then sleeps until the next profile is
 * due, but never longer than LONGEST_WAIT. Each case of the switch on frame.label does one step
 * and sets the label of the next step. It then either loops again or returns the suspended marker,
 * so the pending call later resumes run at that label. attempts and the frame's slots carry state
 * between steps, and the service stops itself once no profile is scheduled.
 */
package com.cyralix.power.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import app.notification.NotificationChannels;

import app.profile.ProfileWorkerRun;
import app.profile.remote.ProfileManager;

import com.cyralix.caltanor.R;
import com.cyralix.power.service.model.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;

/**
 * Fetches again the imported profiles whose interval is due and reports each result in a
 * notification. RemoteService starts it, and so does the commit of a profile with an interval; it
 * stops when no imported profile has one.
 */
public final class ProfileWorker extends Service {
    /**
     * The longest wait between two looks at the profiles (the shortest interval), so that a profile
     * committed during a wait is not fetched late.
     */
    private static final long LONGEST_WAIT = TimeUnit.MINUTES.toMillis(15);
    // The states of run: the suspension points and the step to the next due profile.
    private static final int LIST = 0, LISTED = 1, NEXT = 2, COMMITTED = 3, WAITED = 4;

    /**
     * MainScope runs the loop on the main thread, so attempts needs no lock; onDestroy cancels
     * this scope, which ends the loop.
     */
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();
    /** When each profile was last tried, so that a failed fetch waits a whole interval too. */
    private final Map<UUID, Long> attempts = new HashMap<>();
    private ProfileManager profiles;

    @Override
    public void onCreate() {
        super.onCreate();
        profiles = new ProfileManagerImpl(this);
        // The loop is launched once per instance, when the service is created, not on each start
        // request.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (launched, continuation) -> run(this, null, continuation));
    }

    @Override
    public void onDestroy() {
        CoroutineScopeKt.cancel(scope, null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the worker can only be started.
        return null;
    }

    private long dueAt(Profile profile) {
        Long attempt = attempts.get(profile.uuid);
        // The later of the last update and the last attempt, plus the interval: updatedAt 1,000,
        // attempt 5,000 and interval 3,600,000 give 3,605,000, so a fetch that failed at 5,000 is
        // not tried again before then.
        return Math.max(profile.updatedAt, attempt == null ? 0 : attempt) + profile.interval;
    }

    private void report(Profile profile, Throwable error) {
        new NotificationChannels().createDefaultChannel();
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        String text = error == null ? getString(R.string.profile_updated) : getString(R.string.profile_update_failed, error.getMessage());
        // The id comes from the profile's uuid, so a new result for the same profile replaces its
        // earlier notification instead of adding another.
        manager.notify(profile.uuid.hashCode(), new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(profile.name)
                .setContentText(text)
                .build());
    }

    /**
     * The worker's loop, written as Kotlin compiles a suspending function: ProfileWorkerRun is its
     * frame, which keeps the state across suspension points and calls run again to resume it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object run(ProfileWorker worker, Object unused, Continuation<? super Unit> continuation) {
        ProfileWorkerRun frame;
        // A frame whose label carries the sign bit is being resumed: run clears the bit and
        // carries on from the saved state. Any other continuation belongs to the launching caller
        // and is wrapped in a new frame.
        if (continuation instanceof ProfileWorkerRun && (((ProfileWorkerRun) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ProfileWorkerRun) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ProfileWorkerRun(worker, (Continuation) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        while (true) {
            switch (frame.label) {
                case LIST:
                    frame.label = LISTED;
                    // Returning the suspended marker gives the thread back; once the profiles
                    // arrive, run resumes in LISTED with them as the result.
                    result = worker.profiles.getAllProfiles(frame);
                    if (result == suspended) return suspended;
                    break;
                case LISTED: {
                    ResultKt.throwOnFailure(result);
                    long now = System.currentTimeMillis();
                    long next = Long.MAX_VALUE;
                    List<Profile> due = new ArrayList<>();
                    // Each profile is either due now or pulls next down to its own due time;
                    // profiles that are not imported or have no positive interval are skipped.
                    for (Profile profile : (List<Profile>) result) {
                        if (!profile.imported || profile.interval <= 0) continue;
                        if (worker.dueAt(profile) <= now) due.add(profile);
                        else next = Math.min(next, worker.dueAt(profile));
                    }
                    if (!due.isEmpty()) {
                        frame.L$0 = due.iterator();
                        frame.label = NEXT;
                        break;
                    }
                    // No profile with a schedule remains, so the service stops; committing a
                    // profile with an interval starts it again.
                    if (next == Long.MAX_VALUE) {
                        worker.stopSelf();
                        return Unit.INSTANCE;
                    }
                    frame.label = WAITED;
                    // Waits until the nearest due time but never longer than LONGEST_WAIT: a
                    // profile due in 40 minutes gives a 15-minute wait, then a fresh listing that
                    // sees any change made meanwhile.
                    result = DelayKt.delay(Math.min(next - now, LONGEST_WAIT), frame);
                    if (result == suspended) return suspended;
                    break;
                }
                case NEXT: {
                    Iterator<Profile> due = (Iterator<Profile>) frame.L$0;
                    // Every due profile has been handled, so the loop lists again; dueAt now gives
                    // later times for them, because each attempt was recorded.
                    if (!due.hasNext()) {
                        frame.L$0 = null;
                        frame.label = LIST;
                        break;
                    }
                    Profile profile = due.next();
                    frame.L$1 = profile;
                    // Recorded before the call, so the next due time counts from this attempt
                    // whether it succeeds or fails.
                    worker.attempts.put(profile.uuid, System.currentTimeMillis());
                    frame.label = COMMITTED;
                    try {
                        result = worker.profiles.registerCallback(profile.uuid, null, frame);
                    } catch (Exception e) {
                        // A call that throws at once becomes a failed result, so COMMITTED reports
                        // it the same way as one that fails after suspending.
                        result = ResultKt.createFailure(e);
                    }
                    if (result == suspended) return suspended;
                    break;
                }
                case COMMITTED: {
                    Throwable error = null;
                    try {
                        ResultKt.throwOnFailure(result);
                    } catch (CancellationException e) {
                        // Cancellation is rethrown so that stopping the service ends the loop
                        // rather than showing up as a failed update.
                        throw e;
                    } catch (Exception e) {
                        error = e;
                    }
                    worker.report((Profile) frame.L$1, error);
                    frame.L$1 = null;
                    frame.label = NEXT;
                    break;
                }
                case WAITED:
                    // A wait cut short by cancellation rethrows here and ends the loop.
                    ResultKt.throwOnFailure(result);
                    frame.label = LIST;
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        }
    }
}
