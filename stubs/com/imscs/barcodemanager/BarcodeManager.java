// Stand-in for the scan engine service of IDZOR handhelds, a device that is not here. It keeps
// whether a scan runs and decodes nothing: a test plays the engine by calling
// OnEngineStatus.scanResult.
package com.imscs.barcodemanager;

import android.content.Context;
import android.os.RemoteException;

public class BarcodeManager
{
    public interface OnEngineStatus
    {
        void onEngineReady();
        int scanResult(boolean ok, ScanResult scanResult);
    }

    public static class ScanResult
    {
        public int codeid;
        public String result;

        public ScanResult(int codeid, String result)
        {
            this.codeid = codeid;
            this.result = result;
        }
    }

    private boolean _scanning;

    public BarcodeManager(Context context, OnEngineStatus status)
    {
    }

    // The engine's own settings screen is part of the device.
    public void startSymbologySettingActvity()
    {
    }

    public void executeScan(int timeout) throws RemoteException
    {
        _scanning = true;
    }

    public void exitScan() throws RemoteException
    {
        _scanning = false;
    }

    public boolean isScanning()
    {
        return _scanning;
    }
}
