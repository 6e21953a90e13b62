/*
 * Stand-in for the Ultraseek XPA search and indexer client (not served by any package registry):
 * only the members this project calls, working on a small file store (see UltraseekServer).
 */
package com.ultraseek.xpa.server;

/**
 * Stand-in for the Ultraseek XPA administrator session of a server.
 */
public class ServerAdmin {
}
