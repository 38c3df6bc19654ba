/*
 * Holds one session's stage, modes, port choices, scores and contact offsets, with a timestamp and
 * duration. It moves them between instances and binary streams: copyFrom, readFrom and writeTo
 * each handle every field, and the two stream methods use the same field order.
 */
package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Settings {
  public boolean relocation = false;
  public int stage = 10;
  public int attitudeMode = 0;
  public int targetPort = 0;
  public int sourcePort = 0;
  public int rangeIndex = 0;
  public double fuelScore = 0.0;
  public double contactScore = 0.0;
  public double finalScore = 0.0;
  public double contactOffsetZ = 0.0;
  public double contactOffsetY = 0.0;
  public double timestamp = 0.0;
  public double duration = 0.0;

  public void copyFrom(Settings other) {
    timestamp = other.timestamp;
    duration = other.duration;
    stage = other.stage;
    relocation = other.relocation;
    attitudeMode = other.attitudeMode;
    targetPort = other.targetPort;
    sourcePort = other.sourcePort;
    rangeIndex = other.rangeIndex;
    fuelScore = other.fuelScore;
    contactScore = other.contactScore;
    finalScore = other.finalScore;
    contactOffsetZ = other.contactOffsetZ;
    contactOffsetY = other.contactOffsetY;
  }

  /**
   * Reads fields in exactly the order writeTo writes them. The stream carries no names or tags, so
   * a change of order or type in one method must be made in the other. A stream that ends early
   * throws EOFException, possibly after some fields were already overwritten.
   */
  public void readFrom(DataInputStream in) throws IOException {
    timestamp = in.readDouble();
    duration = in.readDouble();
    stage = in.readInt();
    relocation = in.readBoolean();
    attitudeMode = in.readInt();
    targetPort = in.readInt();
    sourcePort = in.readInt();
    rangeIndex = in.readInt();
    fuelScore = in.readDouble();
    contactScore = in.readDouble();
    finalScore = in.readDouble();
    contactOffsetZ = in.readDouble();
    contactOffsetY = in.readDouble();
  }

  /**
   * Writes 77 bytes big-endian, as DataOutputStream does: seven 8-byte doubles, five 4-byte ints
   * and one 1-byte boolean.
   */
  public void writeTo(DataOutputStream out) throws IOException {
    out.writeDouble(timestamp);
    out.writeDouble(duration);
    out.writeInt(stage);
    out.writeBoolean(relocation);
    out.writeInt(attitudeMode);
    out.writeInt(targetPort);
    out.writeInt(sourcePort);
    out.writeInt(rangeIndex);
    out.writeDouble(fuelScore);
    out.writeDouble(contactScore);
    out.writeDouble(finalScore);
    out.writeDouble(contactOffsetZ);
    out.writeDouble(contactOffsetY);
  }
}
