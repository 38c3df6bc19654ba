/*
 * Serializes one simulation state snapshot to a binary stream and reads it back. readFrom and
 * writeTo walk the fields in exactly the same order. Any field that is added or moved must change
 * both methods, or records will be read shifted.
 */
package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed binary record of 17 doubles (136 bytes) in this order: fuel, probePosition[3],
 * probeAxis[3], captureTime, captureOffset[3], captureVelocity[3], captureAngleRates[3].
 */
public class SimState2 {

	public double fuel = 0;
	public double[] probePosition = {0, 0, 0};
	public double[] probeAxis = {0, 0, 0};
	public double captureTime = 0;
	public double[] captureOffset = {0, 0, 0};
	public double[] captureVelocity = {0, 0, 0};
	public double[] captureAngleRates = {0, 0, 0};

	/**
	 * Overwrites the existing arrays in place. A stream that ends early throws an EOFException and
	 * leaves the fields read so far already changed.
	 */
	public void readFrom(DataInputStream input) throws IOException {
		fuel = input.readDouble();
		for (int i = 0; i < 3; i++)
			probePosition[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			probeAxis[i] = input.readDouble();
		captureTime = input.readDouble();
		for (int i = 0; i < 3; i++)
			captureOffset[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			captureVelocity[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			captureAngleRates[i] = input.readDouble();
	}

	/**
	 * Each double goes out as 8 big-endian bytes. Only indices 0 to 2 of each array are written,
	 * so a longer array is cut to three values and a shorter one throws.
	 */
	public void writeTo(DataOutputStream output) throws IOException {
		output.writeDouble(fuel);
		for (int i = 0; i < 3; i++)
			output.writeDouble(probePosition[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(probeAxis[i]);
		output.writeDouble(captureTime);
		for (int i = 0; i < 3; i++)
			output.writeDouble(captureOffset[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(captureVelocity[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(captureAngleRates[i]);
	}
}
