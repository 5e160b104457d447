/*
 * Declares the native entry points for the runtime stack and for history logging and reading,
 * loading the native library when the class is first used. startStack takes disabled flags, while
 * histologStart and historeadStart take enabled flags, each passed as 1 or 0 by the Java callers.
 */
package org.renvimex.background;

public class NativeLib {
    
    static {
        System.loadLibrary("ndkdemo");
    }
    
    public static native int checkCode(String message);
    public static native String getID(Object service);
    public static native void startStack(String path, int alarmsDisabled, int datalogsDisabled, String licenseKey);
    public static native void stopStack();
    public static native void histologStart(String projectDir, String logsDir, int datalogsEnabled,
                                            int alarmsEnabled, int userLogsEnabled);
    public static native void histologStop();
    public static native void historeadStart(String projectDir, String logsDir,
                                             int datalogsEnabled, int alarmsEnabled, int yearStart,
                                             int yearEnd, int minutesForStorage);
    public static native void historeadStop();
    
}
