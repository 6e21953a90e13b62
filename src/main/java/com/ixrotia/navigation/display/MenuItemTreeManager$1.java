package com.ixrotia.navigation.display;
