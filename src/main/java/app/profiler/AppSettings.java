/*
 * Holds static settings; logTag and logPrefix both take MainActivity.ocrStatusUrl when the class
 * initialises.
 */
package app.profiler;

public class AppSettings {

    private static final String logTag = MainActivity.ocrStatusUrl;
    private static final String logPrefix = logTag;
    private static String lastValue = "";
    public static int retryCount;
    public static int version = 1;
}
