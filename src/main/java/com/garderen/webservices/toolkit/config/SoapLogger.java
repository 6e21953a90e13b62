package com.garderen.webservices.toolkit.config;

public interface SoapLogger {
}
