/*
 * Plain mutable holder for the four values nombreDispositivo, direccionMac, intensidadSignal and
 * rssi, built empty or with all four at once. intensidadSignal and rssi are stored separately, and
 * nothing here derives one from the other.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.model;

public class DispositivoRecyclerView {

    String nombreDispositivo;
    String direccionMac;
    int intensidadSignal;
    int rssi;

    /**
     * Leaves both strings null and both ints 0 until the setters are called.
     */
    public DispositivoRecyclerView(){

    }

    public DispositivoRecyclerView(String nombreDispositivo, String direccionMac, int intensidadSignal, int rssi) {
        this.nombreDispositivo = nombreDispositivo;
        this.direccionMac = direccionMac;
        this.intensidadSignal = intensidadSignal;
        this.rssi = rssi;
    }

    public String getNombreDispositivo() {
        return nombreDispositivo;
    }

    public void setNombreDispositivo(String nombreDispositivo) {
        this.nombreDispositivo = nombreDispositivo;
    }

    public String getDireccionMac() {
        return direccionMac;
    }

    public void setDireccionMac(String direccionMac) {
        this.direccionMac = direccionMac;
    }

    public int getIntensidadSignal() {
        return intensidadSignal;
    }

    public void setIntensidadSignal(int intensidadSignal) {
        this.intensidadSignal = intensidadSignal;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
