/*
 * Lets a fragment pass a type code and any values back to its creator.
 */
package com.torrorel.app4android.base;

public interface Callback {

    <T> void onHandlerCallBack(int type, T... obj);

}
