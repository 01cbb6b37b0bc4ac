package com.pribevan.profiler.personal;

import app.profiler.ProfilerInstallTask;

/**
 * Told when a commercial profile install started from a map screen has ended, finished or
 * cancelled.
 */
public interface InstallCallback {
    void onInstallFinished(ProfilerInstallTask task);
}
