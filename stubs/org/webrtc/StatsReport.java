// Stand-in for WebRTC's StatsReport: one named set of values of a peer connection. The callers
// only receive the array; a report names what it counts.
package org.webrtc;

public class StatsReport {
    public final String id;
    public final String type;
    public final double timestamp;

    public StatsReport(String id, String type, double timestamp) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
    }
}
