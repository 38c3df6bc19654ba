/*
 * Mutable holder for a docking setup. It keeps the selected ports, a port frame given as position,
 * axis, up and side vectors, target and current angles for panels, wing and radiator, an attitude
 * mode and a relocation flag. read and write share one binary layout in the same field order, so
 * adding, removing or reordering a field means changing both, and data already written in the old
 * layout no longer lines up. The record is always 197 bytes: four ints (16), twelve vector doubles
 * (96), ten angle doubles (80), one int (4) and one boolean (1).
 */
package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SimState {
    public int targetPort = 0;
    public int sourcePort = 0;
    public int soyuzPort = 0;
    public int progressPort = 0;
    public double[] portPosition = new double[] {0.0d, 0.0d, 0.0d};
    public double[] portAxis = new double[] {0.0d, 0.0d, 0.0d};
    public double[] portUp = new double[] {0.0d, 0.0d, 0.0d};
    public double[] portSide = new double[] {0.0d, 0.0d, 0.0d};
    public double leftPanelTarget = 0.0d;
    public double rightPanelTarget = 0.0d;
    public double wingTarget = 0.0d;
    public double zvezdaPanelTarget = 0.0d;
    public double radiatorTarget = 0.0d;
    /**
     * Current angles sit in one-element arrays; only element 0 is read and written.
     */
    public double[] leftPanelAngle = new double[] {0.0d};
    public double[] rightPanelAngle = new double[] {0.0d};
    public double[] wingAngle = new double[] {0.0d};
    public double[] zvezdaPanelAngle = new double[] {0.0d};
    public double[] radiatorAngle = new double[] {0.0d};
    public int attitudeMode = 0;
    public boolean relocation = false;

    /**
     * Fills the existing arrays in place. If the stream ends early, DataInputStream throws
     * EOFException, and the fields read so far keep their new values.
     */
    public void read(DataInputStream in) throws IOException {
        this.targetPort = in.readInt();
        this.sourcePort = in.readInt();
        this.soyuzPort = in.readInt();
        this.progressPort = in.readInt();

        for (int i = 0; i < 3; i++) {
            this.portPosition[i] = in.readDouble();
        }

        for (int i = 0; i < 3; i++) {
            this.portAxis[i] = in.readDouble();
        }

        for (int i = 0; i < 3; i++) {
            this.portUp[i] = in.readDouble();
        }

        for (int i = 0; i < 3; i++) {
            this.portSide[i] = in.readDouble();
        }

        this.leftPanelTarget = in.readDouble();
        this.rightPanelTarget = in.readDouble();
        this.wingTarget = in.readDouble();
        this.zvezdaPanelTarget = in.readDouble();
        this.radiatorTarget = in.readDouble();
        this.leftPanelAngle[0] = in.readDouble();
        this.rightPanelAngle[0] = in.readDouble();
        this.wingAngle[0] = in.readDouble();
        this.zvezdaPanelAngle[0] = in.readDouble();
        this.radiatorAngle[0] = in.readDouble();
        this.attitudeMode = in.readInt();
        this.relocation = in.readBoolean();
    }

    /**
     * DataOutputStream writes ints and doubles big-endian and the boolean as one byte.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.targetPort);
        out.writeInt(this.sourcePort);
        out.writeInt(this.soyuzPort);
        out.writeInt(this.progressPort);

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.portPosition[i]);
        }

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.portAxis[i]);
        }

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.portUp[i]);
        }

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.portSide[i]);
        }

        out.writeDouble(this.leftPanelTarget);
        out.writeDouble(this.rightPanelTarget);
        out.writeDouble(this.wingTarget);
        out.writeDouble(this.zvezdaPanelTarget);
        out.writeDouble(this.radiatorTarget);
        out.writeDouble(this.leftPanelAngle[0]);
        out.writeDouble(this.rightPanelAngle[0]);
        out.writeDouble(this.wingAngle[0]);
        out.writeDouble(this.zvezdaPanelAngle[0]);
        out.writeDouble(this.radiatorAngle[0]);
        out.writeInt(this.attitudeMode);
        out.writeBoolean(this.relocation);
    }
}
