/*
 * Lists the three choices a user can make for a held message.
 */
package com.sydalio.filter;

public enum MessageAction {SetAsSpam, Delete, IntoInbox}
