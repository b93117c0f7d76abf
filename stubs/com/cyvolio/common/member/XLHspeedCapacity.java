/*
 * Stand-in for the platform sign-in library (not the real library): the high-speed capacity
 * that XLOnUserListener.onHighSpeedCatched hands on. The SDK reads nothing from it.
 */
package com.cyvolio.common.member;

public class XLHspeedCapacity {
}
