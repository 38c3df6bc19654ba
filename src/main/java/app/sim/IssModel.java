/*
 * Extends SimulationEngine with station geometry: four port definitions in body coordinates,
 * mapped to world space through state.body.position and the three axis vectors drag, sunVector and
 * earthVector. Each update first copies SimulationEngine2's position values into attitudeAngles
 * and passes them to applyTorque before the base step. If the state is then valid, it writes the
 * selected port's world position and axes into attitude, derives targets for the panels and
 * radiator from the position direction, and steps each current angle toward its target by a capped
 * amount. legTransform and computeSegmentPosition reuse the same mapping and share scratch2 with
 * update.
 */
package app.sim;

/**
 * ISS body model. It keeps four docking ports in the body frame and turns the array and radiator
 * angles in SimState towards targets taken from the station's position, at no more than
 * maxTurnRate.
 */
public class IssModel extends SimulationEngine {
    /**
     * Turn limit per unit of deltaTime × timeFactor; rotateTowards moves an angle by at most step
     * times this value on each call.
     */
    public final double maxTurnRate;
    public SimState attitude;
    /**
     * One entry per port, in body coordinates. pos is the offset, vel the unit docking axis, rot
     * the unit up direction, omega the normalized vel × rot, and accel three angles.
     */
    public VectorSet[] panels;
    /**
     * Filled from SimulationEngine2 at the start of each update, then handed to applyTorque.
     */
    public double[] attitudeAngles = new double[3];
    /**
     * Fixed unit direction (1, 0, 0) set in the constructor. update uses it to place the horizon
     * test point and as the vector the target angles are measured from.
     */
    public double[] position = new double[3];
    public double[] nadir = new double[3];
    /**
     * Workspace shared by update, legTransform and computeSegmentPosition. Each of them overwrites
     * it, so its contents never carry over between calls.
     */
    public double[] scratch2 = new double[3];
    public double[] offset = new double[3];
    public double[] matrix2 = new double[16];

    /**
     * These fields hold intermediates of update and rotateTowards; after a call they keep that
     * call's last values.
     */
    public int legIndex;
    public double phaseAngle;
    public double pitchAngle;
    public double cosine;
    public boolean aboveEarth;
    public double radiusSquared;
    public double horizonDistance;
    public double angleMagnitude;
    public double direction2;
    public double stepAngle;
    public double angleDelta;

    public IssModel() {
        super("ISS");
        this.attitude = new SimState();
        this.maxTurnRate = 0.03490658503988659;
        this.panels = new VectorSet[4];
        for (int i = 0; i < this.panels.length; ++i) {
            this.panels[i] = new VectorSet();
        }
        final Frame frame = new Frame();
        // The three panel angles and the radiator start at π/2 with matching targets.
        this.attitude.leftPanelAngle[0] = Math.PI / 2;
        this.attitude.rightPanelTarget = (this.attitude.rightPanelAngle[0] = Math.PI / 2);
        this.attitude.leftPanelTarget = (this.attitude.leftPanelAngle[0] = Math.PI / 2);
        this.attitude.zvezdaPanelTarget = (this.attitude.zvezdaPanelAngle[0] = Math.PI / 2);
        this.attitude.radiatorTarget = (this.attitude.radiatorAngle[0] = Math.PI / 2);
        VecMath.setVec(this.position, 1.0, 0.0, 0.0);
        this.config.copyFrom(frame);
        this.ready = true;
        // The first update(0.1, 1.0) runs after config and ready are set. Any exception it throws
        // is ignored, so construction still completes.
        try {
            this.update(0.1, 1.0);
        }
        catch (Exception ex) {}
        this.attitude.targetPort = 0;
        this.setEnabled(false);
        // Port 0 has docking axis +x and up normalize(0, 1, 1) ≈ (0, 0.707, 0.707), so omega =
        // axis × up = (0, -0.707, 0.707).
        VecMath.setVec(this.panels[0].pos, -0.0351, 0.0, 0.0);
        VecMath.setVec(this.panels[0].vel, 1.0, 0.0, 0.0);
        VecMath.setVec(this.panels[0].rot, 0.0, 1.0, 1.0);
        VecMath.normalize(this.panels[0].rot);
        VecMath.cross(this.panels[0].omega, this.panels[0].vel, this.panels[0].rot);
        VecMath.normalize(this.panels[0].omega);
        VecMath.setVec(this.panels[0].accel, 0.0, 0.0, -0.7853981633974483);
        // Ports 1 and 3 mirror each other across y, with opposite y offsets and axes and up along
        // -x. omega is therefore (0, 0, 1) for port 1 and (0, 0, -1) for port 3. Their up vectors
        // are already unit length, so only omega is normalized.
        VecMath.setVec(this.panels[1].pos, -0.023145, -0.004899, 0.0);
        VecMath.setVec(this.panels[1].vel, 0.0, 1.0, 0.0);
        VecMath.setVec(this.panels[1].rot, -1.0, 0.0, 0.0);
        VecMath.cross(this.panels[1].omega, this.panels[1].vel, this.panels[1].rot);
        VecMath.normalize(this.panels[1].omega);
        VecMath.setVec(this.panels[1].accel, 0.0, -Math.PI / 2, 0.0);
        // Port 2's up vector lies in the x–z plane at the angle also stored as accel's third
        // value, and is already unit length before normalize.
        VecMath.setVec(this.panels[2].pos, -0.010757, -0.007313, 0.0);
        VecMath.setVec(this.panels[2].vel, 0.0, 1.0, 0.0);
        VecMath.setVec(this.panels[2].rot, -Math.cos(0.6981317007977318), 0.0, -Math.sin(0.6981317007977318));
        VecMath.normalize(this.panels[2].rot);
        VecMath.cross(this.panels[2].omega, this.panels[2].vel, this.panels[2].rot);
        VecMath.normalize(this.panels[2].omega);
        VecMath.setVec(this.panels[2].accel, 0.0, -Math.PI / 2, 0.6981317007977318);
        VecMath.setVec(this.panels[3].pos, -0.023145, 0.004899, 0.0);
        VecMath.setVec(this.panels[3].vel, 0.0, -1.0, 0.0);
        VecMath.setVec(this.panels[3].rot, -1.0, 0.0, 0.0);
        VecMath.cross(this.panels[3].omega, this.panels[3].vel, this.panels[3].rot);
        VecMath.normalize(this.panels[3].omega);
        VecMath.setVec(this.panels[3].accel, 0.0, Math.PI / 2, Math.PI);
        this.attitude.attitudeMode = 0;
    }

    @Override
    public void update(final double deltaTime, final double timeFactor)
            throws Exception {
        // Copies SimulationEngine2's current position values into attitudeAngles and hands them to
        // applyTorque before the base step.
        SimulationEngine2.copyPosition(attitudeAngles);

        applyTorque(attitudeAngles);

        super.update(deltaTime, timeFactor);

        // When the state is invalid, the method returns before any port or angle work.
        // portPosition, portAxis, portUp, portSide and every panel angle then keep their previous
        // values for this step.
        if (!this.state.valid) {
            return;
        }

        // attitude.targetPort picks the port; it has to be between 0 and 3, or the array index fails.
        this.legIndex = this.attitude.targetPort;
        final VectorSet istate = this.panels[this.legIndex];
        // The port's world position is body.position + pos[0]·drag + pos[1]·sunVector +
        // pos[2]·earthVector. The axis and up below use the same three vectors without the
        // position term and are normalized.
        VecMath.setZero(this.attitude.portPosition);
        VecMath.copyVec(scratch2, this.state.body.drag);
        VecMath.scale(this.scratch2, istate.pos[0]);
        VecMath.add(this.attitude.portPosition, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.sunVector);
        VecMath.scale(this.scratch2, istate.pos[1]);
        VecMath.add(this.attitude.portPosition, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.earthVector);
        VecMath.scale(this.scratch2, istate.pos[2]);
        VecMath.add(this.attitude.portPosition, this.scratch2);
        VecMath.add(this.attitude.portPosition, this.state.body.position);
        VecMath.setZero(this.attitude.portAxis);
        VecMath.copyVec(this.scratch2, this.state.body.drag);
        VecMath.scale(this.scratch2, istate.vel[0]);
        VecMath.add(this.attitude.portAxis, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.sunVector);
        VecMath.scale(this.scratch2, istate.vel[1]);
        VecMath.add(this.attitude.portAxis, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.earthVector);
        VecMath.scale(this.scratch2, istate.vel[2]);
        VecMath.add(this.attitude.portAxis, this.scratch2);
        VecMath.normalize(this.attitude.portAxis);
        VecMath.setZero(this.attitude.portUp);
        VecMath.copyVec(this.scratch2, this.state.body.drag);
        VecMath.scale(this.scratch2, istate.rot[0]);
        VecMath.add(this.attitude.portUp, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.sunVector);
        VecMath.scale(this.scratch2, istate.rot[1]);
        VecMath.add(this.attitude.portUp, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.earthVector);
        VecMath.scale(this.scratch2, istate.rot[2]);
        VecMath.add(this.attitude.portUp, this.scratch2);
        VecMath.normalize(this.attitude.portUp);
        // portSide is up × axis; swapping the operands would flip its direction.
        VecMath.cross(this.attitude.portSide, this.attitude.portUp, this.attitude.portAxis);
        this.radiusSquared = VecMath.lengthSquared(this.state.body.position);
        // The subtracted constant is 6371², the same value as the threshold below. When
        // radiusSquared is smaller, the square root is NaN, the magnitude test is false, and the
        // else branch sets fixed targets. For a distance of 6771, horizonDistance = sqrt(6771² −
        // 6371²) ≈ 2292.8.
        this.horizonDistance = Math.sqrt(this.radiusSquared - 4.0589641E7);
        VecMath.copyVec(this.scratch2, this.position);
        VecMath.scale(this.scratch2, this.horizonDistance);
        VecMath.add(this.scratch2, this.state.body.position);
        // Tests the point reached by going horizonDistance along position from body.position.
        this.aboveEarth = VecMath.magnitude(this.scratch2) > 6371.0;
        if (this.aboveEarth) {
            VecMath.removeRadialComponent(this.nadir, this.position, this.state.body.earthVector);
            VecMath.normalize(this.nadir);
            this.cosine = VecMath.dot(this.nadir, this.state.body.drag);
            // The |cosine| < 1 guard skips acos at exactly ±1 and also skips NaN, which fails
            // every comparison. A skipped target keeps its last value.
            if (Math.abs(this.cosine) < 1.0) {
                final double angleA = Math.acos(this.cosine);
                VecMath.cross(this.scratch2, this.nadir, this.state.body.drag);
                // The sign comes from the cross product's projection on earthVector. Projections
                // down to -0.001 still count as positive, so phaseAngle stays within [-π, π].
                this.phaseAngle = ((VecMath.dot(this.state.body.earthVector, this.scratch2) < -0.001) ? (-angleA) : angleA);
                this.attitude.rightPanelTarget = this.phaseAngle;
                this.attitude.leftPanelTarget = this.phaseAngle;
                this.attitude.zvezdaPanelTarget = this.phaseAngle;
            }
            VecMath.removeRadialComponent(this.nadir, this.position, this.state.body.drag);
            VecMath.normalize(this.nadir);
            this.cosine = VecMath.dot(this.nadir, this.state.body.sunVector);
            if (Math.abs(this.cosine) < 1.0) {
                // Radiator targets lie in [-π, 0]; the wing target below adds π, which puts it in
                // [0, π].
                this.pitchAngle = -Math.acos(this.cosine);
                this.attitude.radiatorTarget = this.pitchAngle;
            }
            VecMath.removeRadialComponent(this.nadir, this.position, this.state.body.sunVector);
            VecMath.normalize(this.nadir);
            this.cosine = VecMath.dot(this.nadir, this.state.body.earthVector);
            if (Math.abs(this.cosine) < 1.0) {
                this.pitchAngle = -Math.acos(this.cosine);
                this.attitude.wingTarget = this.pitchAngle + Math.PI;
            }
        } else {
            // With no point above the surface, fixed targets are used: π/2 for the three panels,
            // -π/2 for the radiator and 0 for the wing.
            this.attitude.zvezdaPanelTarget = (this.attitude.rightPanelTarget = (this.attitude.leftPanelTarget = Math.PI / 2));
            this.attitude.radiatorTarget = -Math.PI / 2;
            this.attitude.wingTarget = 0.0;
        }
        // stepAngle is deltaTime × timeFactor, and rotateTowards multiplies it by maxTurnRate.
        // With 0.1 and 1, each angle moves by at most 0.1 × maxTurnRate this call.
        this.stepAngle = deltaTime * timeFactor;
        rotateTowards(this.attitude.leftPanelAngle, this.attitude.leftPanelTarget, this.stepAngle);
        rotateTowards(this.attitude.rightPanelAngle, this.attitude.rightPanelTarget, this.stepAngle);
        rotateTowards(this.attitude.wingAngle, this.attitude.wingTarget, this.stepAngle);
        rotateTowards(this.attitude.zvezdaPanelAngle, this.attitude.zvezdaPanelTarget, this.stepAngle);
        rotateTowards(this.attitude.radiatorAngle, this.attitude.radiatorTarget, this.stepAngle);
    }

    /**
     * Maps port index's position and docking axis to world space the same way update does for
     * attitude.targetPort, without touching attitude. index must be 0 to 3; destination is not
     * normalized, and who is.
     */
    public void legTransform(final int index, final double[] destination, final double[] who) {
        VecMath.setZero(destination);
        final VectorSet p = this.panels[index];
        VecMath.copyVec(this.scratch2, this.state.body.drag);
        VecMath.scale(this.scratch2, p.pos[0]);
        VecMath.add(destination, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.sunVector);
        VecMath.scale(this.scratch2, p.pos[1]);
        VecMath.add(destination, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.earthVector);
        VecMath.scale(this.scratch2, p.pos[2]);
        VecMath.add(destination, this.scratch2);
        VecMath.add(destination, this.state.body.position);
        VecMath.setZero(who);
        VecMath.copyVec(this.scratch2, this.state.body.drag);
        VecMath.scale(this.scratch2, p.vel[0]);
        VecMath.add(who, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.sunVector);
        VecMath.scale(this.scratch2, p.vel[1]);
        VecMath.add(who, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.earthVector);
        VecMath.scale(this.scratch2, p.vel[2]);
        VecMath.add(who, this.scratch2);
        VecMath.normalize(who);
    }

    /**
     * Moves angle[0] toward target the shorter way round. The difference is wrapped into [-π, π],
     * and each wrap flips direction2. With angle and target both in [-π, π], at most one wrap
     * runs, so direction2 matches the wrapped sign. For example, angle 3.0 and target -3.0 give
     * -6.0, which wraps to about 0.283 with direction +1, so the angle rises past π and wraps to
     * near -π.
     */
    public final void rotateTowards(final double[] angle, final double target, final double step) {
        this.angleDelta = target - angle[0];
        this.direction2 = (this.angleDelta >= 0.0) ? 1 : -1;
        while (this.angleDelta < -Math.PI) {
            this.angleDelta += 2 * Math.PI;
            this.direction2 *= -1.0;
        }
        while (this.angleDelta > Math.PI) {
            this.angleDelta -= 2 * Math.PI;
            this.direction2 *= -1.0;
        }
        this.angleMagnitude = Math.abs(this.angleDelta);
        // The step never exceeds the remaining difference, so the angle stops on target instead of
        // going past it.
        angle[0] += Math.min(this.angleMagnitude, step * this.maxTurnRate) * this.direction2;
        // Brings the stepped angle back into [-π, π].
        while (angle[0] < -Math.PI) {
            angle[0] += 2 * Math.PI;
        }
        while (angle[0] > Math.PI) {
            angle[0] -= 2 * Math.PI;
        }
    }

    /**
     * Builds matrix2 from identity with a fixed rotation for type 0 to 3 and multiplies verts by
     * it in place; any other type leaves matrix2 at identity. For types 2 and 3, the two rotations
     * are applied in the order written.
     */
    public void applyLegRotation(final double[] verts, final int type) {
        VecMath.setIdentity(this.matrix2);
        switch (type) {
            case 0: {
                VecMath.rotateZ(this.matrix2, 0.7853981633974483);
                break;
            }
            case 1: {
                VecMath.rotateX(this.matrix2, Math.PI / 2);
                break;
            }
            case 2: {
                VecMath.rotateY(this.matrix2, 0.6981317007977318);
                VecMath.rotateX(this.matrix2, Math.PI / 2);
                break;
            }
            case 3: {
                VecMath.rotateX(this.matrix2, -Math.PI / 2);
                VecMath.rotateZ(this.matrix2, Math.PI);
                break;
            }
        }
        VecMath.multiplyMatrix(verts, verts, this.matrix2);
    }

    /**
     * Gives the world point set back from a port along its docking axis: offset is vel ×
     * -0.003095, added to pos before the usual body-axis mapping. For port 0, the x term becomes
     * -0.0351 − 0.003095 = -0.038195.
     */
    public void computeSegmentPosition(final double[] destination, final int segment) {
        final VectorSet p = this.panels[segment];
        VecMath.copyVec(this.offset, p.vel);
        VecMath.scale(this.offset, -0.003095);
        VecMath.copyVec(destination, this.state.body.position);
        VecMath.copyVec(this.scratch2, this.state.body.drag);
        VecMath.scale(this.scratch2, p.pos[0] + this.offset[0]);
        VecMath.add(destination, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.sunVector);
        VecMath.scale(this.scratch2, p.pos[1] + this.offset[1]);
        VecMath.add(destination, this.scratch2);
        VecMath.copyVec(this.scratch2, this.state.body.earthVector);
        VecMath.scale(this.scratch2, p.pos[2] + this.offset[2]);
        VecMath.add(destination, this.scratch2);
    }
}
