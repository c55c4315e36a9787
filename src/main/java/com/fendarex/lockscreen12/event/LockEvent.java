/*
 * Carries an int type and an optional payload whose class depends on that type. The one-argument
 * constructor leaves data null, for the types that need no payload.
 */
package com.fendarex.lockscreen12.event;

/**
 * EventBus message between the lock screen and the music service. Types: 1 play/pause, 2 next,
 * 3 previous, 4 volume up, 5 volume down, 6 metadata (data String[]{title, artist}), 7 playback
 * state (data Integer), 8 ask for metadata, 9 ask for playback state, 10 client cleared (data
 * Boolean).
 */
public class LockEvent {

    private int type;
    private Object data;

    public LockEvent(int type) {
        this.type = type;
    }

    public LockEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
