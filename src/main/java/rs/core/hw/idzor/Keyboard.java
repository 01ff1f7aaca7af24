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
    public void sendText(String string, int meta, long delay)
    {
        Intent localIntent = new Intent("com.mobilead.intent.action.SCAN_RESULT");
        localIntent.addFlags(536870912);
        localIntent.putExtra("decode_rslt", string);
        localIntent.putExtra("asKeyEvent", false);
        localIntent.putExtra("clearEditText", false);
        _ctx.sendBroadcast(localIntent);
    }

    @Override
    public void sendKeyEvent(int keycode, boolean down, int meta)
    {
        if ( !down )
            return;

        Intent localIntent = new Intent("com.mobilead.intent.action.SCAN_RESULT");
        localIntent.addFlags(536870912);
        String s = ""+(char)new KeyEvent(0, keycode).getUnicodeChar();
        RSCoreLog.d("Key is '" + s + "'");
        localIntent.putExtra("decode_rslt", s);
        localIntent.putExtra("asKeyEvent", true);
        localIntent.putExtra("clearEditText", false);
        _ctx.sendBroadcast(localIntent);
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
