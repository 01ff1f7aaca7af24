/*
 * Provides a keyboard that types text by broadcasting it in a com.rscja.android.DATA_RESULT
 * intent. When enabled, it runs a KeyboardReader on /dev/input/event0 whose press and release of
 * key 67 start and stop the application's barcode reader scan.
 */
package rs.core.hw.chainway;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import rs.core.Application;

public class Keyboard extends rs.core.hw.Keyboard
{
    public Keyboard(Context ctx) {
        super(ctx);
    }

    @Override
    public void sendText(String text, int meta, long delay)
    {
        Intent intent = new Intent("com.rscja.android.DATA_RESULT");
        intent.putExtra("data", text);
        this._ctx.sendBroadcast(intent);
    }

    @Override
    public void sendKeyEvent(int keycode, boolean down, int meta)
    {
        // Only key-down produces output, so a press and release pair sends one character.
        if ( !down )
            return;
        Intent intent = new Intent("com.rscja.android.DATA_RESULT");
        switch ( keycode ){
            case KeyEvent.KEYCODE_TAB:
                intent.putExtra("data", "\t");
                break;

            case KeyEvent.KEYCODE_ENTER:
                intent.putExtra("data", "\n");
                break;
        }
        // Only Tab and Enter are mapped; for any other keycode no data extra is set and nothing is
        // sent.
        if ( intent.hasExtra("data") )
            _ctx.sendBroadcast(intent);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Enabled means a reader object exists; onClose clears it, so this reads false once the
        // reader has closed.
        return _reader != null;
    }

    @Override
    public void setEnabled(boolean value) {
        if ( value ) {
            if ( _reader == null ) {
                _reader = new KeyboardReader("/dev/input/event0") {
                    @Override
                    protected void onClose() {
                        _reader = null;
                    }

                    @Override
                    protected void onKey(int key, boolean down) {
                        if ( key != 67 )
                            return;
                        if ( down )
                            Application.getInstance().driver().barcodeReader().startScan();
                        else
                            Application.getInstance().driver().barcodeReader().stopScan();
                    }
                };
                _reader.start();
            }
        }
        else {
            if ( _reader != null )
                _reader.interrupt();
        }
    }

    private KeyboardReader _reader;

}
