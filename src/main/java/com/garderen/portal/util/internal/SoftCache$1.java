package com.garderen.portal.util.internal;
