package com.pribevan.MainActivity;

import com.pribevan.loyalty.Map_Voucher;

/**
 * Progress and completion callbacks that ProfilerInstallTask and ProfilerInstallTask2 report to:
 * updateProgress(String) while the task runs, onTaskCancelled() when it has finished or was
 * cancelled. The same two calls as Map_Voucher.ProgressListener, which it extends.
 */
public interface InstallListener extends Map_Voucher.ProgressListener {
}
