package rs.core.hw;

/**
 * What a device delivers to its listeners: a barcode, an NFC tag or a key event.
 */
public interface DeviceData
{
}
