package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed binary record of 17 doubles (136 bytes) in this order: time, altitude[3], latitude[3],
 * pitch, roll[3], heading[3], direction[3].
 */
public class SimState2 {

	public double time = 0;
	public double[] altitude = {0, 0, 0};
	public double[] latitude = {0, 0, 0};
	public double pitch = 0;
	public double[] roll = {0, 0, 0};
	public double[] heading = {0, 0, 0};
	public double[] direction = {0, 0, 0};

	/**
	 * Must mirror writeTo field for field. Any reorder or new field makes records written earlier
	 * unreadable. A short stream throws EOFException, leaving the fields partly overwritten.
	 */
	public void readFrom(DataInputStream input) throws IOException {
		time = input.readDouble();
		for (int i = 0; i < 3; i++)
			altitude[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			latitude[i] = input.readDouble();
		pitch = input.readDouble();
		for (int i = 0; i < 3; i++)
			roll[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			heading[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			direction[i] = input.readDouble();
	}

	public void writeTo(DataOutputStream output) throws IOException {
		output.writeDouble(time);
		for (int i = 0; i < 3; i++)
			output.writeDouble(altitude[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(latitude[i]);
		output.writeDouble(pitch);
		for (int i = 0; i < 3; i++)
			output.writeDouble(roll[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(heading[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(direction[i]);
	}
}
