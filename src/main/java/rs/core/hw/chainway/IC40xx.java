package rs.core.hw.chainway;

/**
 * A Chainway scan engine as ChainwayScanner drives it.
 */
public interface IC40xx
{
    void release();
    void setEnable(boolean on);
    void scan(boolean on);
    boolean isOn();
}
