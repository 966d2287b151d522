/*
 * Host name and port of the push server, kept together as constants.
 */
package com.selnorio.client.constant;

public class ServerInfo {
    public static final String APN_SERVER = "push.housing-app.example";
    public static final int APN_PORT = 5222;
}
