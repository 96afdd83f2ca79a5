/*
 * Declares only an empty nested type, with no fields or methods.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class FindBleAirdentifyCall {
    public static class FindBleDevicesRetValue {
    }
}
