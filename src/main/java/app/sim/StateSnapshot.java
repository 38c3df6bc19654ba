/*
 * Holds twelve 3-component double vectors that describe one simulation state, and moves them
 * between instances and binary streams. copyFrom copies element by element into this object's own
 * arrays, so the two snapshots never share arrays afterward. readFrom and writeTo walk the vectors
 * in one fixed order, position first and dockVector last, and that order is the only format the
 * two agree on.
 */
package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Snapshot of twelve 3-vectors that can be copied and serialized
public class StateSnapshot
{
	/**
	 * The order of these fields matches the stream order used by readFrom and writeTo.
	 */
	public double[] position = new double[] {0.0, 0.0, 0.0};
	public double[] velocity = new double[] {0.0, 0.0, 0.0};
	public double[] acceleration = new double[] {0.0, 0.0, 0.0};
	public double[] attitude = new double[] {0.0, 0.0, 0.0};
	public double[] attitudeRate = new double[] {0.0, 0.0, 0.0};
	public double[] angularAccel = new double[] {0.0, 0.0, 0.0};
	public double[] thrust = new double[] {0.0, 0.0, 0.0};
	public double[] torque = new double[] {0.0, 0.0, 0.0};
	public double[] drag = new double[]	 {0.0, 0.0, 0.0};
	public double[] sunVector = new double[] {0.0, 0.0, 0.0};
	public double[] earthVector = new double[] {0.0, 0.0, 0.0};
	public double[] dockVector = new double[] {0.0, 0.0, 0.0};
	
	public void copyFrom(StateSnapshot snapshot)
	{
		// A null snapshot throws NullPointerException on the first access, before anything is
		// copied.
		for (int i = 0; i < 3; i++)
		{
			this.position[i] = snapshot.position[i];
			this.velocity[i] = snapshot.velocity[i];
			this.acceleration[i] = snapshot.acceleration[i];
			this.attitude[i] = snapshot.attitude[i];
			this.attitudeRate[i] = snapshot.attitudeRate[i];
			this.angularAccel[i] = snapshot.angularAccel[i];
			this.thrust[i] = snapshot.thrust[i];
			this.torque[i] = snapshot.torque[i];
			this.drag[i] = snapshot.drag[i];
			this.sunVector[i] = snapshot.sunVector[i];
			this.earthVector[i] = snapshot.earthVector[i];
			this.dockVector[i] = snapshot.dockVector[i];
		} 
	}
	
	public void readFrom(DataInputStream dataInputStream) throws IOException
	{
		// Reads 36 big-endian doubles, 288 bytes in all. A stream that ends early throws
		// EOFException, leaving the vectors read before it already overwritten.
		for (int i = 0; i < 3; i++)
			this.position[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.velocity[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.acceleration[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.attitude[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.attitudeRate[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.angularAccel[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.thrust[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.torque[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.drag[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.sunVector[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.earthVector[i] = dataInputStream.readDouble();
		for (int i = 0; i < 3; i++)
			this.dockVector[i] = dataInputStream.readDouble();
	}
	
	public void writeTo(DataOutputStream dataOutputStream) throws IOException
	{
		// Writes the same 36 values in the order readFrom expects; a new vector must be added at
		// the same place in both methods.
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.position[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.velocity[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.acceleration[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.attitude[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.attitudeRate[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.angularAccel[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.thrust[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.torque[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.drag[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.sunVector[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.earthVector[i]);
		for (int i = 0; i < 3; i++)
			dataOutputStream.writeDouble(this.dockVector[i]);
	}	
}
