package com.fendarex.lockscreen12.event;

/**
 * EventBus message that makes the lock screen reset its theme.
 */
public class ScreenEvent {
}
