/*
 * Exposes a ScanManager as a BarcodeReader: start and stop drive decoding, and results arrive as
 * urovo.rcv.message broadcasts that are turned into Barcode objects and fired while enabled. The
 * enabled flag is saved in default shared preferences under Scanner.State.
 */
package rs.core.hw.urovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.device.ScanManager;
import android.preference.PreferenceManager;

import rs.core.hw.Barcode;
import rs.core.hw.BarcodeReader;

public class UrovoBarcode extends BarcodeReader
{
    private static final String STATE_KEY = "Scanner.State";

    private ScanManager _scaner;
    private boolean _isOn;
    private SharedPreferences _SP;

    public UrovoBarcode(Context context)
    {
        super(context);
        _scaner = new ScanManager();
        _SP = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts enabled only if getScannerState reports true and the saved flag, default true,
        // agrees; for example, a scanner that reports true with a saved false starts disabled.
        _isOn = _scaner.getScannerState() && _SP.getBoolean(STATE_KEY, true);
        context.registerReceiver(UROVO_RECEIVER, new IntentFilter("urovo.rcv.message"));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return _isOn;
    }

    @Override
    public void setEnabled(boolean value)
    {
        if ( value )
            _scaner.openScanner();
        else
            _scaner.closeScanner();
        // The flag and the saved preference follow the requested value, not the scanner's reported
        // state.
        _isOn = value;
        _SP.edit().putBoolean(STATE_KEY, _isOn).commit();
    }

    @Override
    public void showSettings()
    {
        _context.startActivity(
                new Intent("android.intent.action.SCANNER_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    @Override
    public void startScan()
    {
        if ( _isOn )
            _scaner.startDecode();
    }

    @Override
    public void stopScan()
    {
        if ( _isOn )
            _scaner.stopDecode();
    }

    private BroadcastReceiver UROVO_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts that arrive while disabled are dropped.
            if ( _isOn )
                fire(new Barcode(intent));
        }
    };
}
