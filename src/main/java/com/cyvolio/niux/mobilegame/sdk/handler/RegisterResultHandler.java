/*
 * Abstract Handler base with no members of its own; subclasses supply message handling.
 */
package com.cyvolio.niux.mobilegame.sdk.handler;

import android.os.Handler;

public abstract class RegisterResultHandler extends Handler{



}
