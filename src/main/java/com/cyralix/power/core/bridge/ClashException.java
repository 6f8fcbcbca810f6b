/*
 * Unchecked exception carrying only a message; @Keep preserves the class under code shrinking.
 */
package com.cyralix.power.core.bridge;

import androidx.annotation.Keep;

@Keep
public final class ClashException extends IllegalArgumentException {
    public ClashException(String msg) {
        super(msg);
    }
}
