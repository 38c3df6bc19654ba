package app.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed binary record of 17 doubles (136 bytes) in this order: time, position[3], velocity[3],
 * phase, rates[3], attitude[3], offsets[3].
 */
public class SimState2 {

	public double time = 0;
	public double[] position = {0, 0, 0};
	public double[] velocity = {0, 0, 0};
	public double phase = 0;
	public double[] rates = {0, 0, 0};
	public double[] attitude = {0, 0, 0};
	public double[] offsets = {0, 0, 0};

	/**
	 * Must mirror writeTo field for field. Any reorder or new field makes records written earlier
	 * unreadable. A short stream throws EOFException, leaving the fields partly overwritten.
	 */
	public void readFrom(DataInputStream input) throws IOException {
		time = input.readDouble();
		for (int i = 0; i < 3; i++)
			position[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			velocity[i] = input.readDouble();
		phase = input.readDouble();
		for (int i = 0; i < 3; i++)
			rates[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			attitude[i] = input.readDouble();
		for (int i = 0; i < 3; i++)
			offsets[i] = input.readDouble();
	}

	public void writeTo(DataOutputStream output) throws IOException {
		output.writeDouble(time);
		for (int i = 0; i < 3; i++)
			output.writeDouble(position[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(velocity[i]);
		output.writeDouble(phase);
		for (int i = 0; i < 3; i++)
			output.writeDouble(rates[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(attitude[i]);
		for (int i = 0; i < 3; i++)
			output.writeDouble(offsets[i]);
	}
}
