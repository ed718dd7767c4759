/* Stand-in for Play services' Task: the result of an operation the sign-in and Remote Config stand-ins
   finish at once; listeners hear of it on the main thread, as with the real one. */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
