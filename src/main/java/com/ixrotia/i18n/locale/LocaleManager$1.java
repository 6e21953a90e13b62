package com.ixrotia.i18n.locale;
