/*
 * Callback that delivers an OCR result as a Gson JsonObject with its request id.
 */
package com.torrorel.app4android.interfaces;

import com.google.gson.JsonObject;

public interface OnOCRDone {
    void OnDone(JsonObject resultJson,String req_id);
}
