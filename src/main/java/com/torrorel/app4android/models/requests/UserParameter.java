/*
 * User identity sent inside CheckNewUser: id, first and last name, and a server code.
 */
package com.torrorel.app4android.models.requests;

public class UserParameter {

    private String user_id;
    private String first_name;
    private String last_name;
    private String server_code;
    /**
     * Always 2, because the constructor leaves it at this default.
     */
    private int refresh_token_source=2;

    public UserParameter(String user_id, String first_name, String last_name,String server_code) {
        this.user_id = user_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.server_code=server_code;
    }
}
