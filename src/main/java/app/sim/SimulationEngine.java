/*
 * Steps a body's position and attitude through time in substeps of at most 0.1 units, under
 * inverse-square gravity toward the origin plus translation thrust. applyInput quantizes a control
 * state and flags each axis whose rate command changed, and the next update consumes those flags
 * to choose the axis mode. Each update call integrates motion, turns the angularAccel, thrust and
 * torque vectors by the per-substep angle of each axis, then rebuilds the body's world direction
 * vectors from them. Per-call drift and loss totals go into the shared SimulationState. The
 * constructor must create the AxisState entries before anything else runs.
 */
package app.sim;

public class SimulationEngine {
    public static final double E = Math.sqrt(1.4483311180032492e-06) * 6371.0;
    /**
     * Rotation state of one axis. applyInput sets commanded or stalled; update turns commanded
     * into settled (track the commanded rate) and stalled into latched (a three-phase stop) when
     * rate is nonzero. rate is angle per time unit, and travelled sums the angle turned since the
     * stop began at startAngle.
     */
    public static class AxisState {
        public double startAngle;
        public double rate;
        public double travelled;
        public double endEnergy;
        public boolean stalled;
        public int phase;
        public double startRate;
        public boolean commanded;
        public boolean latched;
        public boolean settled;
        public double acceleration;
        public double limit;
        public double timeLeft;
        public double timeToZero;
    }
    /**
     * Holds three entries, filled by the constructor; index 0, 1 and 2 match the control and
     * config components.
     */
    public AxisState[] axes = new AxisState[3];
    public boolean running = false;
    public boolean ready = false;
    /**
     * While false, each update clears the controls and every axis mode flag, so the axes only
     * coast at their current rate.
     */
    public boolean enabled;
    public Frame config = new Frame();
    public SimulationState state = new SimulationState();
    public OrientationState controls = new OrientationState();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if(!this.enabled) {
            controls.reset();
        }
    }

    /**
     * Reusable buffers; within a substep, vector holds the acceleration and then the velocity
     * change.
     */
    public double[] scratch = new double[]{0,0,0},vector = new double[]{0,0,0};
    public boolean controlActive;
    public int steps = 0;

    /**
     * Temporaries of update, applyInput and quantize, kept as fields; their values matter only
     * within one call.
     */
    public int index;
    public double acceleration;
    public double timeStep,maxStep;
    public double halfStep;
    public double thrust;
    public boolean limited;
    public double[] impulse = new double[]{0,0,0};

    public double target;
    public double rate;
    public double remaining;

    /**
     * Quantized rate commands from before the latest applyInput, compared against the new ones to
     * detect changes.
     */
    public double[] previousTargets = new double[3];
    public double absRate;
    public double direction;

    public double[] matrix = new double[16];
    /**
     * Places -earthVector, sunVector and -drag in elements 0–2, 4–6 and 8–10 of an otherwise
     * identity 4x4 matrix, then transforms torque in place with VecMath.multiplyMatrix.
     */
    public void rotate(double[] torque) {
        VecMath.setIdentity(matrix);
        matrix[0] = -state.body.earthVector[0];
        matrix[1] = -state.body.earthVector[1];
        matrix[2] = -state.body.earthVector[2];
        matrix[4] = state.body.sunVector[0];
        matrix[5] = state.body.sunVector[1];
        matrix[6] = state.body.sunVector[2];
        matrix[8] = -state.body.drag[0];
        matrix[9] = -state.body.drag[1];
        matrix[10] = -state.body.drag[2];
        VecMath.multiplyMatrix(torque, torque, matrix);
    }
    public double sign;
    public double clamped;
    public double segmentTime;
    public double radius;
    public void applyInput(OrientationState state) {
        VecMath.copyVec(previousTargets, controls.angularRates);
        VecMath.copyVec(controls.translation, state.translation);
        VecMath.copyVec(controls.angularRates, state.angularRates);
        for(int i = 0; i < 3; i++) {
            controls.translation[i] = quantize(controls.translation[i]);
            controls.angularRates[i] = quantize(controls.angularRates[i]);
        }
        // Only an axis whose quantized command changed is re-flagged: a nonzero command marks it
        // commanded and a zero one marks it stalled. Holding the same input therefore does not
        // restart a stop that is already running.
        for(int i = 0; i < 3; i++) {
            if(previousTargets[i] != controls.angularRates[i]) {
                axes[i].commanded = controls.angularRates[i] != 0;
                axes[i].stalled = controls.angularRates[i] == 0;
            }
        }
    }
    /**
     * Clamps the magnitude to 1, rounds it to hundredths and restores the sign. For example,
     * -0.4567 gives 0.4567, round(45.67) = 46 and a result of -0.46; 3.2 gives 1.0; zero gives +0.
     */
    public final double quantize(double value) {
        clamped = Math.min(1,Math.max(-1,Math.abs(value)));
        sign = value < 0 ? -1 : 1;
        return sign * (Math.round(clamped * 100) * 0.01);
    }

    /**
     * Resets angularAccel, thrust and torque to unit x, y and z, then applies three
     * updateOrientation passes in order, with torque[0] about thrust, -torque[1] about torque and
     * torque[2] about angularAccel. Each pass acts on vectors already changed by the earlier ones,
     * so the order matters.
     */
    public void applyTorque(double[] torque) {
        VecMath.copyVec(state.body.dockVector, torque);
        VecMath.setVec(state.body.angularAccel, 1, 0, 0);
        VecMath.setVec(state.body.thrust, 0, 1, 0);
        VecMath.setVec(state.body.torque, 0, 0, 1);
        VecMath.updateOrientation(state.body.angularAccel, torque[0], state.body.thrust);
        VecMath.updateOrientation(state.body.torque, torque[0], state.body.thrust);
        VecMath.updateOrientation(state.body.angularAccel, -torque[1], state.body.torque);
        VecMath.updateOrientation(state.body.thrust, -torque[1], state.body.torque);
        VecMath.updateOrientation(state.body.thrust, torque[2], state.body.angularAccel);
        VecMath.updateOrientation(state.body.torque, torque[2], state.body.angularAccel);
    }

    public void update(double deltaTime, double timeScale) throws Exception {
        if(ThreadManager.cancelled) throw new Exception("SimulationEngine: update interrupted");
        // valid stays false whenever the engine is stopped, not ready or given a non-positive
        // deltaTime.
        state.valid = false;
        if(!running || !ready) return;
        if(deltaTime <= 0) return;
        // A timeScale below 1 counts as 1, so time is never slowed. For example, deltaTime 0.5
        // with timeScale 10 integrates 5.0 units.
        deltaTime *= Math.max(1, timeScale);
        state.valid = true;

        if(!enabled) {
            controls.reset();
            for(index=0; index < 3; index++) {
                axes[index].latched = axes[index].settled = axes[index].stalled = axes[index].commanded = false;
            }
        }

        controlActive = VecMath.isNonZero(controls.translation);

        // drift and loss sum over one call only. A commanded axis switches to tracking its rate,
        // and a stalled axis with nonzero rate gets a stop profile computed from its current rate.
        for(index=0; index < 3; index++) {
            state.drift[index] = state.loss[index] = 0;
            if(axes[index].commanded) {
                axes[index].settled = true;
                axes[index].latched = axes[index].stalled = axes[index].commanded = false;
            } else if(axes[index].stalled) {
                if(axes[index].rate != 0) {
                    axes[index].startAngle = axes[index].travelled = 0;
                    axes[index].startRate = axes[index].rate;
                    axes[index].acceleration = config.axisB[index];
                    if(axes[index].startRate > 0) axes[index].acceleration *= -1;
                    // For example, with axisB 2, axisC 8 and startRate 3: acceleration is -2, and
                    // limit is min(1, 1.5) = 1, negated to -1. timeToZero is (-1-3)/-2 = 2 and
                    // timeLeft is -1/-2 = 0.5. endEnergy is (-1+0.5)*0.5 = -0.25. Phase 0 runs the
                    // rate through zero to -1, phase 1 coasts back, and phase 2 brakes for 0.5 so
                    // that travelled ends at startAngle.
                    axes[index].limit = Math.min(0.125 * config.axisC[index], Math.abs(axes[index].startRate) * 0.5);
                    axes[index].limit *= axes[index].startRate >= 0 ? -1 : 1;
                    axes[index].timeToZero = (axes[index].limit - axes[index].startRate) / axes[index].acceleration;
                    axes[index].timeLeft = axes[index].limit / axes[index].acceleration;
                    axes[index].phase = 0;
                    axes[index].endEnergy = (axes[index].limit - 0.5 * axes[index].acceleration * axes[index].timeLeft) * axes[index].timeLeft;
                    axes[index].latched = true;
                } else {
                    axes[index].latched = false;
                }
                axes[index].settled = axes[index].stalled = false;
            }
        }

        double timeLeft = deltaTime;
        // Splits the call into substeps of min(0.1, remaining time); 0.25 becomes 0.1, 0.1 and
        // 0.05.
        while(timeLeft > 0) {
            if(ThreadManager.cancelled) throw new Exception("Satellite: propagation interrupted");
            maxStep = 0.1;
            timeStep = timeLeft > maxStep ? maxStep : timeLeft;

            // gravity scaled by (earth radius / distance)^2
            VecMath.copyVec(vector, state.body.position);
            VecMath.normalize(vector);
            radius = 6371 / VecMath.magnitude(state.body.position);
            // The negative magnitude turns the outward unit vector toward the origin. At distance
            // 12742 the ratio is 0.5, so gravity is a quarter of its surface value.
            acceleration = -0.00980665 * radius * radius;
            VecMath.scale(vector, acceleration);

            // Translation components x, y and z push along drag, earthVector and sunVector
            // respectively, each scaled by its axisA entry. drift adds |input| times the substep
            // length.
            if(controlActive) {
                thrust = controls.translation[0] * config.axisA[0];
                VecMath.copyVec(scratch, state.body.drag);
                VecMath.scale(scratch, thrust);
                VecMath.add(vector, scratch);

                thrust = controls.translation[1] * config.axisA[1];
                VecMath.copyVec(scratch, state.body.earthVector);
                VecMath.scale(scratch, thrust);
                VecMath.add(vector, scratch);

                thrust = controls.translation[2] * config.axisA[2];
                VecMath.copyVec(scratch, state.body.sunVector);
                VecMath.scale(scratch, thrust);
                VecMath.add(vector, scratch);

                for(index=0; index < 3; index++) {
                    state.drift[index] += (Math.abs(controls.translation[index]) * timeStep);
                }
            }

            halfStep = timeStep * 0.5;

            // vector becomes the velocity change a*dt. Position gains a*dt²/2 plus the old
            // velocity times dt before velocity is updated, so the position step uses the
            // start-of-substep velocity.
            VecMath.scale(vector, timeStep);
            VecMath.copyVec(scratch, vector);
            VecMath.scale(scratch, halfStep);
            VecMath.add(state.body.position, scratch);

            VecMath.copyVec(scratch, state.body.velocity);
            VecMath.scale(scratch, timeStep);
            VecMath.add(state.body.position, scratch);
            VecMath.add(state.body.velocity, vector);

            VecMath.setZero(impulse);
            for(index = 0; index < 3; index++) {
                // Requires the product of axisB and axisC to be nonzero, which also keeps the loss
                // division by axisB defined. The angular acceleration needed to reach the target
                // in one substep is capped at axisB. For example, with axisB 2, axisC 8, command
                // 0.5, rate 0 and dt 0.1: target is 4, the needed 40 is capped to 2, the angle is
                // 0.01, rate becomes 0.2 and loss grows by 0.1.
                if(axes[index].settled && config.axisB[index] * config.axisC[index] != 0) {
                    target = config.axisC[index] * controls.angularRates[index];
                    rate = (target - axes[index].rate) / timeStep;
                    absRate = Math.abs(rate);
                    direction = rate >= 0 ? 1 : -1;
                    if(absRate > config.axisB[index]) {
                        rate = direction * config.axisB[index];
                    }
                    absRate = Math.abs(rate);
                    // Snapping tiny accelerations to zero lets the rate rest exactly on its target
                    // and stops loss from gathering rounding noise.
                    if(absRate < 1e-8) rate = 0;
                    impulse[index] = (axes[index].rate + 0.5 * rate * timeStep) * timeStep;
                    axes[index].travelled += impulse[index];
                    axes[index].rate += rate * timeStep;
                    state.loss[index] += absRate * timeStep / config.axisB[index];
                }
                else if(axes[index].latched && config.axisB[index] * config.axisC[index] != 0 ) {
                    // phases: 0 = ramp to coast rate, 1 = coast, 2 = brake to rest
                    switch (axes[index].phase) {
                        case 0:
                            // Limiting the segment to the remaining ramp time keeps the rate from
                            // passing limit; phase 1 starts on the next substep.
                            segmentTime = Math.min(timeStep, axes[index].timeToZero);
                            impulse[index] = (axes[index].rate + 0.5 * axes[index].acceleration * segmentTime) * segmentTime;
                            axes[index].travelled += impulse[index];
                            axes[index].rate += axes[index].acceleration * segmentTime;
                            axes[index].timeToZero -= segmentTime;
                            state.loss[index] += (Math.abs(axes[index].acceleration) * segmentTime) / config.axisB[index];
                            if(axes[index].timeToZero <= 0) axes[index].phase = 1;
                            break;
                        case 1:
                            impulse[index] = axes[index].rate * timeStep;
                            axes[index].travelled += impulse[index];
                            // Braking starts once the distance left to startAngle is within
                            // endEnergy, the angle that braking covers. The test uses the sign of
                            // the rate so that it works for either direction.
                            remaining = axes[index].startAngle - axes[index].travelled;
                            limited = axes[index].rate > 0 && remaining <= axes[index].endEnergy;
                            if(!limited) limited = axes[index].rate < 0 && remaining >= axes[index].endEnergy;
                            if(limited) {
                                // Chooses the constant deceleration a that satisfies travelled +
                                // rate*T - a*T²/2 = startAngle over the remaining T = timeLeft, so
                                // the stop ends on the starting angle.
                                axes[index].acceleration = (axes[index].travelled + axes[index].rate * axes[index].timeLeft - axes[index].startAngle) * 2 / (axes[index].timeLeft * axes[index].timeLeft);
                                axes[index].phase = 2;
                            }
                            break;
                        case 2:
                            segmentTime = Math.min(timeStep, axes[index].timeLeft);
                            impulse[index] = (axes[index].rate + 0.5 * -axes[index].acceleration * segmentTime) * segmentTime;
                            axes[index].travelled += impulse[index];
                            axes[index].rate += -axes[index].acceleration * segmentTime;
                            axes[index].timeLeft -= segmentTime;
                            state.loss[index] += (Math.abs(axes[index].acceleration) * segmentTime) / config.axisB[index];
                            // The rate is forced to zero at the end, because the recomputed
                            // deceleration need not bring it exactly to zero.
                            if(axes[index].timeLeft <= 0.0) {
                                axes[index].latched = false;
                                axes[index].phase = 0;
                                axes[index].rate = 0;
                            }
                            break;
                    }
                } else {
                    // An axis in no active mode keeps turning at its current rate.
                    impulse[index] = timeStep * axes[index].rate;
                    axes[index].travelled += impulse[index];
                }
            }
            // Each substep's impulse turns the attitude axes before the next one is cleared.
            if(VecMath.lengthSquared(impulse) > 0) {
                VecMath.updateOrientation(state.body.angularAccel, -impulse[0], state.body.thrust);
                VecMath.updateOrientation(state.body.torque, -impulse[0], state.body.thrust);
                VecMath.updateOrientation(state.body.angularAccel, -impulse[1], state.body.torque);
                VecMath.updateOrientation(state.body.thrust, -impulse[1], state.body.torque);
                VecMath.updateOrientation(state.body.thrust, -impulse[2], state.body.angularAccel);
                VecMath.updateOrientation(state.body.torque, -impulse[2], state.body.angularAccel);
            }
            timeLeft -= timeStep;
            steps++;
        }

        // Builds a frame from the motion: acceleration is the unit velocity, attitudeRate is the
        // unit of position × velocity, and attitude completes the right-handed set. The three are
        // orthogonal when position and velocity are not parallel.
        VecMath.copyVec(state.body.acceleration, state.body.velocity);
        VecMath.normalize(state.body.acceleration);
        VecMath.cross(state.body.attitudeRate, state.body.position, state.body.acceleration);
        VecMath.normalize(state.body.attitudeRate);
        VecMath.cross(state.body.attitude, state.body.acceleration, state.body.attitudeRate);
        VecMath.normalize(state.body.attitude);

        // drag, sunVector and earthVector are each rebuilt as that frame weighted by the
        // components of angularAccel, thrust and torque respectively. This carries the attitude,
        // turned during the substeps, back into world directions for the next call's thrust.
        VecMath.setZero(state.body.drag);
        VecMath.copyVec(scratch, state.body.acceleration);
        VecMath.scale(scratch, state.body.angularAccel[0]);
        VecMath.add(state.body.drag, scratch);
        VecMath.copyVec(scratch, state.body.attitude);
        VecMath.scale(scratch, state.body.angularAccel[1]);
        VecMath.add(state.body.drag, scratch);
        VecMath.copyVec(scratch, state.body.attitudeRate);
        VecMath.scale(scratch, state.body.angularAccel[2]);
        VecMath.add(state.body.drag, scratch);
        VecMath.normalize(state.body.drag);

        VecMath.setZero(state.body.sunVector);
        VecMath.copyVec(scratch, state.body.acceleration);
        VecMath.scale(scratch, state.body.thrust[0]);
        VecMath.add(state.body.sunVector, scratch);
        VecMath.copyVec(scratch, state.body.attitude);
        VecMath.scale(scratch, state.body.thrust[1]);
        VecMath.add(state.body.sunVector, scratch);
        VecMath.copyVec(scratch, state.body.attitudeRate);
        VecMath.scale(scratch, state.body.thrust[2]);
        VecMath.add(state.body.sunVector, scratch);
        VecMath.normalize(state.body.sunVector);

        VecMath.setZero(state.body.earthVector);
        VecMath.copyVec(scratch, state.body.acceleration);
        VecMath.scale(scratch, state.body.torque[0]);
        VecMath.add(state.body.earthVector, scratch);
        VecMath.copyVec(scratch, state.body.attitude);
        VecMath.scale(scratch, state.body.torque[1]);
        VecMath.add(state.body.earthVector, scratch);
        VecMath.copyVec(scratch, state.body.attitudeRate);
        VecMath.scale(scratch, state.body.torque[2]);
        VecMath.add(state.body.earthVector, scratch);
        VecMath.normalize(state.body.earthVector);
    }

    /**
     * travelled, the timers, acceleration and limit are not cleared here; they are set again
     * whenever update begins a stop.
     */
    public void reset() {
        controls.reset();
        for(int i=0; i < 3; i++) {
            axes[i].latched = axes[i].settled = axes[i].stalled = axes[i].commanded = false;
            axes[i].phase = 0;
            axes[i].startAngle = axes[i].endEnergy = axes[i].rate = 0;
        }
    }

    public SimulationEngine(String name) {
        // The AxisState objects must exist before reset, which writes to each of them.
        for(int i=0; i < 3; i++) axes[i] = new AxisState();
        reset();
    }
}
