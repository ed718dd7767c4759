/*
 * Marker event with no fields, so only its type carries meaning.
 */
package com.torrorel.app4android.events;

public class OnSubscriptionChangedEvent {
}
