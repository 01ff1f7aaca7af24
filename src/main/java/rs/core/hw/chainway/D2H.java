package rs.core.hw.chainway;

import com.rscja.barcode.Barcode2DEngine;

/**
 * The 2D engine that decodes in hardware. It takes the same calls as the 1D engine.
 */
public class D2H extends D1S
{
    public D2H(ChainwayScanner reader)
    {
        super(reader, Barcode2DEngine.getInstance());
    }
}
