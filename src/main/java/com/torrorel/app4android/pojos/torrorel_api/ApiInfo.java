/*
 * Base class for API request bodies: each new instance gets api_key and api_secret from FromJNI.
 */
package com.torrorel.app4android.pojos.torrorel_api;

import com.torrorel.app4android.common.FromJNI;

public class ApiInfo {

    protected String api_key = FromJNI.torrorelK();
    protected String api_secret = FromJNI.torrorelS();
}
