// Stand-in for gms Tasks (com.google.android.gms.tasks.TaskExecutors).
package app.crypto;

public final class MainThreadExecutors {
    public static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();

    private MainThreadExecutors() {}
}
