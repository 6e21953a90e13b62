/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.ixrotia.settings;

class SettingsUtils$1 {
}
