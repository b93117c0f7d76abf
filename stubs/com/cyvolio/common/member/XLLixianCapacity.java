/*
 * Stand-in for the platform sign-in library (not the real library): the offline capacity that
 * XLOnUserListener.onLixianCatched hands on. The SDK reads nothing from it.
 */
package com.cyvolio.common.member;

public class XLLixianCapacity {
}
