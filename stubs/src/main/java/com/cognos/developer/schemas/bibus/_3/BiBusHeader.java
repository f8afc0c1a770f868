// Stand-in for IBM's Cognos SDK (not served anywhere), written from this library's calls: see README.md.
package com.cognos.developer.schemas.bibus._3;

public class BiBusHeader implements java.io.Serializable {
    private CAM CAM;
    private HdrSession hdrSession;
    private Routing routing;

    public CAM getCAM() {
        return CAM;
    }

    public void setCAM(CAM CAM) {
        this.CAM = CAM;
    }

    public HdrSession getHdrSession() {
        return hdrSession;
    }

    public void setHdrSession(HdrSession hdrSession) {
        this.hdrSession = hdrSession;
    }

    public Routing getRouting() {
        return routing;
    }

    public void setRouting(Routing routing) {
        this.routing = routing;
    }
}
