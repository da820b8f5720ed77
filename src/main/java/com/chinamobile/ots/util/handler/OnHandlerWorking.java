/*
 * A single callback that takes an argument array; HandlerWorkingManager never uses what it
 * returns.
 */
package com.chinamobile.ots.util.handler;

/**
 * Work that a HandlerWorkingManager runs on its own Looper thread.
 */
public interface OnHandlerWorking {

    Object handlerWorking(Object[] objs);
}
