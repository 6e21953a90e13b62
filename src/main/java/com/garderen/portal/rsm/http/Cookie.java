package com.garderen.portal.rsm.http;

public class Cookie {
}
