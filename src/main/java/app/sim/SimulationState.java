/*
 * Holds one step's output (validity flag, body snapshot, and per-axis drift and loss totals) and
 * serializes it. write emits valid, the body, three drift doubles and then three loss doubles, and
 * read consumes the same order, so the two methods must always change together.
 */
package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SimulationState {
    public boolean valid = false;
    public StateSnapshot body = new StateSnapshot();
    public double[] drift = new double[]{0,0,0};
    public double[] loss = new double[]{0,0,0};
    public void read(DataInputStream stream) throws IOException {
        valid = stream.readBoolean();
        body.readFrom(stream);
        for(int i=0; i < 3; i++) {
            drift[i] = stream.readDouble();
        }
        for(int i=0; i < 3; i++) {
            loss[i] = stream.readDouble();
        }
    }
    public void write(DataOutputStream stream) throws IOException {
        stream.writeBoolean(valid);
        body.writeTo(stream);
        for(int i=0; i < 3; i++) {
            stream.writeDouble(drift[i]);
        }
        for(int i=0; i < 3; i++) {
            stream.writeDouble(loss[i]);
        }
    }
}
