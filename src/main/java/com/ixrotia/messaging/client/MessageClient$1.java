package com.ixrotia.messaging.client;
