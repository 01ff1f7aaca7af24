/*
 * Wraps a BarcodeManager scan service as a BarcodeReader whose enabled flag is kept in default
 * shared preferences under Scanner.State, defaulting to true. While the flag is set, start and
 * stop go to the manager. Results arrive through the scanResult callback, which passes the
 * successful ones to fire.
 */
package rs.core.hw.idzor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.imscs.barcodemanager.BarcodeManager;

import rs.core.api.RSCoreLog;
import rs.core.hw.Barcode;
import rs.core.hw.BarcodeReader;

public class Z3000 extends BarcodeReader implements BarcodeManager.OnEngineStatus
{
    private BarcodeManager _barcode;
    private static final String STATE_TAG = "Scanner.State";
    private SharedPreferences SP;
    private boolean _enabled;

    public Z3000(Context ctx)
    {
        super(ctx);
        _barcode = new BarcodeManager(_context, this);
        SP = PreferenceManager.getDefaultSharedPreferences(_context);
        _enabled = SP.getBoolean(STATE_TAG, true);
    }

    @Override
    public boolean isAvailable() {
        return _barcode != null;
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    @Override
    public void setEnabled(boolean value)
    {
        _enabled = value;
        // commit writes synchronously, so the flag survives a restart; the flag only gates
        // startScan and stopScan and does not switch the engine on or off.
        SP.edit().putBoolean(STATE_TAG, value).commit();
    }

    @Override
    public void showSettings() {
        _barcode.startSymbologySettingActvity();
    }

    @Override
    public void startScan()
    {
        if ( !_enabled )
            return;
        // Scans with a 5000 argument; a RemoteException from the service is swallowed, so a failed
        // start just produces no result.
        try {_barcode.executeScan(5000);} catch (RemoteException ignored) {}
    }

    @Override
    public void stopScan()
    {
        if ( !_enabled )
            return;
        try {_barcode.exitScan();} catch (RemoteException ignored) {}
    }

    @Override
    public void onEngineReady() {

    }

    @Override
    public int scanResult(boolean ok, BarcodeManager.ScanResult scanResult)
    {
        RSCoreLog.d("Result " + ok + " res " + scanResult.result);
        if ( ok )
            fire(new Barcode(scanResult.codeid, scanResult.result));
        return 0;
    }
}
