package com.pribevan.MainActivity;

/**
 * What a background task (ProfilerSyncTask, CreateStampTask, PointsReader, BusinessProfileSync)
 * reports to the screen that runs it: progress text while it works, then that it is complete.
 */
public interface TaskCallback {

	void onProgress(String text);

	void onComplete();
}
