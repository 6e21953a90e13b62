package com.ixrotia.page.website.internal;
