package com.ultraseek.xpa.server;

/**
 * Stand-in for the Ultraseek XPA administrator session of a server.
 */
public class ServerAdmin {
}
