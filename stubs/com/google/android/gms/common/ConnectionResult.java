/* Stand-in for Play services' ConnectionResult: why a GoogleApiClient could not connect. The stand-in
   client never fails to connect, so none is ever made; callers only name the type. */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
