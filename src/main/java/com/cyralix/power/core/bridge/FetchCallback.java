/*
 * Callback receiving a data string through complete and a message string through report.
 */
package com.cyralix.power.core.bridge;

import androidx.annotation.Keep;

@Keep
public interface FetchCallback {
    void complete(String data);

    void report(String msg);
}
