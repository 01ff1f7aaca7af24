// Stand-in for the scan engine of Urovo handhelds, a device that is not here. It keeps whether
// the engine is open, and decodes nothing: a test plays the engine by sending the
// "urovo.rcv.message" broadcast.
package android.device;

public class ScanManager
{
    private boolean _open;

    public boolean getScannerState()
    {
        return _open;
    }

    public boolean openScanner()
    {
        _open = true;
        return true;
    }

    public boolean closeScanner()
    {
        _open = false;
        return true;
    }

    public boolean startDecode()
    {
        return _open;
    }

    public boolean stopDecode()
    {
        return true;
    }
}
