/* Stand-in for Play services' ResultCallback: receives the result of a pending call on the main thread. */
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R> {

    void onResult(@NonNull R result);
}
