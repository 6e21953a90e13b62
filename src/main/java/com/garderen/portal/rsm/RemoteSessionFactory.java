package com.garderen.portal.rsm;

public class RemoteSessionFactory {
}
