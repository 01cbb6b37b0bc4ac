package app.profiler;

/**
 *  Callbacks from the profiler install and sync tasks.
 */
public interface SyncCallback {

    void handleProfile(ProfilerInstallTask3 context);

    void handleAction(ProfilerInstallTask context);

    void handleMessage2(ProfilerInstallTask2 message);

    void handleResponse(ProfilerSyncTask response);
}
