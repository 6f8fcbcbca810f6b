/*
 * Callback interface handed one string per call to received.
 */
package com.cyralix.power.core.bridge;

import androidx.annotation.Keep;

@Keep
public interface LogcatInterface {
    void received(String line);
}
