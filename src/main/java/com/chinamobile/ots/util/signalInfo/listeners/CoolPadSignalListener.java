/*
 * Empty, deprecated placeholder type with no behavior.
 */
package com.chinamobile.ots.util.signalInfo.listeners;

@Deprecated
public class CoolPadSignalListener {

}
