package com.garderen.webservices.toolkit.config;

public class Configuration {
}
