package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Interface for bluetooth calls
 */
public interface BluetoothFactory {

    /**
     * Announce we should support bluetooth.
     *
     * @param callback          whether bluetooth is required or not.
     */
    void enabledBluetooth(Callback<Boolean> callback);

    /**
     * Returns true if Bluetooth is enabled.
     */
    boolean isBluetoothEnabled();

    /**
     * Retrieves nearby bluetooth LE devices.
     *
     * @param filter   filter for the devices
     * @param callback receives the found devices
     */
    void getBleDevices(Integer filter, Callback<GetBleDevicesCall.GetBleDevicesRetValue> callback);

    /**
     * Sets whether device is advertising Bluetooth identifier.
     *
     * @param advertised Whether device is advertising bluetooth identifier
     * @return Whether device is advertising bluetooth identifier
     */
    boolean bleIdentifierAdvertised(Boolean advertised);

    /**
     * Returns all nearby bluetooth airdentify devices
     *
     * @param provideId boolean whether or not to provide device id.
     * @param maxTime max scan time
     * @param callback results from the scan.
     */
    void startBlePersonSearch(boolean provideId, Integer maxTime, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> callback);

    /**
     * Scans for connectable bluetooth devices
     *
     * @param callback returns found devices.
     */
    void scanForBluetoothDevices(Callback<Object> callback);

    /**
     * Cancels previous bluetooth device scan.
     */
    void stopBluetoothScan();

    /**
     * Retrieves currently connected device.
     *
     * @param callback returns connected bluetooth device.
     */
    void getConnectedBluetoothDevice(Callback<Object> callback);

    /**
     * Disconnects every bluetooth device
     *
     * @param callback result of the disconnect
     */
    void disconnectBluetoothDevice(Callback<Boolean> callback);

    /**
     * Unpair all bluetooth devices.
     */
    void unpairAllBluetoothDevices(Callback<Boolean> callback);

    /**
     * Pair a bluetooth device.
     * @param deviceAddress The address of the bluetooth device you want to pair
     */
    void pairBluetoothDevice(String deviceAddress, Callback<Boolean> callback);

    /**
     * Cancel pairing with a bluetooth device.
     * @param deviceAddress The address of the bluetooth device you want to unpair
     */
    void unpairBluetoothDevice(String deviceAddress, Callback<Boolean> callback);

    /**
     * Connects to a device.
     *
     * @param bluetoothName name of the device to connect
     * @param callback      whether connection was successful
     */
    void connectBluetoothDevice(String bluetoothName, String address, String pairingKey, Callback<Boolean> callback);


    /**
     * Should start listening for bluetooth messages.
     *
     * @param turnOn         turning listener on or off.
     * @param messageContext receives the messages
     */
    void startBluetoothConnectionListener(boolean turnOn, Callback<Object> messageContext);


    /**
     * Writes text to the connected device
     *
     * @param textToWrite text to write to connected bluetooth device
     * @param callback    result
     */
    void writeToBluetoothDevice(String textToWrite, Callback<Object> callback);


    /**
     * Listens for the bluetooth server
     * @param listen whether the bluetooth server is listening
     * @param callback result
     */
    void bleServer(boolean listen, Callback<Object> callback);

    /**
     * Connects device to wifi
     * @param criteria for the device
     * @param pw that will be used
     * @param connectionTime after which the scan should end
     * @param optValue optional value
     * @param serviceId of the bluetooth server
     * @param mac of the wifi
     * @param callback result
     */
    void bleConnectWifi(String criteria, String pw, int connectionTime, String optValue, String serviceId, String mac, Callback<Object> callback);

    /**
     * Scan for bluetooth devices
     * @param longscan whether the scan should last longer
     * @param criteria for the scan
     * @param callback result of the scan
     */
    void bleScanDevices(boolean longscan, String criteria, Callback<Integer> callback);

    /**
     * Scan for wifi signals
     * @param criteria for the wifi scan
     * @param callback list of nearby signals
     */
    void bleWifiScan(String criteria, Callback<Object> callback);


    /**
     * Stops the wifi scan.
     */
    void stopBleWifiScan();

}
