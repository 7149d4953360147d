package com.galdelia;

import android.os.RemoteException;

import com.galdelia.service.BeaconEvent;

/**
 * A filter the SDK's caller hands in: false drops the beacon event.
 */
public interface JBCPBeaconEventFilterAIDL {
    boolean filterBeaconEvent(BeaconEvent event) throws RemoteException;
}
