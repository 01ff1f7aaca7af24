/*
 * Provides a keyboard that delivers text and single characters through
 * com.mobilead.intent.action.SCAN_RESULT broadcasts. When enabled, it runs a KeyboardReader on
 * /dev/input/event0 whose press and release of keys 183, 184, 185 and 53 start and stop the
 * application's barcode reader scan.
 */
package rs.core.hw.idzor;

import android.content.Context;
import android.content.Intent;

import rs.core.Application;
import rs.core.api.RSCoreLog;
import rs.core.hw.KeyEvent;

public class Keyboard extends rs.core.hw.Keyboard
{
    public Keyboard(Context ctx) {
        super(ctx);
    }

    @Override
    public void sendText(String text, int meta, long delay)
    {
        Intent intent = new Intent("com.mobilead.intent.action.SCAN_RESULT");
        // FLAG_RECEIVER_REPLACE_PENDING lets a newer matching broadcast replace one still waiting
        // for delivery, so rapid sends may collapse into one.
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        intent.putExtra("decode_rslt", text);
        intent.putExtra("asKeyEvent", false);
        intent.putExtra("clearEditText", false);
        _ctx.sendBroadcast(intent);
    }

    @Override
    public void sendKeyEvent(int keycode, boolean down, int meta)
    {
        // Key-up is ignored, so each press sends one character.
        if ( !down )
            return;

        Intent intent = new Intent("com.mobilead.intent.action.SCAN_RESULT");
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        // Builds a one-character string from the Unicode character that a key-down KeyEvent
        // reports for this keycode, and marks it with asKeyEvent true, unlike sendText.
        String s = ""+(char)new KeyEvent(KeyEvent.ACTION_DOWN, keycode).getUnicodeChar();
        RSCoreLog.d("Key is '" + s + "'");
        intent.putExtra("decode_rslt", s);
        intent.putExtra("asKeyEvent", true);
        intent.putExtra("clearEditText", false);
        _ctx.sendBroadcast(intent);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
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
                        // Any of these four codes acts as a scan trigger: down starts the scan and
                        // up stops it, while other keys are dropped.
                        if ( key != 185 && key != 184 && key != 183 && key != 53)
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
