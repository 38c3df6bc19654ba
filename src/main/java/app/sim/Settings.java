package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Settings {
  public boolean enabled = false;
  public int iterations = 10;
  public int modeA = 0;
  public int modeB = 0;
  public int modeC = 0;
  public int modeD = 0;
  public double gainA = 0.0;
  public double gainB = 0.0;
  public double gainC = 0.0;
  public double gainD = 0.0;
  public double gainE = 0.0;
  public double offsetX = 0.0;
  public double offsetY = 0.0;

  /**
   * Copies every field, so two Settings objects end up with equal values.
   */
  public void copyFrom(Settings other) {
    offsetX = other.offsetX;
    offsetY = other.offsetY;
    iterations = other.iterations;
    enabled = other.enabled;
    modeA = other.modeA;
    modeB = other.modeB;
    modeC = other.modeC;
    modeD = other.modeD;
    gainA = other.gainA;
    gainB = other.gainB;
    gainC = other.gainC;
    gainD = other.gainD;
    gainE = other.gainE;
  }

  /**
   * The read order must match writeTo exactly, because the stream has no field tags. Adding or
   * reordering a field breaks previously saved data.
   */
  public void readFrom(DataInputStream in) throws IOException {
    offsetX = in.readDouble();
    offsetY = in.readDouble();
    iterations = in.readInt();
    enabled = in.readBoolean();
    modeA = in.readInt();
    modeB = in.readInt();
    modeC = in.readInt();
    modeD = in.readInt();
    gainA = in.readDouble();
    gainB = in.readDouble();
    gainC = in.readDouble();
    gainD = in.readDouble();
    gainE = in.readDouble();
  }

  /**
   * Writes two doubles, an int, a boolean, four ints and five doubles, which comes to 73 bytes in
   * DataOutputStream encoding.
   */
  public void writeTo(DataOutputStream out) throws IOException {
    out.writeDouble(offsetX);
    out.writeDouble(offsetY);
    out.writeInt(iterations);
    out.writeBoolean(enabled);
    out.writeInt(modeA);
    out.writeInt(modeB);
    out.writeInt(modeC);
    out.writeInt(modeD);
    out.writeDouble(gainA);
    out.writeDouble(gainB);
    out.writeDouble(gainC);
    out.writeDouble(gainD);
    out.writeDouble(gainE);
  }
}
