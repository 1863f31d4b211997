/*
 * A mutable action code and text payload, reused for both sending and receiving; data is never
 * null, since setAll turns null into "".
 */
package client;

public class Packet {
    private short action;
    private String data = "";

    public void setAction(short action) {
        this.action = action;
    }

    public void setAll(short action, String data) {
        this.action = action;
        this.data = data == null ? "" : data;
    }

    public short getAction() {
        return this.action;
    }

    public String getData() {
        return this.data;
    }
}
