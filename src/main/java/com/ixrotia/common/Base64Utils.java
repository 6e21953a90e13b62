package com.ixrotia.common;

public class Base64Utils extends com.garderen.portal.util.Base64Utils {
}
