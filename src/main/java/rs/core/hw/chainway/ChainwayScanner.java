/*
 * Adapts a scan engine, chosen from the device's ro.product.scanType build property, to the
 * BarcodeReader interface, and forwards enable, state and scan start/stop calls to it.
 */
package rs.core.hw.chainway;

import android.content.Context;

import rs.core.DeviceDriver;
import rs.core.hw.BarcodeReader;

public class ChainwayScanner extends BarcodeReader
{
    private IC40xx _scaner;

    public ChainwayScanner(Context context)
    {
        super(context);
        // The match is exact and case-sensitive: "1D" and "2D" pick their engines, and any other
        // value, null included, falls back to D2S.
        String type = DeviceDriver.getBuildProperty("ro.product.scanType");
        if ( "1D".equals(type) ) {
            _scaner = new D1S(this);
        }
        else if ( "2D".equals(type) ) {
            _scaner = new D2H(this);
        }
        else {
            _scaner = new D2S(this);
        }
        _scaner.setEnable(true);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return _scaner.isOn();
    }

    @Override
    public void setEnabled(boolean value) {
        _scaner.setEnable(value);
    }

    @Override
    public void showSettings() {

    }

    @Override
    public void startScan() {
        _scaner.scan(true);
    }

    @Override
    public void stopScan() {
        _scaner.scan(false);
    }
}
