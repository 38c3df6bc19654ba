package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Flat simulation state. It is saved and restored in a fixed binary layout by read and write.
 */
public class SimState {
    public int type = 0;
    public int phase = 0;
    public int step = 0;
    public int count = 0;
    public double[] position = new double[] {0.0d, 0.0d, 0.0d};
    public double[] velocity = new double[] {0.0d, 0.0d, 0.0d};
    public double[] acceleration = new double[] {0.0d, 0.0d, 0.0d};
    public double[] angularVelocity = new double[] {0.0d, 0.0d, 0.0d};
    public double mass = 0.0d;
    public double scale = 0.0d;
    public double drag = 0.0d;
    public double gain = 0.0d;
    public double limit = 0.0d;
    /**
     * One-element arrays, so only index 0 is serialized.
     */
    public double[] weightA = new double[] {0.0d};
    public double[] weightB = new double[] {0.0d};
    public double[] weightC = new double[] {0.0d};
    public double[] weightD = new double[] {0.0d};
    public double[] weightE = new double[] {0.0d};
    public int flags = 0;
    public boolean active = false;

    /**
     * Reads fields in exactly the order write emits them. Any field added, removed or reordered
     * must change both methods, or every later value shifts. This method throws EOFException on a
     * truncated stream, after some fields have already been overwritten.
     */
    public void read(DataInputStream in) throws IOException {
        this.type = in.readInt();
        this.phase = in.readInt();
        this.step = in.readInt();
        this.count = in.readInt();

        for (int i = 0; i < 3; i++) {
            this.position[i] = in.readDouble();
        }

        for (int i = 0; i < 3; i++) {
            this.velocity[i] = in.readDouble();
        }

        for (int i = 0; i < 3; i++) {
            this.acceleration[i] = in.readDouble();
        }

        for (int i = 0; i < 3; i++) {
            this.angularVelocity[i] = in.readDouble();
        }

        this.mass = in.readDouble();
        this.scale = in.readDouble();
        this.drag = in.readDouble();
        this.gain = in.readDouble();
        this.limit = in.readDouble();
        this.weightA[0] = in.readDouble();
        this.weightB[0] = in.readDouble();
        this.weightC[0] = in.readDouble();
        this.weightD[0] = in.readDouble();
        this.weightE[0] = in.readDouble();
        this.flags = in.readInt();
        this.active = in.readBoolean();
    }

    /**
     * The record is fixed size: 4 ints (16 bytes), 12 vector doubles (96), 10 scalar doubles (80),
     * 1 int (4) and 1 boolean (1), for 197 bytes in total.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(this.type);
        out.writeInt(this.phase);
        out.writeInt(this.step);
        out.writeInt(this.count);

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.position[i]);
        }

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.velocity[i]);
        }

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.acceleration[i]);
        }

        for (int i = 0; i < 3; i++) {
            out.writeDouble(this.angularVelocity[i]);
        }

        out.writeDouble(this.mass);
        out.writeDouble(this.scale);
        out.writeDouble(this.drag);
        out.writeDouble(this.gain);
        out.writeDouble(this.limit);
        out.writeDouble(this.weightA[0]);
        out.writeDouble(this.weightB[0]);
        out.writeDouble(this.weightC[0]);
        out.writeDouble(this.weightD[0]);
        out.writeDouble(this.weightE[0]);
        out.writeInt(this.flags);
        out.writeBoolean(this.active);
    }
}
