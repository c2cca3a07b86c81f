/*
 * Installs a process-wide handler for uncaught exceptions that keeps the handler set before it and
 * forwards every crash there after a pass over the stack trace. The single instance lives in a
 * nested holder class, which is loaded on the first getInstance call.
 */
package app.device.util;

import app.device.core.base.exception.NoSoFileException;

public final class CrashHandler implements Thread.UncaughtExceptionHandler{

    public static final String TAG = CrashHandler.class.getSimpleName();

    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {

    }

    public static class Holder {
        public static CrashHandler INSTANCE = new CrashHandler();
        public static CrashHandler getInstance() {
            return INSTANCE;
        }
    }

    public static CrashHandler getInstance() {
        return Holder.getInstance();
    }


    public void install() {
        // Capture the previous handler before replacing it, so crashes still reach it; call this
        // once, since a second call would record this handler as its own delegate.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        filterStackTrace(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    // Walks the stack trace up to the first frame from the SDK's own packages.
    private void filterStackTrace(Throwable e) {
        // A null throwable or a NoSoFileException from the native library loader skips the pass
        // entirely.
        if (e == null || e instanceof NoSoFileException) {
            return;
        }
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements!=null) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (isAppClass(stackTraceElement.getClassName())) {
                    break;
                }
            }
        }

    }

    private boolean isAppClass(String className) {
        return className.startsWith("com.dalsaria.euthenia.") ||className.startsWith("db.android.api.");
    }

}
