package com.ixrotia.template;

/* synthetic class */
class ThemeDeploymentManager$1
{
}
