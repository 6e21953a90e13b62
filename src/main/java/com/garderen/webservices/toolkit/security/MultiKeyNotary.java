package com.garderen.webservices.toolkit.security;

public abstract class MultiKeyNotary extends org.apache.axis.handlers.BasicHandler {
}
