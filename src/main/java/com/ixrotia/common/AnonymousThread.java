package com.ixrotia.common;

public class AnonymousThread {
}
