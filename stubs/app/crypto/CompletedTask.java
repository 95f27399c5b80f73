// Stand-in for gms Tasks (a Task as an OnCompleteListener receives it).
package app.crypto;

public interface CompletedTask {
    boolean isSuccessful();

    Object getResult();
}
