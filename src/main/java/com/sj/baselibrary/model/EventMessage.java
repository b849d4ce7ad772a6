/*
 * Pairs an int type with an optional data object, which stays null unless it is set after
 * construction.
 */
package com.sj.baselibrary.model;

/**
 * EventBus message: a type code and an optional payload.
 */
public class EventMessage {
    public int type;
    public Object data;

    public EventMessage(int type) {
        this.type = type;
    }
}
