package com.garderen.portal.webservices.internal.axis.handlers;

/*SYNTHETIC*/ class CookieHeaderAccessHandler$1
{
}
