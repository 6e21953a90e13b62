package com.garderen.portal.rsm;

public class UnsupportedProtocolException extends Exception {
}
