/*
 * Extends the simulation engine with a camera pose derived from the body after each base update.
 * The position is the body position plus the drag, sunVector and earthVector axes weighted by
 * initialPos, and the axis is the same three vectors weighted by initialRot. Both are written to
 * state2, along with a fuel value that is lowered each step. The constructor sets the config
 * frame, marks the engine ready and runs one update before it assigns the offsets, so that first
 * pass uses all-zero offsets.
 */
package app.sim;

public class CameraController extends SimulationEngine {
    /**
     * Output holder for probePosition, probeAxis and fuel, rewritten on every valid update.
     */
    public SimState2 state2;
    public double[] initialPos = new double[] {0.0D, 0.0D, 0.0D};
    public double[] initialRot = new double[] {0.0D, 0.0D, 0.0D};
    public static final double ROT_STEP_X = 0.05235987755982989D;
    public static final double ROT_STEP_Y = 0.05235987755982989D;
    public static final double ROT_STEP_Z = 0.05235987755982989D;
    /**
     * Temporary vector reused for each weighted term; its contents carry no meaning between steps.
     */
    public double[] scratch3 = new double[] {0.0D, 0.0D, 0.0D};

    public CameraController() {
        super("CAMERA_SOYUZ");
        this.state2 = new SimState2();

        Frame frame = new Frame();
        // These axisA and axisB values are the same per-axis weights that update applies to drift
        // and loss in the fuel decrement.
        VecMath.setVec(frame.axisA, 1.0E-4D, 5.0E-5D, 5.0E-5D);
        VecMath.setVec(frame.axisB, 0.035D, 0.035D, 0.035D);
        VecMath.setVec(frame.axisC, ROT_STEP_X, ROT_STEP_Y, ROT_STEP_Z);
        this.config.copyFrom(frame);

        this.ready = true;
        try {
            // An exception from this first step is swallowed rather than ending construction.
            this.update(0.1D, 1.0D);
        } catch (Exception ignored) {
        }

        VecMath.setVec(this.initialPos, 0.003095D, 0.0D, 0.0D);
        VecMath.setVec(this.initialRot, 1.0D, 0.0D, 0.0D);
    }

    @Override
    public void update(double deltaTime, double timeScale) throws Exception {
        super.update(deltaTime, timeScale);
        // When the base step leaves the state invalid, state2 keeps the values from the last valid
        // step.
        if (!this.state.valid) {
            return;
        }

        // Camera position: offset along the body axes, relative to the body position
        VecMath.setZero(this.state2.probePosition);
        VecMath.copyVec(this.scratch3, this.state.body.drag);
        VecMath.scale(this.scratch3, this.initialPos[0]);
        VecMath.add(this.state2.probePosition, this.scratch3);
        VecMath.copyVec(this.scratch3, this.state.body.sunVector);
        VecMath.scale(this.scratch3, this.initialPos[1]);
        VecMath.add(this.state2.probePosition, this.scratch3);
        VecMath.copyVec(this.scratch3, this.state.body.earthVector);
        VecMath.scale(this.scratch3, this.initialPos[2]);
        VecMath.add(this.state2.probePosition, this.scratch3);
        VecMath.add(this.state2.probePosition, this.state.body.position);

        // Built the same way from initialRot and stored in state2.probeAxis. With (1, 0, 0) it
        // equals body drag.
        VecMath.setZero(this.state2.probeAxis);
        VecMath.copyVec(this.scratch3, this.state.body.drag);
        VecMath.scale(this.scratch3, this.initialRot[0]);
        VecMath.add(this.state2.probeAxis, this.scratch3);
        VecMath.copyVec(this.scratch3, this.state.body.sunVector);
        VecMath.scale(this.scratch3, this.initialRot[1]);
        VecMath.add(this.state2.probeAxis, this.scratch3);
        VecMath.copyVec(this.scratch3, this.state.body.earthVector);
        VecMath.scale(this.scratch3, this.initialRot[2]);
        VecMath.add(this.state2.probeAxis, this.scratch3);

        // With drift (1, 0, 0) and zero loss this is 1 × 100 × 1e-4 = 0.01; a loss of 1 on one
        // axis adds 0.1 × 0.035 = 0.0035.
        double decrement = 0.0D
                + this.state.drift[0] * 100.0D * 1.0E-4D
                + this.state.drift[1] * 100.0D * 5.0E-5D
                + this.state.drift[2] * 100.0D * 5.0E-5D
                + this.state.loss[0] * 0.1D * 0.035D
                + this.state.loss[1] * 0.1D * 0.035D
                + this.state.loss[2] * 0.1D * 0.035D;
        // Fuel decreases by the weighted sum but never goes below zero.
        this.state2.fuel = Math.max(0.0D, this.state2.fuel - decrement);
    }
}
