/*
 * Stand-in for the phone maker's com.nokia.mid.ui.lcdui.ForegroundUnavailableException (no registry
 * serves it). This stand-in never throws it.
 */
package com.nokia.mid.ui.lcdui;

public class ForegroundUnavailableException extends Exception {
}
