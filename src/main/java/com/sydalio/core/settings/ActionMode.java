/*
 * Names two modes, Silent and Dialog, carrying no data or behaviour.
 */
package com.sydalio.core.settings;

public enum ActionMode {Silent, Dialog}
