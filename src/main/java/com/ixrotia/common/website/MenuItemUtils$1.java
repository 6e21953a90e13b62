package com.ixrotia.common.website;
