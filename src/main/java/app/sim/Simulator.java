/*
 * Computes the camera for each simulation stage, holding all of it as static shared state.
 * initialize fills one Reading per stage. selectStage applies a stage's view flags, time step and
 * perspective to SimulationEngine2 and seeds stage-specific timing and rates. update runs each
 * frame: it advances rel_time, pulls fresh vectors from the engine into the static arrays, and
 * lets one stage branch (or updateStageAttitude/updateAttitude) turn them into a camera
 * translation plus view_position and view_target. The public entry points synchronize on the
 * class, and the methods share scratch arrays such as temp and result. uploadUniforms sends the
 * shading direction that update leaves in uniformsBuffer.
 */
package app.sim;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class Simulator
{
	/**
	 * Handed to SimulationEngine2.setLookAt each frame; stages whose branch does not set them keep
	 * their previous values.
	 */
	public static float[] view_position = new float[] {0.0f, 0.0f, 0.0f};
	public static float[] view_target = new float[] {0.0f, 0.0f, 0.0f};
	/**
	 * During stage 1, update clamps this in place to [-0.65, 0.65], so the stored value changes
	 * too.
	 */
	public static double steerOffset = 0.0;
	public static double wobblePhase = 0.0;
	/**
	 * Period for rel_time: selectStage sets 1800 for stage 6, 1200 for stage 7 and -1 otherwise.
	 * update restarts rel_time at 0 once it passes a positive period.
	 */
	public static double obj_number;
	public static double rel_time;
	
	/**
	 * Three floats holding the negated, normalized view_position; update writes them and
	 * uploadUniforms sends them.
	 */
	public static FloatBuffer uniformsBuffer;
	public static float[] ambientLight;
	
	static
	{
		uniformsBuffer = FloatBuffer.allocate(3);
		ambientLight = new float[] {0.7f, 0.7f, 0.7f, 0.0f};	
	}
	
	public static int state;
	/**
	 * One Reading per stage index 0..8, created by defineStage during initialize. update and
	 * selectStage index this array with state, so initialize must run before either.
	 */
	public static Reading[] readings = new Reading[9];
	
	/**
	 * Basis and orbit vectors for stages 6 and 7, rebuilt by update just before
	 * updateStageAttitude reads them.
	 */
	public static double[] x_basis = new double[] {0.0, 0.0, 0.0};
	public static double[] y_basis = new double[] {0.0, 0.0, 0.0};
	public static double[] z_basis = new double[] {0.0, 0.0, 0.0};
	public static double[] axis_weights = new double[] {0.0, 0.0, 0.0};
	public static double[] orbit_center = new double[] {0.0, 0.0, 0.0};
	/**
	 * updateAttitude eases velocity_angles and target_velocity_angles toward these goals; a goal
	 * that is all zero turns off the easing for its pair.
	 */
	public static double[] goal_velocity_angles = new double[] {0.0, 0.0, 0.0};
	public static double[] goal_target_velocity_angles = new double[] {0.0, 0.0, 0.0};
	public static double[] velocity_angles = new double[] {0.0, 0.0, 0.0};
	public static double[] target_velocity_angles = new double[] {0.0, 0.0, 0.0};
	public static boolean initialized = false;
	public static double[] start_velocity_angles = new double[] {0.0, 0.0, 0.0};
	public static double[] start_target_velocity_angles = new double[] {0.0, 0.0, 0.0};
	/**
	 * Scratch vectors shared across methods; their contents only mean something within a single
	 * call.
	 */
	public static double[] temp = new double[] {0.0, 0.0, 0.0};
	public static double[] temp_cross = new double[] {0.0, 0.0, 0.0};
	public static double[] result = new double[] {0.0, 0.0, 0.0};
	public static double[] eye_position = new double[] {0.0, 0.0, 0.0};
	public static double[] objects_position = new double[] {0.0, 0.0, 0.0};
	public static double[] frame_x = new double[] {0.0, 0.0, 0.0};
	public static double[] current_o_c_m = new double[] {0.0, 0.0, 0.0};
	public static double[] objects_velocity = new double[] {0.0, 0.0, 0.0};
	public static double[] frame_y = new double[] {0.0, 0.0, 0.0};
	public static double[] frame_w = new double[] {0.0, 0.0, 0.0};
	public static double[] frame_z = new double[] {0.0, 0.0, 0.0};
	public static double[] target_velocity = new double[] {0.0, 0.0, 0.0};
	public static double[] objects_axis = new double[] {0.0, 0.0, 0.0};
	public static double[] sun_position = new double[] {0.0, 0.0, 0.0};
	public static double[] earth_position = new double[] {0.0, 0.0, 0.0};
	public static float[] planet_color = new float[] {0.0f, 0.0f, 0.0f};
	public static double[] up_vector = new double[] {0.0, 0.0, 0.0};
	public static double[] eye_offset = new double[] {0.0, 0.0, 0.0};
	public static double[] target_offset = new double[] {0.0, 0.0, 0.0};
	public static double[] current_target = new double[] {0.0, 0.0, 0.0};
	public static double[] matrix_column = new double[] {0.0, 0.0, 0.0};
	public static double[] orbit_plane_axis = new double[] {0.0, 0.0, 0.0};
	
	public static synchronized void selectStage(int s)
	{
		// Does nothing before initialize has run or while the display has no area. This also keeps
		// the aspect division below from dividing by a zero height.
		if (!initialized)
			return;		
		if (!(Display.width*Display.height > 0))
			return;
		state = s;
		Reading reading = readings[state];		
		SimulationEngine2.setViewFlags(reading.flagA, reading.flagB, reading.flagC, reading.flagD);
		rel_time = 0.0;
		// Stages without a case below keep obj_number at -1, so update never wraps their rel_time.
		obj_number = -1;
		double aspect = Math.abs(Display.width/Display.height);
		SimulationEngine2.setTimeStep(reading.rate);
		// Near and far planes are fixed at 0.001 and 65000 for every stage; only the angle comes
		// from the stage's Reading.
		SimulationEngine2.setPerspective(reading.value, aspect, 0.001, 65000.0);
		// Stage-specific settings
		int port = SimulationEngine2.getPortA();
		switch (state)
		{
			case 6:
				obj_number = 1800;
				break;
			case 7:
				obj_number = 1200;
				break;
			case 8:
				// Stage 8 starts the eye weights at (0.15, ±0.05, -0.02), using +0.05 for ports 0
				// and 3 and -0.05 otherwise, with a zero target offset. setDockingPort then sets
				// the goals these are eased toward.
				VecMath.setVec(start_velocity_angles, 0.15, 0.05 * (port == 0 || port == 3 ? 1 : -1), -0.02);
				VecMath.setVec(start_target_velocity_angles, 0.0, 0.0, 0.0);
				setRates(start_velocity_angles, start_target_velocity_angles);
				setDockingPort(port);
				break;
			default:
				break;
		}
	}
	
	// Orbits the camera around orbit_center in the plane spanned by matrix_column and orbit_plane_axis
	public static void updateStageAttitude(double[] cameraMatrix)
	{
		// Only stages 6 and 7 set weights. They are normalized before mixing, so (0.3, 1, 0)
		// becomes about (0.287, 0.958, 0).
		if (state == 6)
		{
			VecMath.setVec(axis_weights, 0.3, 1.0, 0.0);
		}
		else if (state == 7)
		{
			VecMath.setVec(axis_weights, 1.0, 2.0, 0.5);
		}
		VecMath.normalize(axis_weights);
		for (int i = 0;i < 3;i++) up_vector[i] = 
				axis_weights[0]*x_basis[i] +
				axis_weights[1]*y_basis[i] +
				axis_weights[2]*z_basis[i];

		// The two cross products give unit vectors perpendicular to up_vector and to each other;
		// they span the plane the camera circles in.
		VecMath.cross(matrix_column, orbit_center, up_vector);
		VecMath.normalize(matrix_column);
		VecMath.cross(orbit_plane_axis, up_vector, matrix_column);
		VecMath.normalize(orbit_plane_axis);
		final double delta = 0.005235987755982988; // 0.3 degrees in radians

		// Stage 6 orbits at a fixed radius of 0.075. Stage 7's radius swings between 0.007 and
		// 0.037, for example 0.022 + 0.015·cos(π/6) ≈ 0.035 at rel_time 0.
		double radius = 0.0;
		if (state == 6)
		{
			radius = 0.075;
		}
		else if (state == 7)
		{
			radius = 0.022 + Math.cos(rel_time*delta + Math.PI/6.)*0.015;
		}
		double angle = 0;
		if (state == 6)
		{
			// Stage 6 turns 0.2 degrees per unit of rel_time, and the loops wrap the angle into
			// [-π, π].
			angle = rel_time*0.003490658503988659; // 0.2 degrees in radians
			while (angle > Math.PI) angle -= 2 * Math.PI;
			while (angle < -Math.PI) angle += 2 * Math.PI;

		}
		else if (state == 7)
		{
			// Stage 7 turns the other way, starting from π/2: angle = π/2 - 0.3°·rel_time. At
			// rel_time 0 the sine is 1, so the camera point sits one radius along
			// orbit_plane_axis.
			angle = rel_time*delta - Math.PI/2;
			angle = -angle;
			while (angle > Math.PI) angle -= 2 * Math.PI;
			while (angle < -Math.PI) angle += 2 * Math.PI;
		}
		double sine = Math.sin(angle) * radius;
		double cosine = Math.cos(angle) * radius;
		for (int i = 0;i < 3;i++) {
			current_target[i] = orbit_center[i] + cosine*matrix_column[i] +
					sine * orbit_plane_axis[i];
		}
		// objects_position becomes the vector from the camera point to the orbit centre and serves
		// as the view direction, while up_vector is passed as view_target.
		VecMath.copyVec(objects_position, orbit_center);
		VecMath.subtract(objects_position, current_target);
		
		VecMath.toFloats(view_target, up_vector);
		VecMath.toFloats(view_position, objects_position);

		// ...move to origin
		VecMath.translate(cameraMatrix,
				-current_target[0],
				-current_target[1],
				-current_target[2]);
	}
	
	public static synchronized void initialize()
	{
		obj_number = 0;
		state = 0;	
		// The arguments are stage, the angle later passed to setPerspective, time rate and the
		// four view flags. Stages 6, 7 and 8 run time at 40, 50 and 25 times the rate of the
		// others.
		defineStage(0, Math.PI / 6, 1.00, true, false, true, true);
		defineStage(1, Math.PI / 3, 1.00, true, true, true, true);
		defineStage(2, Math.PI / 3, 1.00, true, true, true, true);
		defineStage(3, Math.PI / 3, 1.00, true, true, true, true);
		defineStage(4, 1.2217304763960306, 1.0, true, true, true, true);
		defineStage(5, 1.2217304763960306, 1.0, true, true, true, true);
		defineStage(6, Math.PI / 3, 40.00, true, true, true, true);
		defineStage(7, 0.8726646259971648, 50.00, true, true, true, true);
		defineStage(8, Math.PI / 3, 25.00, true, false, true, true);
		VecMath.setZero(goal_velocity_angles);
		VecMath.setZero(goal_target_velocity_angles);
		initialized = true;
	}

	public static synchronized void update(double currentTime, double[] cameraMatrix)
	{
		// rate scales elapsed time. For example, currentTime 0.02 in stage 7 (rate 50) adds 1.0 to
		// rel_time, so that stage wraps after about 1200 such frames.
		Reading reading = readings[state];
		double time_step = reading.rate;
	    rel_time += currentTime*time_step;

	    // Reset camera matrix
	    VecMath.setIdentity(cameraMatrix);

	    // The engine vectors are refreshed into the static arrays before any branch runs, so each
	    // branch works from this frame's values.
	    SimulationEngine2.setFrameVectors(objects_velocity, objects_position, frame_x, objects_axis, earth_position);
	    SimulationEngine2.setRelocVectors(current_o_c_m, frame_y, frame_z, frame_w, target_velocity, sun_position);

	    switch (state)
		{
			case 0:
			{			
				// Stage 0 puts the eye at objects_velocity shifted by -0.00168 along frame_x, and
				// views along objects_position with frame_x as target.
				VecMath.copyVec(eye_position, frame_x);
				VecMath.scale(eye_position, -0.00168);
				VecMath.add(eye_position, objects_velocity);
				
				VecMath.translate(cameraMatrix, -eye_position[0], -eye_position[1], -eye_position[2]);
				VecMath.toFloats(view_position, objects_position);
				VecMath.toFloats(view_target, frame_x);

				VecMath.cross(result, frame_x, temp_cross);			
			}
			break;
			case 1:
			{
				double dist = SimulationEngine2.getRange();

				// The viewed point is the midpoint of sun_position and earth_position.
				VecMath.copyVec(objects_position, sun_position);
				VecMath.add(objects_position, earth_position);
				VecMath.scale(objects_position, 0.5f);

				boolean lem_simula = false;
				if (SimulationEngine2.isStage(5)) {
					lem_simula = true;
				}
				double tvcurrent;
				if (!lem_simula)
				{
					// The distance is truncated to hundredths, and the remainder adds up to one
					// more hundredth over its first 0.001. For example, 0.1234 gives 0.12 +
					// min(0.01, 0.034) = 0.13, while 0.1203 gives 0.123. The result never goes
					// below 0.01.
					double dist_c_flr = dist*2.*Math.tan( 0.6108652381980153);
					double dist_c_flr_val = Math.floor(100.*Math.abs(dist_c_flr))*0.01;
					double dist_c_flr_resto = Math.abs(dist_c_flr)-dist_c_flr_val;
					tvcurrent =  Math.max(0.01, dist_c_flr_val + Math.min(0.01,(dist_c_flr_resto)*10.));
				}
				else
				{
					// In stage 5 the distance swings between 0.04 and 0.10 with wobblePhase.
					double dist_c_flr_val = 0.04 + (Math.sin( wobblePhase)+1.)*0.03;
					tvcurrent = dist_c_flr_val;
				}

				// The eye sits tvcurrent away from the viewed point, opposite the unit normal of
				// current_o_c_m and target_velocity. frame_x is then perpendicular to both that
				// offset and target_velocity.
				VecMath.cross(eye_position, current_o_c_m, target_velocity);
				VecMath.normalize(eye_position);
				VecMath.scale(eye_position, -tvcurrent);

				VecMath.cross(frame_x, eye_position, target_velocity);								
				VecMath.normalize(frame_x);					
				final double max_diff = 0.65;
				// The clamped value is stored back into steerOffset before it and wobblePhase are
				// applied to the eye offset through updateOrientation.
				steerOffset = Math.min(max_diff,Math.max(-max_diff, steerOffset));

				VecMath.updateOrientation(eye_position, steerOffset, target_velocity);
				VecMath.updateOrientation(eye_position, wobblePhase, frame_x);

				VecMath.add(eye_position, objects_position);			    	    

				// ...move back to origin
				VecMath.translate(cameraMatrix, 
						-eye_position[0],
						-eye_position[1], 
						-eye_position[2]);

				// Set up view position and target directions
				VecMath.subtract(objects_position, eye_position);
				
				// After the subtraction, objects_position points from the eye to the viewed point.
				VecMath.toFloats(view_position, objects_position);
				VecMath.toFloats(view_target, frame_x);
			}
			break;
			case 2:
			{
				// Stage 2 puts the eye at current_o_c_m + 0.005·frame_w - 0.035·frame_y and looks
				// toward objects_velocity. frame_x = d × (eye × d) is the part of the eye vector
				// perpendicular to the view direction d, scaled by |d|², and is used as
				// view_target without normalizing.
				VecMath.copyVec(eye_position, frame_w);
				VecMath.scale(eye_position, 0.005);
				VecMath.copyVec(result, frame_y);
				VecMath.scale(result, -0.035);
				VecMath.add(eye_position, result);
				VecMath.add(eye_position, current_o_c_m);										
				VecMath.copyVec(objects_position, objects_velocity);
				VecMath.subtract(objects_position, eye_position);
				VecMath.cross(result, eye_position, objects_position);
				VecMath.cross(frame_x, objects_position, result);
				
				VecMath.translate(cameraMatrix,
						-eye_position[0],
						-eye_position[1],
						-eye_position[2]);

				// Set up view position and target directions
				VecMath.toFloats(view_position, objects_position);
				VecMath.toFloats(view_target, frame_x);
			}
			break;
			case 6:
			{
				// Stage 6 orbits current_o_c_m with x along target_velocity; z is normal to both
				// the centre and x, and y = x × z completes the basis.
				VecMath.copyVec(orbit_center, current_o_c_m);
				VecMath.copyVec(x_basis, target_velocity);
				VecMath.normalize(x_basis);
				VecMath.cross(z_basis, orbit_center, x_basis);
				VecMath.normalize(z_basis);
				VecMath.cross(y_basis, x_basis, z_basis);
				VecMath.normalize(z_basis);
				updateStageAttitude(cameraMatrix);
			}
			break;
			case 7:					
			{
				// Stage 7 builds the same kind of basis around objects_velocity, with x along
				// objects_axis.
				VecMath.copyVec(orbit_center, objects_velocity);
				VecMath.copyVec(x_basis, objects_axis);
				VecMath.normalize(x_basis);
				VecMath.cross(z_basis, orbit_center, x_basis);

				VecMath.normalize(z_basis);

				VecMath.cross(y_basis, x_basis, z_basis);
				VecMath.normalize(z_basis);
				updateStageAttitude(cameraMatrix);
			}
			break;
			case 8:					
			{
				
				// Stage 8 takes its eye and view from the eased docking weights.
				updateAttitude(cameraMatrix);
			}
			break;
			default:
				break;
		}

		// Pass the view vectors to the engine
		SimulationEngine2.setLookAt(planet_color, view_position, view_target);
		// Shading
		VecMath.fromFloats(result, view_position);
		// uniformsBuffer receives the normalized negative of view_position. The indexed puts leave
		// the buffer position at 0, which glUniform3fv reads from.
		VecMath.scale(result, -1.0);
		VecMath.normalize(result);
		for (int i = 0;i < 3;i++) {
			uniformsBuffer.put(i, (float) result[i]);
		}

		// The wrap runs after the view has been built, so one frame may still use a rel_time just
		// past obj_number.
		if (obj_number > 0 && rel_time > obj_number) rel_time = 0.0;
	}
	
	public static void defineStage(int stageIndex, double angle, double rate, 
			boolean flagA, boolean flagB, boolean flagC, boolean flagD) {
		// Replaces any Reading already at stageIndex; indices outside 0..8 throw
		// ArrayIndexOutOfBoundsException.
		Reading[] readingsArray = readings;
		Reading reading = new Reading();
		readingsArray[stageIndex] = reading;
		reading.value = angle;
		reading.rate = rate;
		reading.flagA = flagA;
		reading.flagB = flagB;
		reading.flagC = flagC;
		reading.flagD = flagD;
	}

	public static void updateAttitude(double[] cameraMatrix) {
	    // Stage 8 reads frame_y, frame_z, frame_w and current_o_c_m, refreshed here from the
	    // engine.
	    SimulationEngine2.setRelocVectors(current_o_c_m, frame_y, frame_z, frame_w, target_velocity, sun_position);

		// Move the weights step by step towards their goals
		if (VecMath.isNonZero(goal_velocity_angles) &&
				!(VecMath.equalsVec(velocity_angles, goal_velocity_angles))) {
			VecMath.copyVec(temp, goal_velocity_angles);
			VecMath.subtract(temp, velocity_angles);
			// Steps are 0.0025 while the gap is at least 0.01; below that they are
			// 0.0025·sin(gap·157.08). For example, a gap of 0.005 gives about 0.00177. The smaller
			// step is at most about 0.39 of the gap, so the weights close in on the goal without
			// overshooting it.
			double ln = VecMath.normalizeLength(temp);
			double dlt = 0.0025;
			if (ln >= dlt * 4.) {
				dlt = Math.min(ln, dlt);
			} else {
				dlt = Math.sin(ln * 157.07963267948966) * dlt;
			}
			VecMath.scale(temp, dlt);
			VecMath.add(velocity_angles, temp);
		}
		if (VecMath.isNonZero(goal_target_velocity_angles) &&
				!(VecMath.equalsVec(target_velocity_angles, goal_target_velocity_angles))) {
			VecMath.copyVec(temp, goal_target_velocity_angles);
			VecMath.subtract(temp, target_velocity_angles);
			double norm = VecMath.normalizeLength(temp);
			// Same easing as above, applied to the target weights.
			double delta = 0.0025;
			if (norm >= delta*4.) {
				delta = Math.min(norm,delta);
			}
			else {
				delta = Math.sin(norm*157.07963267948966)*delta;
			}
			VecMath.scale(temp, delta);
			VecMath.add(target_velocity_angles, temp);
		}
		
		// Each weight triple maps into the engine frame as w0·frame_y + w1·frame_z + w2·frame_w.
		VecMath.copyVec(temp, frame_y);
		VecMath.scale(temp, velocity_angles[0]);
		VecMath.copyVec(eye_offset, temp);
		VecMath.copyVec(temp, frame_z);
		VecMath.scale(temp, velocity_angles[1]);
		VecMath.add(eye_offset, temp);
		VecMath.copyVec(temp, frame_w);
		VecMath.scale(temp, velocity_angles[2]);
		VecMath.add(eye_offset, temp);
		VecMath.copyVec(temp, frame_y);
		VecMath.scale(temp, target_velocity_angles[0]);
		VecMath.copyVec(target_offset, temp);
		VecMath.copyVec(temp, frame_z);
		VecMath.scale(temp, target_velocity_angles[1]);
		VecMath.add(target_offset, temp);
		VecMath.copyVec(temp, frame_w);
		VecMath.scale(temp, target_velocity_angles[2]);
		VecMath.add(target_offset, temp);
				
		// target_offset now points from the eye to the target. up_vector = d × (c × d) is the part
		// of current_o_c_m perpendicular to that direction, and the flip keeps it on
		// current_o_c_m's side.
		VecMath.subtract(target_offset, eye_offset);
		VecMath.cross(temp, current_o_c_m, target_offset);
		VecMath.cross(up_vector, target_offset, temp);
		VecMath.normalize(up_vector);

		if (VecMath.dot(up_vector, current_o_c_m) < 0.0) {
			VecMath.scale(up_vector, -1.0);
		}

		VecMath.toFloats(view_position, target_offset);
		VecMath.toFloats(view_target, up_vector);
		// The eye's world position is current_o_c_m plus its offset, and the camera is translated
		// by the negative of that.
		VecMath.add(eye_offset, current_o_c_m);

		// ...move to origin
		VecMath.translate(cameraMatrix, 
				-eye_offset[0], 
				-eye_offset[1], 
				-eye_offset[2]);
	}
	
	public static synchronized void setRates(double[] velocityAngles, double[] targetVelocityAngles)
	{
		// Values are copied, so callers keep ownership of their arrays; the eased weights start
		// from these.
		VecMath.copyVec(velocity_angles, velocityAngles);
		VecMath.copyVec(target_velocity_angles, targetVelocityAngles);
	}

	public static synchronized void uploadUniforms(){
		// Uses uniform location slot 7 from VertexIds and sends the three floats of uniformsBuffer
		// as one vec3.
		GLES20.glUniform3fv(VertexIds.vertexIdsArray[7], 1, uniformsBuffer);
	}

	// Set the camera goals for the given docking port
	public static synchronized void setDockingPort(int port)
	{
		// The engine's port vector becomes the target goal, and the eye goal is that plus a
		// per-port offset in frame_y/frame_z/frame_w weights. Ports 1 and 2 use the same offset.
		SimulationEngine2.copyPortVector(port, goal_target_velocity_angles);
		switch (port)
		{
			case 0:
				temp[0] = -0.015;
				temp[1] = 0.007;
				temp[2] = -0.007;
				break;
			case 1:
				temp[0] = -0.000;
				temp[1] = -0.015;
				temp[2] = -0.007;
				break;
			case 2:
				temp[0] = -0.000;
				temp[1] = -0.015;
				temp[2] = -0.007;
				break;
			case 3:
				temp[0] = -0.000;
				temp[1] = 0.015;
				temp[2] = -0.007;
				break;
		}
		VecMath.copyVec(goal_velocity_angles, goal_target_velocity_angles);
		VecMath.add(goal_velocity_angles, temp);
	}	
}
