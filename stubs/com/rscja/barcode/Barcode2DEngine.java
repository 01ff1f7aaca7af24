// Stand-in for the Chainway 2D hardware-decoder scan engine, a device that is not here. It takes
// the same calls as the 1D engine and, like it, keeps state and decodes nothing.
package com.rscja.barcode;

public class Barcode2DEngine extends Barcode1DEngine
{
    private static final Barcode2DEngine INSTANCE = new Barcode2DEngine();

    public static Barcode2DEngine getInstance()
    {
        return INSTANCE;
    }
}
