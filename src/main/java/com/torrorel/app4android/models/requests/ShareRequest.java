/*
 * Share request that holds who shared and an sn value, posted by ApiService.share.
 */
package com.torrorel.app4android.models.requests;

import com.torrorel.app4android.pojos.torrorel_api.ApiInfo;

public class ShareRequest extends ApiInfo {
    private String shared_by;
    private String sn;

    public ShareRequest(String shared_by, String sn) {
        this.shared_by = shared_by;
        this.sn = sn;
    }
}
