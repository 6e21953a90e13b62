package com.ixrotia.cache.defaultcache;
