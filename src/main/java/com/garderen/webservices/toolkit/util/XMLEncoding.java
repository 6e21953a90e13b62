package com.garderen.webservices.toolkit.util;

public class XMLEncoding {
}
