/*
 * Declares an empty package-private class whose body holds no fields or methods.
 */
package com.garderen.portal.website.admin.internal.component;

class InternalComponentPermissionGroupManager$1 {}
