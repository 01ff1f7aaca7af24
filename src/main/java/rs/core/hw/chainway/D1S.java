/*
 * Drives a Chainway scan engine through IC40xx and passes each decoded barcode to the reader's
 * fire. setEnable opens the engine and registers this object as its decode callback. _on records
 * whether that open succeeded, and scan calls do nothing while it is false. The public constructor
 * takes the 1D engine. The protected one lets D2H supply the 2D engine, which takes the same
 * calls.
 */
package rs.core.hw.chainway;

import com.rscja.barcode.Barcode1DEngine;

import rs.core.Application;
import rs.core.hw.Barcode;
import rs.core.hw.BarcodeReader;

/**
 * The 1D scan engine.
 */
public class D1S implements IC40xx, Barcode1DEngine.DecodeCallback
{
    private Barcode1DEngine _scanner;
    private BarcodeReader _reader;
    private boolean _on;

    public D1S(ChainwayScanner reader)
    {
        this(reader, Barcode1DEngine.getInstance());
    }

    /**
     * For subclasses that drive another engine, such as D2H with Barcode2DEngine.
     */
    protected D1S(ChainwayScanner reader, Barcode1DEngine scanner)
    {
        _reader = reader;
        _scanner = scanner;
    }

    @Override
    public void release()
    {
        setEnable(false);
    }

    @Override
    public void setEnable(boolean on)
    {
        if ( on ){
            // The engine is opened only once. If open returns false, _on stays false, no callback
            // is set, and later scan calls are dropped.
            if ( !_on && _scanner.open(Application.getInstance()) ){
                _on = true;
                _scanner.setDecodeCallback(this);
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
        // Ignored while the engine is closed.
        if ( !_on )
            return;
        if ( on )
            _scanner.scan();
        else
            _scanner.stopScan();
    }

    @Override
    public boolean isOn()
    {
        return _on;
    }

    @Override
    public void onDecoded(int type, byte[] barcode)
    {
        // A null or empty decode fires nothing. The bytes become text in the platform's default
        // charset.
        if ( barcode != null && barcode.length > 0 )
            _reader.fire(new Barcode(type, new String(barcode)));
    }
}
