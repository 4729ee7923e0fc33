package sk.zalmezo.mdshared.fcm;

/**
 * An auto alarm pushed from the server: its id, the vehicle's registration number and the text.
 */
public class FcmEvent {
    public String id;
    public String ecv;
    public String msg;

    public FcmEvent(String id, String ecv, String msg) {
        this.id = id;
        this.ecv = ecv;
        this.msg = msg;
    }
}
