/*
 * Event carrying an optional message, which stays null when the no-argument constructor is used.
 */
package com.torrorel.app4android.events;

public class CreateReceiptEvent {
    public String message = null;
    public CreateReceiptEvent(){

    }
    public CreateReceiptEvent(String message){
        this.message = message;
    }
}
