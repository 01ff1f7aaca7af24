// Stand-in for the 2D scan engine with a software decoder in Chainway handhelds, a device that is
// not here. It keeps its state (open, scanning) and decodes nothing: a test plays the engine by
// calling the ScanCallback.
package com.zebra.adc.decoder;

import android.content.Context;

public class Barcode2DWithSoft
{
    public interface ScanCallback
    {
        void onScanComplete(int len, int type, byte[] barcode);
    }

    private static final Barcode2DWithSoft INSTANCE = new Barcode2DWithSoft();

    private boolean _open;
    private boolean _scanning;

    public static Barcode2DWithSoft getInstance()
    {
        return INSTANCE;
    }

    public boolean open(Context context)
    {
        _open = true;
        _scanning = false;
        return true;
    }

    public void close()
    {
        _open = false;
        _scanning = false;
    }

    public void setParameter(int number, int value)
    {
    }

    public void enableAllCodeTypes()
    {
    }

    public void setScanCallback(ScanCallback callback)
    {
    }

    public void scan()
    {
        _scanning = _open;
    }

    public void stopScan()
    {
        _scanning = false;
    }

    public boolean isScanning()
    {
        return _scanning;
    }
}
