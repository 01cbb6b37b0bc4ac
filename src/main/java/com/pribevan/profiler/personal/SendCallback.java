package com.pribevan.profiler.personal;

/**
 * Listener of app.profiler.SendEmailTask: progress text while the card is sent, then the end.
 */
public interface SendCallback {
    void onResult();

    void onProgress(String message);
}
