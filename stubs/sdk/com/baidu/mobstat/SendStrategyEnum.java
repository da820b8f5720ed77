// Stand-in for Baidu Mobile Statistics, which is not served.
package com.baidu.mobstat;

/** Stand-in for Baidu Mobile Statistics' send strategies (the SDK is not served). */
public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
