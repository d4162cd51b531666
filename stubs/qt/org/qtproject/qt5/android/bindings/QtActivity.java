/*
 * Stand-in for Qt's activity class, part of the Qt host that loads the native program.
 * MainActivity uses only Activity's own members through it.
 */
package org.qtproject.qt5.android.bindings;

/**
 * Empty in this stub, unlike Qt's QtActivity, which loads the Qt libraries.
 */
public class QtActivity extends android.app.Activity
{
}
