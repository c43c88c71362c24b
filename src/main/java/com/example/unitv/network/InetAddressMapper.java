/*
 * Function that turns each InetAddress it receives into the text made by the network event
 * listener's formatter.
 */
package com.example.unitv.network;

import java.net.InetAddress;

import kotlin.jvm.functions.Function1;

public final class InetAddressMapper implements Function1 {
    @Override
    public final Object invoke(Object value) {
        return RetrofitClient.NetEventListener.formatAddress((InetAddress) value);
    }
}
