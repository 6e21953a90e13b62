package com.garderen.portal.rsm;

public class TimeoutException extends Exception {
}
