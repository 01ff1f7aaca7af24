// Stand-in for the Chainway 1D scan engine, a device that is not here. It keeps its state (open,
// scanning) and decodes nothing: a test plays the engine by calling the DecodeCallback.
package com.rscja.barcode;

import android.content.Context;

public class Barcode1DEngine
{
    public interface DecodeCallback
    {
        void onDecoded(int type, byte[] barcode);
    }

    private static final Barcode1DEngine INSTANCE = new Barcode1DEngine();

    private boolean _open;
    private boolean _scanning;

    public static Barcode1DEngine getInstance()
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

    public void setDecodeCallback(DecodeCallback callback)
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
