/*
 * Stand-in for the client library of the shared-session (context sharing) server, which cannot be
 * had: a plain stand-in with only the members this project calls. Thrown when a shared session request fails.
 */
package com.nortafen.sharedSession;

public class SharedSessionException extends Exception {
}
