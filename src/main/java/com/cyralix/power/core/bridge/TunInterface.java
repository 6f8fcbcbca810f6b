/*
 * Callback taking a descriptor in markSocket and answering querySocketUid with an int.
 */
package com.cyralix.power.core.bridge;

import androidx.annotation.Keep;

@Keep
public interface TunInterface {
    void markSocket(int fd);

    int querySocketUid(int protocol, String sourceAddress, String destinationAddress);
}
