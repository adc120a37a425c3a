package com.tencent.msdk.api;

/**
 * What the player did with an ad that asked for an answer.
 */
public enum eAction {
	Event_Exit, Event_Cancel
}
