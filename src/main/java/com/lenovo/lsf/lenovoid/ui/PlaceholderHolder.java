/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.lenovo.lsf.lenovoid.ui;

class PlaceholderHolder
{
}
