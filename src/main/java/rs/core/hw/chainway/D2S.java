/*
 * Drives a Barcode2DWithSoft engine for ChainwayScanner: setEnable opens and configures it, scan
 * starts or stops a decode, and the engine calls onScanComplete, which passes each non-empty
 * result to the owning reader. A receiver registered at construction turns F9 key-down and key-up
 * broadcasts into scan(true) and scan(false). The _on and _inScan flags shared by these paths turn
 * repeated calls into no-ops.
 */
package rs.core.hw.chainway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import rs.core.Application;
import rs.core.hw.Barcode;
import rs.core.hw.BarcodeReader;

public class D2S implements IC40xx, Barcode2DWithSoft.ScanCallback
{
    private Barcode2DWithSoft _scanner;
    private BarcodeReader _reader;
    private boolean _on;
    private boolean _inScan;
    private long _when;

    public D2S(ChainwayScanner reader)
    {
        _reader = reader;
        _scanner = Barcode2DWithSoft.getInstance();
        IntentFilter keys = new IntentFilter(KEY_UP);
        keys.addAction(KEY_DOWN);
        // The receiver is registered before the engine is opened and stays registered until
        // release.
        Application.getInstance().registerReceiver(KEY_RECEIVER, keys);
    }

    @Override
    public void release()
    {
        setEnable(false);
        Application.getInstance().unregisterReceiver(KEY_RECEIVER);
    }

    @Override
    public void setEnable(boolean on)
    {
        if ( on ){
            if ( !_on ){
                // If open fails, _on stays false and a later setEnable(true) tries again.
                if ( _scanner.open(Application.getInstance()) ){
                    _on = true;
                    _scanner.setParameter(22, 4);
                    _scanner.setParameter(23, 20);
                    _scanner.setParameter(324, 1);
                    _scanner.setParameter(300, 0);
                    _scanner.setParameter(361, 0);
                    _scanner.enableAllCodeTypes();
                    _scanner.setScanCallback(this);
                }
            }
        }
        else if ( _on ){
            _scanner.close();
            _on = false;
        }
    }

    @Override
    public void scan(boolean on)
    {
        // Ignores calls while the engine is closed, a start while a scan is running, and a stop
        // when no scan is running.
        if ( !_on || (on && _inScan) || (!on && !_inScan) )
            return;
        if ( on ){
            _inScan = true;
            try {
                // Keep at least 450 ms between two scan starts
                while (System.currentTimeMillis() - _when < 450) {
                    try {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ignored) {
                    }
                }
                // The stamp is taken after the wait, so a start 300 ms after the previous one
                // sleeps in 50 ms steps until at least 450 ms have passed.
                _when = System.currentTimeMillis();
                _scanner.scan();
            }
            catch (RuntimeException e) {
                try {
                    _scanner.stopScan();
                } catch (Exception ignored) {
                }
            }
        }
        else {
            _inScan = false;
            _scanner.stopScan();
        }
    }

    @Override
    public boolean isOn()
    {
        return _on;
    }

    @Override
    public void onScanComplete(int len, int type, byte[] barcode)
    {
        if ( barcode != null && barcode.length > 0 ){
            _reader.fire(new Barcode(type, new String(barcode, 0, len)));
        }
        // Cleared even for empty results, so the next key-down can start a new scan.
        _inScan = false;
    }

    private static final String KEY_UP = "com.rscja.android.KEY_UP";
    private static final String KEY_DOWN = "com.rscja.android.KEY_DOWN";

    private BroadcastReceiver KEY_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ( intent.getIntExtra("keycode", 0) == KeyEvent.KEYCODE_F9 )
                scan(KEY_DOWN.equals(intent.getAction()));
        }
    };

}
