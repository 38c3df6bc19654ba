/*
 * Runs a docking simulation drawn with OpenGL ES 2.0. Every member is static and nearly every
 * method is synchronized on the class, so the render thread, the simulation thread and the UI all
 * share one set of state. loadModels must succeed and set loaded before the other entry points do
 * any work; most of them return at once while it is false. A run starts through startManual,
 * startRelocation or resetToStart, and each of these calls initApproach to place simState and
 * dockSim. After that, update advances both every frame, moves through the numbered stages, fills
 * telemetry and builds the model matrices that render draws later. saveState and loadState stream
 * both simulations in matching order, and logTelemetry turns a finished run into a score record.
 */
package app.sim;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

/**
 * Holds no instance state; callers use only its static members, and the class monitor is the lock
 * shared by every synchronized method.
 */
public class SimulationEngine2 {
    // ==================== PUBLIC FIELDS ====================
    public static final float[] lightDirection = new float[]{0.84338826f, -0.53730464f, 0.0f}; //Light direction
    /**
     * Same vector widened to doubles so update can dot it with the normalized station position
     * without converting each frame.
     */
    public static final double[] lightDirCopy = new double[]{lightDirection[0], lightDirection[1], lightDirection[2]}; //Light direction as doubles
    /**
     * Four floats sent as one vec4 uniform by render. update writes indices 0 to 2 from the
     * lighting curves every frame and reset zeroes index 3. Absolute puts leave the buffer
     * position alone, and render rewinds before the upload.
     */
    public static FloatBuffer uniformBuffer = FloatBuffer.allocate(4); //Uniform buffer
    /**
     * Filled by setPerspective and reset to identity by reset; setViewMatrices copies it out.
     */
    public static double[] projection = new double[16]; //Projection matrix
    /**
     * Filled by setLookAt and copied out by setViewMatrices.
     */
    public static double[] viewMatrix = new double[16]; //View matrix
    /**
     * Only compared against NEW_SIM_TYPE_PORT_RELOCATION in update, which decides whether the
     * relocation source and target matrices are rebuilt.
     */
    public static SimType simType = SimType.NEW_SIM_TYPE_NONE; //Simulation type
    /**
     * Stage codes used here: 0 waiting after release, 1 scripted translation, 2 manual flight, 3
     * contact, 4 scripted capture motion, 5 docked, 6 collision, 7 angle out of limits, 8 range
     * rate out of limits, 9 no fuel. The starting value 10 matches no case of the update switch,
     * so update takes the default branch until a start method sets a stage.
     */
    public static int stage = 10; //Simulation stage
    /**
     * 1 and 2 widen the separation startManual passes to initApproach to 0.1 and 0.2; 0 or any
     * other value keeps 0.05. The value is also stored in every score record.
     */
    public static int rangeIndex = 0; //Range index
    /**
     * getTimeScaleIndex accepts only 0.25, 0.5 and 1.0 and forces any other value back to 1.0.
     */
    public static double timeScale = 1.0; //Time scale
    public static boolean showPanels = false; //Show ISS
    public static boolean showSoyuz = false; //Show Soyuz
    public static boolean showProgress = false; //Show Progress
    /**
     * Passed as the second argument of every simState and dockSim update call made by update.
     */
    public static double timeStep = 1.0; //Time step
    /**
     * Copied from stagePosition in initApproach and from the restored dock vector in loadState.
     * The start methods add its y component to π/2 to set the panel angles.
     */
    public static double[] position = new double[]{0, 0, 0}; //Position
    /**
     * Advanced by frameDt in stages 0 and 1 and, on the simulation screens, in stage 2. It is
     * compared against 3 and 5 seconds for the scripted stages and stored as the run duration.
     */
    public static double missionTime = 0.0; //Mission time
    /**
     * Upper bound on the magnitude of the orbit phase in initApproach. Every start method also
     * passes it as orbitPos, so the clamp leaves that value unchanged.
     */
    public static final double orbitInclination = 0.9005898940290741; //Orbit inclination
    /**
     * Set only at the end of initApproach, after the separation loop. While it is false, update
     * skips the physics and stage block but still builds matrices and telemetry.
     */
    public static boolean approachReady = false; //Approach ready
    /**
     * Station simulation, stepped first in each frame; its attitude holds the source, target,
     * Soyuz and Progress port choices.
     */
    public static IssModel simState = new IssModel(); //ISS model
    /**
     * Vehicle simulation; its enabled flag is what isActive reports, and setRunning clears its
     * controls whenever it is disabled.
     */
    public static CameraController dockSim = new CameraController(); //Soyuz simulation
    /**
     * Set by initApproach and reset, and cleared at the end of each completed frame. While it is
     * set, rangeRate reads 0 and the angle and stage checks are skipped, so the first frame after
     * a restart never differences against a range measured before the jump.
     */
    public static boolean skipTelemetry = false; //Skip telemetry
    public static ModelLoader earthModel = null; //Earth model
    public static ModelLoader issModel = null; //ISS model
    public static ModelLoader soyuzModel = null; //Soyuz model
    public static ModelLoader progressModel = null; //Progress model
    /**
     * -1 means there is no previous frame, so update uses 1/target fps as the step instead of a
     * wall-clock difference. clearTimer, reset and the start methods write it back to -1.
     */
    public static double lastFrameTime = -1.0; //Last frame time
    /**
     * Set only when all four models have loaded; nearly every entry point returns early while it
     * is false.
     */
    public static boolean loaded = false; //Loaded

    /**
     * Scene nodes looked up by name in loadModels; any of them stays null if the model lacks that
     * node. unload nulls them all.
     */
    public static SceneNode issPanels = null; //ISS panels rotation
    public static SceneNode panelsSx = null; //ISS panels sx
    public static SceneNode panelsDx = null; //ISS panels dx
    /**
     * Eight wing nodes, all given the same rotation about Y in update.
     */
    public static SceneNode[] solarWings = new SceneNode[8]; //Solar wings
    public static SceneNode radiatorSx = null; //Radiator sx
    public static SceneNode radiatorDx = null; //Radiator dx
    public static SceneNode zvezdaPortInd = null; //Zvezda port indicator
    public static SceneNode poiskPortInd = null; //Poisk port indicator
    public static SceneNode pirsPortInd = null; //Pirs port indicator
    public static SceneNode rassvetPortInd = null; //Rassvet port indicator
    public static SceneNode zvezdaPortArrow = null; //Zvezda port arrow
    public static SceneNode poiskPortArrow = null; //Poisk port arrow
    public static SceneNode pirsPortArrow = null; //Pirs port arrow
    public static SceneNode rassvetPortArrow = null; //Rassvet port arrow
    public static Telemetry telemetry = new Telemetry(); //Telemetry
    /**
     * Built in update only on the two config screens of a port relocation run; render draws
     * soyuzModel with these two matrices on the relocation config screen.
     */
    public static double[] sourcePortMatrix = new double[16]; //Model matrix of the relocation source port
    public static double[] targetPortMatrix = new double[16]; //Model matrix of the relocation target port
    /**
     * Rebuilt every update frame from attitude.soyuzPort and attitude.progressPort; render uses
     * them when showProgress is set.
     */
    public static double[] dockedSoyuzMatrix = new double[16]; //Model matrix of the Soyuz docked at another port
    public static double[] dockedProgressMatrix = new double[16]; //Model matrix of the Progress docked at another port
    /**
     * Lateral contact error in the vehicle frame: the telemetry positions at contact with the x
     * part zeroed. logTelemetry scores its y and z parts.
     */
    public static double[] contactOffset = new double[3]; // Relative position captured when contact is achieved
    /**
     * Guard for unload, cleared at the start of loadModels.
     */
    public static boolean unloaded = false; // Flag: true if engine resources were unloaded
    /**
     * Passed by startRelocation as the positionOffset of initApproach; nothing in this class
     * changes it from zero.
     */
    public static double[] initPosA = new double[]{0, 0, 0}; // Initial position A for approach setup
    /**
     * relPos and relVel are shared scratch vectors. The approach loop, the lighting step and
     * telemetry each overwrite them, so neither keeps a value from one use to the next.
     */
    public static double[] relPos = new double[]{0, 0, 0}; // Temporary relative position vector
    public static double[] relVel = new double[]{0, 0, 0}; // Temporary 3D vector
    /**
     * Passed to Simulator.update each frame and then copied as the starting matrix for every model
     * transform.
     */
    public static double[] orbitMatrix = new double[16]; // Orbit transformation matrix
    public static double[] tmpVec = new double[]{0, 0, 0}; // Temporary 3D vector
    public static double[] tmpVec2 = new double[]{0, 0, 0}; // Second temporary 3D vector
    /**
     * Reused by update to script the stage 0 and 1 inputs; setInput passes its own argument
     * instead.
     */
    public static OrientationState input = new OrientationState(); // Control input state for approach
    /**
     * Set when a run fails in the current frame; the end of update then stops the vehicle, logs
     * the run and plays the failure sound.
     */
    public static boolean endRun = false; // Flag: simulation run should terminate
    /**
     * Wall clock in seconds; it is stored into lastFrameTime only at the end of a completed frame.
     */
    public static double nowSeconds = 0.0; // Current simulation time in seconds
    public static double frameDt = 0.0; // Delta time for the current frame
    /**
     * Scratch matrix rebuilt in turn for the Earth, the station, each panel node and the active
     * vehicle.
     */
    public static double[] cameraMatrix = new double[16]; // Camera/model transform matrix for rendering
    /**
     * tmpPortA and tmpPortB receive legTransform output; tmpFrameA and tmpFrameC hold the
     * placement points derived from them.
     */
    public static double[] tmpPortA = new double[]{0, 0, 0}; // Temporary vector for port A position
    public static double[] tmpPortB = new double[]{0, 0, 0}; // Temporary vector for port B position
    public static double[] tmpFrameA = new double[]{0, 0, 0}; // Temporary vector for intermediate frame
    public static double[] tmpFrameB = new double[]{0, 0, 0}; // Temporary vector for intermediate frame
    public static double[] tmpFrameC = new double[]{0, 0, 0}; // Temporary vector for intermediate frame
    public static double[] tmpFrameD = new double[]{0, 0, 0}; // Temporary vector for intermediate frame
    public static double[] tmpLightDir = new double[]{0, 0, 0}; // Scratch vector for the light direction
    /**
     * Float scratch for android.opengl.Matrix; its results are widened into the double matrices.
     */
    public static float[] tmpFloat16 = new float[16]; // Temporary float[16] for OpenGL matrix operations
    public static final float[] colorYellow = new float[]{1.0f, 1.0f, 0.0f, 1.0f}; // Yellow tint for the relocation source port
    public static final float[] colorGreen = new float[]{0.0f, 1.0f, 0.0f, 1.0f}; // Green tint for the relocation target port
    /**
     * chooseTargets takes the first entry here that is neither the target port nor, during
     * relocation, the source port. Example: target 0 without relocation gives the Progress port 1.
     */
    public static int[] portOrderA = new int[]{0, 1, 3, 2}; // Port search order for the docked Progress
    /**
     * Same scan for the other docked Soyuz, which also skips the Progress port. Example: target 0
     * and Progress 1 skip both and give port 3.
     */
    public static int[] portOrderB = new int[]{1, 3, 2, 0}; // Port search order for the other docked Soyuz

    //Is active
    public static synchronized boolean isActive() {
        // setRunning writes this flag directly; the start methods change it through setEnabled.
        return dockSim.enabled;
    }

    //Show the indicator of the target port
    public static synchronized void showPortIndicator(boolean visible) {
        if (!loaded) {
            return;
        }
        // Port codes map to node sets as 0 zvezda, 1 pirs, 2 rassvet, 3 poisk. Passing false hides
        // all four, and a targetPort outside 0 to 3 also hides all four.
        int ps = simState.attitude.targetPort;
        SimulationEngine2.zvezdaPortInd.visible = visible && ps == 0;
        SimulationEngine2.poiskPortInd.visible = visible && ps == 3;
        SimulationEngine2.pirsPortInd.visible = visible && ps == 1;
        SimulationEngine2.rassvetPortInd.visible = visible && ps == 2;
    }

    //Load models
    public static synchronized boolean loadModels() throws Exception {
        // Cleared first so that the unload() call on failure below runs even if an earlier unload
        // set the flag.
        unloaded = false;
        // Models from any previous load are released before new loaders replace the references.
        if (earthModel != null) {
            earthModel.unload();
        }
        if (issModel != null) {
            issModel.unload();
        }
        if (soyuzModel != null) {
            soyuzModel.unload();
        }
        if (progressModel != null) {
            progressModel.unload();
        }
        // Cancellation is checked between the heavy steps and surfaces as an exception, so the
        // method exits before loaded is assigned.
        if (ThreadManager.cancelled) {
            throw new Exception("loadModels() interrupted");
        }
        earthModel = new ModelLoader("Earth");
        // Each later model loads only while every earlier one succeeded. The loaders are still
        // created either way, so unload can release them.
        boolean success = earthModel.loadFromResource(R.raw.model_earth);
        if (ThreadManager.cancelled) {
            throw new Exception("loadModels() interrupted");
        }
        issModel = new ModelLoader("ISS");
        if (success) {
            success = issModel.loadFromResource(R.raw.model_iss);
        }
        // Target marker nodes get brightness 1.0 and port nodes 0.3; missing nodes are skipped.
        if (success) {
            issPanels = issModel.findNode("zvPanels");
            SceneNode zvezdaTarget = issModel.findNode("zvezda-target");
            if (zvezdaTarget != null) {
                zvezdaTarget.setBrightness(1.0f);
            }
            SceneNode zvezdaPort = issModel.findNode("zvezda-port");
            if (zvezdaPort != null) {
                zvezdaPort.setBrightness(0.3f);
            }
            SceneNode pirsTarget = issModel.findNode("pirs-target");
            if (pirsTarget != null) {
                pirsTarget.setBrightness(1.0f);
            }
            SceneNode pirsPort = issModel.findNode("pirs-port");
            if (pirsPort != null) {
                pirsPort.setBrightness(0.3f);
            }
            SceneNode mrm1Target = issModel.findNode("mrm1-target");
            if (mrm1Target != null) {
                mrm1Target.setBrightness(1.0f);
            }
            SceneNode mrm1Port = issModel.findNode("mrm1-port");
            if (mrm1Port != null) {
                mrm1Port.setBrightness(0.3f);
            }
            SceneNode mrm2Target = issModel.findNode("mrm2-target");
            if (mrm2Target != null) {
                mrm2Target.setBrightness(1.0f);
            }
            SceneNode mrm2Port = issModel.findNode("mrm2-port");
            if (mrm2Port != null) {
                mrm2Port.setBrightness(0.3f);
            }
            // These references are kept for update, which sets their local matrices every frame.
            panelsSx = issModel.findNode("panels-sx");
            panelsDx = issModel.findNode("panels-dx");
            solarWings[0] = issModel.findNode("solar-wing-1");
            solarWings[1] = issModel.findNode("solar-wing-2");
            solarWings[2] = issModel.findNode("solar-wing-3");
            solarWings[3] = issModel.findNode("solar-wing-4");
            solarWings[4] = issModel.findNode("solar-wing-5");
            solarWings[5] = issModel.findNode("solar-wing-6");
            solarWings[6] = issModel.findNode("solar-wing-7");
            solarWings[7] = issModel.findNode("solar-wing-8");
            radiatorSx = issModel.findNode("radiator-sx");
            radiatorDx = issModel.findNode("radiator-dx");
            // Indicators and arrows start hidden; showPortIndicator and highlightPort show the
            // one for the target port.
            SceneNode zvezdaInd = issModel.findNode("zvezda-port-ind");
            zvezdaPortInd = zvezdaInd;
            if (zvezdaInd != null) {
                zvezdaInd.setBrightness(1.0f);
                zvezdaInd.visible = false;
            }
            SceneNode poiskInd = issModel.findNode("poisk-port-ind");
            poiskPortInd = poiskInd;
            if (poiskInd != null) {
                poiskInd.setBrightness(1.0f);
                poiskInd.visible = false;
            }
            SceneNode pirsInd = issModel.findNode("pirs-port-ind");
            pirsPortInd = pirsInd;
            if (pirsInd != null) {
                pirsInd.setBrightness(1.0f);
                pirsInd.visible = false;
            }
            SceneNode rassvetInd = issModel.findNode("rassvet-port-ind");
            rassvetPortInd = rassvetInd;
            if (rassvetInd != null) {
                rassvetInd.setBrightness(1.0f);
                rassvetInd.visible = false;
            }
            SceneNode zvezdaArrow = issModel.findNode("zvezda-port-arrow");
            zvezdaPortArrow = zvezdaArrow;
            if (zvezdaArrow != null) {
                zvezdaArrow.setBrightness(1.0f);
                zvezdaArrow.visible = false;
            }
            SceneNode poiskArrow = issModel.findNode("poisk-port-arrow");
            poiskPortArrow = poiskArrow;
            if (poiskArrow != null) {
                poiskArrow.setBrightness(1.0f);
                poiskArrow.visible = false;
            }
            SceneNode pirsArrow = issModel.findNode("pirs-port-arrow");
            pirsPortArrow = pirsArrow;
            if (pirsArrow != null) {
                pirsArrow.setBrightness(1.0f);
                pirsArrow.visible = false;
            }
            SceneNode rassvetArrow = issModel.findNode("rassvet-port-arrow");
            rassvetPortArrow = rassvetArrow;
            if (rassvetArrow != null) {
                rassvetArrow.setBrightness(1.0f);
                rassvetArrow.visible = false;
            }
        }
        if (ThreadManager.cancelled) {
            throw new Exception("loadModels() interrupted");
        }
        soyuzModel = new ModelLoader("Soyuz");
        if (success) {
            success = soyuzModel.loadFromResource(R.raw.model_soyuz);
        }
        if (ThreadManager.cancelled) {
            throw new Exception("loadModels() interrupted");
        }
        progressModel = new ModelLoader("Progress");
        if (success) {
            success = progressModel.loadFromResource(R.raw.model_progress);
        }
        // A partial load is rolled back: unload releases and nulls every model and node reference.
        if (!success) {
            unload();
        }
        loaded = success;
        return success;
    }

    //Render
    public static synchronized void render() throws Exception {
        if (!loaded) {
            return;
        }
        // The upload reads four floats from the current position, so rewinding makes it start at
        // index 0.
        uniformBuffer.rewind();
        // Sends the lighting vec4 computed in update to uniform slot 6 of
        // VertexIds.vertexIdsArray.
        GLES20.glUniform4fv(VertexIds.vertexIdsArray[6], 1, uniformBuffer);
        // The Earth uses the first atlas and every vehicle uses the second; binding once before
        // the vehicle draws covers all of them. A negative id skips the bind.
        int[] earthTextures = TextureAtlasLoader.atlas1.textureIds;
        // A negative texture id means no texture, so the bind is skipped.
        if (earthTextures[0] >= 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, earthTextures[0]);
        }
        earthModel.draw();
        int[] vehicleTextures = TextureAtlasLoader.atlas2.textureIds;
        if (vehicleTextures[0] >= 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vehicleTextures[0]);
        }
        // Each draw uses the transform update last applied. The calls below overwrite soyuzModel's
        // transform after the active vehicle is drawn, so update must apply it again before the
        // next render.
        if (showPanels) {
            issModel.draw();
        }
        if (showSoyuz) {
            soyuzModel.draw();
        }
        // Relocation preview: the same Soyuz model is drawn twice, tinted at the source and target
        // ports, and resetState then clears the tint.
        if (ScreenController.isCurrentScreen(Screen.SIMULATION_CONFIG_RELOCATION)) {
            soyuzModel.rootNode.setSelectedVertices(colorYellow);
            soyuzModel.applyTransform(sourcePortMatrix);
            soyuzModel.draw();
            soyuzModel.rootNode.setSelectedVertices(colorGreen);
            soyuzModel.applyTransform(targetPortMatrix);
            soyuzModel.draw();
            soyuzModel.rootNode.resetState();
        }
        // Draws both docked vehicles, reusing soyuzModel with the docked matrix.
        if (showProgress) {
            soyuzModel.applyTransform(dockedSoyuzMatrix);
            soyuzModel.draw();
            progressModel.applyTransform(dockedProgressMatrix);
            progressModel.draw();
        }
    }

    //Stop control
    public static synchronized void stopControl() {
        // Clears the current control input without changing the enabled flag.
        if (SimulationEngine2.dockSim != null) {
            SimulationEngine2.dockSim.controls.reset();
        }
    }

    //Set running
    public static synchronized void setRunning(boolean enabled) {
        // Disabling also clears the control input, so no thrust command survives a stop. Both view
        // objects are invalidated either way so they redraw with the new state.
        SimulationEngine2.dockSim.enabled = enabled;
        if (!SimulationEngine2.dockSim.enabled) {
            SimulationEngine2.dockSim.controls.reset();
        }
        if (MainActivity.cameraController != null) {
            MainActivity.cameraController.invalidate();
        }
        if (MainActivity.modelLoader != null) {
            MainActivity.modelLoader.invalidate();
        }
    }

    //Highlight port
    public static synchronized void highlightPort(boolean visible, double dist) {
        // All four arrows are hidden first, so at most one is visible after the call.
        if (!SimulationEngine2.loaded) {
            return;
        }
        SimulationEngine2.zvezdaPortArrow.visible = false;
        SimulationEngine2.poiskPortArrow.visible = false;
        SimulationEngine2.pirsPortArrow.visible = false;
        SimulationEngine2.rassvetPortArrow.visible = false;
        if (!visible) {
            return;
        }
        // A uniform scale by dist becomes the arrow's local matrix. Example: update passes
        // range/0.02 clamped to [0.005, 1], so a range of 0.01 gives a scale of 0.5.
        double[] m = new double[16];
        VecMath.setIdentity(m);
        VecMath.scaleUniform(m, dist);
        int portType = SimulationEngine2.simState.attitude.targetPort;
        // Port 0 falls through to the zvezda arrow; values other than 0 to 3 leave every arrow
        // hidden.
        if (portType != 0) {
            if (portType == 1) {
                VecMath.copyMatrix(SimulationEngine2.pirsPortArrow.localMatrix, m);
                SimulationEngine2.pirsPortArrow.visible = true;
                return;
            } else if (portType == 2) {
                VecMath.copyMatrix(SimulationEngine2.rassvetPortArrow.localMatrix, m);
                SimulationEngine2.rassvetPortArrow.visible = true;
                return;
            } else if (portType != 3) {
                return;
            } else {
                VecMath.copyMatrix(SimulationEngine2.poiskPortArrow.localMatrix, m);
                SimulationEngine2.poiskPortArrow.visible = true;
                return;
            }
        }
        VecMath.copyMatrix(SimulationEngine2.zvezdaPortArrow.localMatrix, m);
        SimulationEngine2.zvezdaPortArrow.visible = true;
    }

    //Initialize approach
    public static synchronized void initApproach(double orbitPos, double approachOffset, double dockDist, double[] stagePosition, double[] positionOffset, float[] lightDir) throws Exception {
        if (!loaded) {
            return;
        }
        // The stage position is stored first, so passing position itself, as startManual does,
        // copies it onto itself.
        VecMath.copyVec(position, stagePosition);
        StateSnapshot snap = new StateSnapshot();
        // approachReady stays false throughout, so update skips physics until the setup loop below
        // has finished.
        approachReady = false;
        simState.reset();
        dockSim.reset();
        // Clamp the phase to ±orbitInclination while keeping its sign. Example: orbitPos 2.0 gives
        // 0.9006, and orbitPos -0.5 gives -0.5.
        double abs = Math.abs(orbitPos);
        double orbitPhase = (orbitPos >= 0.0 ? 1.0 : -1.0) * (abs > orbitInclination ? orbitInclination : abs);
        // Both bodies share one starting snapshot: position (6771, 0, 0) and velocity (0,
        // SimulationEngine.E, 0), each turned by -phase about Y and then by approachOffset about
        // Z.
        VecMath.setVec(snap.position, 6771.0, 0.0, 0.0);
        VecMath.rotateVectorY(snap.position, -orbitPhase);
        VecMath.rotateVectorZ(snap.position, approachOffset);
        VecMath.setVec(snap.velocity, 0.0, SimulationEngine.E, 0.0);
        VecMath.rotateVectorY(snap.velocity, -orbitPhase);
        VecMath.rotateVectorZ(snap.velocity, approachOffset);
        // The station takes the snapshot and a short first step before its applyTorque input;
        // exceptions from that step are swallowed.
        simState.state.body.copyFrom(snap);
        simState.running = true;
        try {
            simState.update(0.1, 1.0);
        } catch (Exception e) {
        }
        simState.applyTorque(stagePosition);
        // The vehicle starts from the same snapshot and gets positionOffset through its own
        // applyTorque.
        dockSim.state.body.copyFrom(snap);
        dockSim.running = true;
        try {
            dockSim.update(0.1, 1.0);
        } catch (Exception e2) {
        }
        dockSim.applyTorque(positionOffset);
        // simState.position receives the normalized light direction, then both simulations take a
        // tiny step.
        VecMath.fromFloats(tmpLightDir, lightDir);
        VecMath.copyVec(simState.position, tmpLightDir);
        VecMath.normalize(simState.position);
        simState.update(0.001, 1.0);
        // Fuel is set to 3.0, the full-tank value telemetry divides by, and the vehicle is
        // enabled.
        dockSim.state2.fuel = 3.0;
        if (dockSim.state2.fuel > 0.0) {
            dockSim.setEnabled(true);
        }
        dockSim.update(1.0E-4, 1.0);
        // The magnitude is used, so a negative dockDist acts like its positive value. With 0, as
        // startRelocation passes, only the body-separation test in the loop matters.
        double minDist = Math.abs(dockDist);
        // Advance the station until the Soyuz is far enough from the target port and from the station
        while (true) {
            if (ThreadManager.cancelled) {
                return;
            }
            // Only the station is stepped while the vehicle stays put. The station moves in 1e-4
            // steps until the probe-to-port distance reaches minDist and the two body positions
            // differ by more than 0.037. There is no step limit; cancellation returns with
            // approachReady still false.
            simState.update(1.0E-4, 1.0);
            VecMath.copyVec(relPos, simState.attitude.portPosition);
            VecMath.subtract(relPos, dockSim.state2.probePosition);
            VecMath.copyVec(relVel, simState.state.body.position);
            VecMath.subtract(relVel, dockSim.state.body.position);
            double dr = VecMath.magnitude(relPos);
            double dv = VecMath.magnitude(relVel);
            if (dr >= minDist && dv > 0.037) {
                break;
            }
        }
        // skipTelemetry makes the next update frame report rangeRate 0 instead of differencing
        // against a range measured before setup.
        skipTelemetry = true;
        approachReady = true;
    }

    //Set port pair
    public static synchronized void setPortPair(int portB, int portA) {
        // Argument order is source port, then target port.
        simState.attitude.sourcePort = portB;
        simState.attitude.targetPort = portA;
    }

    //Set input
    public static synchronized void setInput(OrientationState input) {
        if (ThreadManager.cancelled) {
            SimulationEngine2.dockSim.controls.reset();
        } else {
            SimulationEngine2.dockSim.applyInput(input);
        }
    }

    //Set time scale
    public static synchronized void setTimeScale(double scale) {
        timeScale = scale;
    }

    //Set position
    public static synchronized void setPosition(double x, double y, double z) {
        // The value is only stored; start methods read it as the stage position and as the panel
        // angle offset.
        VecMath.setVec(position, x, y, z);
    }

    //Set perspective
    public static synchronized void setPerspective(double fovY, double aspect, double near, double far) {
        // fovY is in radians and is converted to degrees as perspectiveM expects; the float result
        // is widened into projection.
        Matrix.perspectiveM(tmpFloat16, 0, (float) Math.toDegrees(fovY), (float) aspect, (float) near, (float) far);
        VecMath.copyMatrixFromFloats(projection, tmpFloat16);
    }

    //Copy port vector
    public static synchronized void copyPortVector(int index, double[] pos) {
        // index must be valid for simState.panels.
        VecMath.copyVec(pos, simState.panels[index].pos);
    }

    //Copy telemetry
    public static synchronized void copyTelemetry(Telemetry target) {
        // Copies under the class lock, so the caller gets the telemetry of one whole frame.
        target.copyFrom(telemetry);
    }

    //Load state
    public static synchronized void loadState(DataInputStream in) throws IOException {
        // Read order must match saveState: station state, attitude, vehicle state, vehicle state2.
        // position is rebuilt from the restored dock vector rather than stored separately.
        simState.state.read(in);
        simState.attitude.read(in);
        dockSim.state.read(in);
        dockSim.state2.readFrom(in);
        VecMath.copyVec(position, simState.state.body.dockVector);
    }

    //Save state
    public static synchronized void saveState(DataOutputStream out) throws IOException {
        // Writes in the same order loadState reads.
        simState.state.write(out);
        simState.attitude.write(out);
        dockSim.state.write(out);
        dockSim.state2.writeTo(out);
    }

    //Set view flags
    public static synchronized void setViewFlags(boolean panels, boolean soyuz, boolean progress, boolean forceUpdate) {
        // These flags gate both the transforms built in update and the draws in render.
        showPanels = panels;
        showSoyuz = soyuz;
        showProgress = progress;
    }

    //Copy position
    public static synchronized void copyPosition(double[] pos) {
        for (int i = 0; i < 3; i++) {
            pos[i] = position[i];
        }
    }

    //Copy view and projection matrices
    public static synchronized void setViewMatrices(double[] view, double[] proj) {
        // Copies the stored view and projection out into the caller's arrays; the stored matrices
        // are left as they are.
        VecMath.copyMatrix(view, viewMatrix);
        VecMath.copyMatrix(proj, projection);
    }

    //Copy Soyuz frame vectors
    public static synchronized void setFrameVectors(double[] position, double[] vel1, double[] vel2, double[] vel3, double[] vel4) {
        // Out-parameters filled from the vehicle state; each array needs at least three elements.
        VecMath.copyVec(position, dockSim.state.body.position);
        VecMath.copyVec(vel1, dockSim.state.body.drag);
        VecMath.copyVec(vel2, dockSim.state.body.sunVector);
        VecMath.copyVec(vel3, dockSim.state.body.velocity);
        VecMath.copyVec(vel4, dockSim.state2.probePosition);
    }

    //Copy ISS frame vectors
    public static synchronized void setRelocVectors(double[] position, double[] vel1, double[] ve2, double[] vel3, double[] vel4, double[] posAttitude) {
        // Same for the station, with the target port position as the sixth output.
        VecMath.copyVec(position, simState.state.body.position);
        VecMath.copyVec(vel1, simState.state.body.drag);
        VecMath.copyVec(ve2, simState.state.body.sunVector);
        VecMath.copyVec(vel3, simState.state.body.earthVector);
        VecMath.copyVec(vel4, simState.state.body.velocity);
        VecMath.copyVec(posAttitude, simState.attitude.portPosition);
    }

    //Set look-at
    public static synchronized void setLookAt(float[] position, float[] target, float[] up) {
        // The look-at result is built in float and widened into viewMatrix.
        Matrix.setLookAtM(tmpFloat16, 0, position[0], position[1], position[2], target[0], target[1], target[2], up[0], up[1], up[2]);
        VecMath.copyMatrixFromFloats(viewMatrix, tmpFloat16);
    }

    //Is stage
    public static synchronized boolean isStage(int stage) {
        return SimulationEngine2.stage == stage;
    }

    //Unload
    public static synchronized void unload() {
        // Unload is idempotent: a second call returns until loadModels clears the flag.
        if (unloaded) {
            return;
        }
        unloaded = true;
        approachReady = false;
        issPanels = null;
        panelsSx = null;
        panelsDx = null;
        for (int i = 0; i < 8; i++) {
            solarWings[i] = null;
        }
        radiatorSx = null;
        radiatorDx = null;
        zvezdaPortInd = null;
        poiskPortInd = null;
        pirsPortInd = null;
        rassvetPortInd = null;
        zvezdaPortArrow = null;
        poiskPortArrow = null;
        pirsPortArrow = null;
        rassvetPortArrow = null;
        // Each model is unloaded and then its reference cleared, so a later loadModels always
        // creates fresh loaders.
        if (earthModel != null) {
            earthModel.unload();
        }
        if (issModel != null) {
            issModel.unload();
        }
        if (soyuzModel != null) {
            soyuzModel.unload();
        }
        if (progressModel != null) {
            progressModel.unload();
        }
        progressModel = null;
        soyuzModel = null;
        issModel = null;
        earthModel = null;
        loaded = false;
    }

    //Set mission time
    public static synchronized void setMissionTime(double missionTime) {
        SimulationEngine2.missionTime = missionTime;
    }

    //Set attitude mode
    public static synchronized void setAttitudeMode(int mode) {
        // Stored in each score record by logTelemetry.
        SimulationEngine2.simState.attitude.attitudeMode = mode;
    }

    //Wrap angles
    public static synchronized void wrapAngles(double[] angles) {
        for (int i = 0; i < 3; i++) {
            // Maps each angle into [-π, π). Example: 3π/2 gives ratio 0.75 and floor(0.25) = 0, so
            // 0.75 - 1 = -0.25 turns, which is -π/2. π maps to -π, and 0 stays 0.
            double ratio = angles[i] / (2 * Math.PI);
            angles[i] = (ratio - 1.0d - Math.floor(ratio - 0.5d)) * (2 * Math.PI);
        }
    }

    //Set time step
    public static synchronized void setTimeStep(double timeStep) {
        SimulationEngine2.timeStep = timeStep;
    }

    //Set port A
    public static synchronized void setPortA(int portA) {
        SimulationEngine2.simState.attitude.targetPort = portA;
    }

    //Set relocation
    public static synchronized void setReloc(boolean enabled) {
        SimulationEngine2.simState.attitude.relocation = enabled;
    }

    //Is docking in range
    public static synchronized boolean isDockingInRange() {
        // Range test first: beyond 0.0038 the detailed check is skipped.
        if (SimulationEngine2.telemetry.range > 0.0038) {
            return false;
        }
        // offset is the point 0.0038 ahead of the vehicle body along drag, taken relative to the
        // port position and then projected onto the port's axis, up and side vectors.
        double[] offset = new double[]{0, 0, 0};
        VecMath.copyVec(offset, SimulationEngine2.dockSim.state.body.drag);
        VecMath.scale(offset, 0.0038);
        VecMath.add(offset, SimulationEngine2.dockSim.state.body.position);
        VecMath.subtract(offset, SimulationEngine2.simState.attitude.portPosition);
        double[] local = new double[]{0, 0, 0};
        local[0] = VecMath.dot(offset, SimulationEngine2.simState.attitude.portAxis);
        local[1] = VecMath.dot(offset, SimulationEngine2.simState.attitude.portUp);
        local[2] = VecMath.dot(offset, SimulationEngine2.simState.attitude.portSide);
        // Accepts when the axial coordinate lies in [0, 0.0004625] and the lateral distance r lies
        // within 1e-4 below distA = 0.0004625 - axial. Example: axial 0.0002 gives distA
        // 0.0002625, so r must fall in (0.0001625, 0.0002625].
        double distA = 0.0004625 - local[0];
        return distA >= 0.0 && distA <= 0.0004625 && distA - Math.sqrt((local[2] * local[2]) + (local[1] * local[1])) >= 0.0 && distA - Math.sqrt((local[2] * local[2]) + (local[1] * local[1])) < 1.0E-4;
    }

    //Log telemetry
    public static synchronized void logTelemetry() {
        if (!SimulationEngine2.loaded) {
            return;
        }
        // Builds one score record from the current configuration. Scores are filled only for a
        // docked run (stage 5); otherwise they keep the defaults of a new Settings.
        Settings data = new Settings();
        data.relocation = SimulationEngine2.simState.attitude.relocation;
        data.stage = SimulationEngine2.stage;
        data.sourcePort = SimulationEngine2.simState.attitude.sourcePort;
        data.targetPort = SimulationEngine2.simState.attitude.targetPort;
        data.duration = SimulationEngine2.missionTime;
        data.attitudeMode = SimulationEngine2.simState.attitude.attitudeMode;
        data.rangeIndex = SimulationEngine2.rangeIndex;
        data.timestamp = System.currentTimeMillis();
        if (data.stage == 5) {
            // Fuel score is 10 at a fill ratio of 0.75 or more and linear below that. Example: a
            // fill ratio of 0.3 gives 4.0.
            data.fuelScore = Math.max(0.0d, Math.min(10.0d, (SimulationEngine2.telemetry.fillRatio * 10.0d) / 0.75d));
            data.contactOffsetZ = SimulationEngine2.contactOffset[2];
            data.contactOffsetY = SimulationEngine2.contactOffset[1];
            // Contact score is 12 minus the lateral contact error times 25945.945…, clamped to [0,
            // 10]. Example: an error of 0.0001 gives 9.41, and any error below about 7.7e-5 scores
            // 10.
            data.contactScore = Math.max(0.0d, Math.min(10.0d, 12.0d - Math.sqrt((data.contactOffsetY * data.contactOffsetY) + (data.contactOffsetZ * data.contactOffsetZ)) * 25945.945945945943d));
            // Example: a fuel score of 4.0 and a contact score of 9.41 give 6.7.
            data.finalScore = (data.contactScore + data.fuelScore) * 0.5d;
        }
        // The record is appended and the three scores are also copied into telemetry.
        AppData.appendScore(data);
        SimulationEngine2.telemetry.fuelScore = data.fuelScore;
        SimulationEngine2.telemetry.contactScore = data.contactScore;
        SimulationEngine2.telemetry.finalScore = data.finalScore;
    }

    //Set range index
    public static synchronized void setRangeIndex(int rangeIndex) {
        SimulationEngine2.rangeIndex = rangeIndex;
    }

    //Get port A
    public static synchronized int getPortA() {
        return SimulationEngine2.simState.attitude.targetPort;
    }

    //Set port B
    public static synchronized void setPortB(int portB) {
        SimulationEngine2.simState.attitude.sourcePort = portB;
    }

    //Get range
    public static synchronized double getRange() {
        return SimulationEngine2.telemetry.range;
    }

    //Set stage
    public static synchronized void setStage(int stage) {
        SimulationEngine2.stage = stage;
    }

    //Get range index
    public static synchronized int getRangeIndex() {
        return SimulationEngine2.rangeIndex;
    }

    //Get time scale
    public static synchronized double getTimeScale() {
        return SimulationEngine2.timeScale;
    }

    //Get time scale index
    public static synchronized int getTimeScaleIndex() {
        // 0.25 maps to 1, 0.5 to 2 and 1.0 to 3. Any other value, such as 2.0, is replaced by 1.0
        // and reported as 3, so this getter can change state. Index 0 is never returned.
        double scale = SimulationEngine2.timeScale;
        int index;
        if (scale == 0.25) {
            index = 1;
        } else if (scale == 0.5) {
            index = 2;
        } else if (scale == 1.0) {
            index = 3;
        } else {
            SimulationEngine2.timeScale = 1.0;
            index = 3;
        }
        return index;
    }

    //Get mission time
    public static synchronized double getMissionTime() {
        return SimulationEngine2.missionTime;
    }

    //Get stage
    public static synchronized int getStage() {
        return SimulationEngine2.stage;
    }

    //Reset
    public static void reset() {
        // Clears flags and scratch state but does not unload the models or clear the other node
        // references. loaded becomes false, so most entry points do nothing until loadModels runs
        // again.
        SimulationEngine2.approachReady = false;
        SimulationEngine2.lastFrameTime = -1.0;
        VecMath.setIdentity(SimulationEngine2.projection);
        for (int i = 0; i < 8; i++) {
            SimulationEngine2.solarWings[i] = null;
        }
        SimulationEngine2.skipTelemetry = true;
        VecMath.setZero(SimulationEngine2.position);
        SimulationEngine2.loaded = false;
        // Index 3 of the lighting vec4 is written only here; update writes indices 0 to 2.
        SimulationEngine2.uniformBuffer.put(3, 0.0f);
    }

    //Is before docking
    public static synchronized boolean isBeforeDocking() {
        // Stages 0 to 4 count as before docking.
        return SimulationEngine2.stage < 5;
    }

    //Reset indicators
    public static synchronized void hideIndicators() {
        if (!SimulationEngine2.loaded) {
            return;
        }
        // Calls resetState on each indicator node; the four references must have been found at
        // load time.
        SimulationEngine2.zvezdaPortInd.resetState();
        SimulationEngine2.pirsPortInd.resetState();
        SimulationEngine2.rassvetPortInd.resetState();
        SimulationEngine2.poiskPortInd.resetState();
    }

    //Abort mission
    public static synchronized void abort() {
        if (!SimulationEngine2.loaded) {
            return;
        }
        // Restarts the default approach, then has Simulator select stage 7; any exception from
        // either call is dropped.
        try {
            SimulationEngine2.resetToStart();
            Simulator.selectStage(7);
        } catch (Exception e) {
        }
    }

    //Choose targets
    public static synchronized void chooseTargets() {
        if (!SimulationEngine2.loaded) {
            return;
        }
        // A candidate always exists: this loop excludes at most two of the four ports and the next
        // at most three. Example: relocation from 1 to 0 gives Progress port 3 (skipping 0 and 1)
        // and Soyuz port 2 (skipping 1 and 3).
        for (int i = 0; i < 4; i++) {
            if (portOrderA[i] != SimulationEngine2.simState.attitude.targetPort && (!SimulationEngine2.simState.attitude.relocation || portOrderA[i] != SimulationEngine2.simState.attitude.sourcePort)) {
                SimulationEngine2.simState.attitude.progressPort = portOrderA[i];
                break;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (portOrderB[i] != SimulationEngine2.simState.attitude.targetPort && portOrderB[i] != SimulationEngine2.simState.attitude.progressPort && (!SimulationEngine2.simState.attitude.relocation || portOrderB[i] != SimulationEngine2.simState.attitude.sourcePort)) {
                SimulationEngine2.simState.attitude.soyuzPort = portOrderB[i];
                return;
            }
        }
    }

    //Start manual
    public static synchronized void startManual() throws Exception {
        if (!SimulationEngine2.loaded) {
            return;
        }
        // clearTimer makes the first frame use the nominal 1/fps step instead of the time spent on
        // setup.
        SimulationEngine2.clearTimer();
        SimulationEngine2.simState.attitude.relocation = false;
        // The sound follows targetPort; other values play nothing.
        if (SoundManager.soundEnabled) {
            switch (SimulationEngine2.simState.attitude.targetPort) {
                case 0:
                    SoundManager.playEffect(R.raw.zvezda);
                    break;
                case 1:
                    SoundManager.playEffect(R.raw.pirs);
                    break;
                case 2:
                    SoundManager.playEffect(R.raw.rassvet);
                    break;
                case 3:
                    SoundManager.playEffect(R.raw.poisk);
                    break;
            }
        }
        double[] zeroVec = {0.0d, 0.0d, 0.0d};
        // All three panel targets and current angles start at π/2 plus position[1].
        double arrayAngle = Math.PI / 2 + SimulationEngine2.position[1];
        SimulationEngine2.simState.attitude.rightPanelTarget = arrayAngle;
        SimulationEngine2.simState.attitude.zvezdaPanelTarget = arrayAngle;
        SimulationEngine2.simState.attitude.leftPanelTarget = arrayAngle;
        SimulationEngine2.simState.attitude.zvezdaPanelAngle[0] = arrayAngle;
        SimulationEngine2.simState.attitude.rightPanelAngle[0] = arrayAngle;
        SimulationEngine2.simState.attitude.leftPanelAngle[0] = arrayAngle;
        double dockDist = 0.05d;
        // rangeIndex 1 and 2 widen the separation; any other value keeps 0.05.
        switch (SimulationEngine2.rangeIndex) {
            case 1:
                dockDist = 0.1d;
                break;
            case 2:
                dockDist = 0.2d;
                break;
        }
        SimulationEngine2.stage = 2;
        SimulationEngine2.missionTime = 0.0d;
        // The approach offset -0.17453292519943295 is -π/18 radians, with the separation chosen
        // above.
        SimulationEngine2.initApproach(orbitInclination, -0.17453292519943295d, dockDist, SimulationEngine2.position, zeroVec, lightDirection);
        SimulationEngine2.chooseTargets();
        HudView2.showInfo("MANUAL CONTROLLERS ENABLED", 4000L);
        // Simulator gets its steering offset of -π/12 and a wobble phase of π before the state is
        // saved.
        Simulator.steerOffset = -0.2617993877991494d;
        Simulator.wobblePhase = Math.PI;
        AppData.saveOps();
        AppData.saveSim();
        // The vehicle is enabled after saving, so control begins on the next update in stage 2.
        SimulationEngine2.dockSim.setEnabled(true);
        SoundManager.playChime();
    }

    //Start relocation
    public static synchronized void startRelocation() throws Exception {
        if (!SimulationEngine2.loaded) {
            return;
        }
        SimulationEngine2.clearTimer();
        SimulationEngine2.simState.attitude.relocation = true;
        if (SoundManager.soundEnabled) {
            switch (SimulationEngine2.simState.attitude.targetPort) {
                case 0:
                    SoundManager.playEffect(R.raw.zvezda_reloc);
                    break;
                case 1:
                    SoundManager.playEffect(R.raw.pirs_reloc);
                    break;
                case 2:
                    SoundManager.playEffect(R.raw.rassvet_reloc);
                    break;
                case 3:
                    SoundManager.playEffect(R.raw.poisk_reloc);
                    break;
            }
        }
        // Time scale is forced to 1 and the vehicle stopped before setup; update enables it again
        // in stage 0 after 3 s.
        SimulationEngine2.timeScale = 1.0d;
        SimulationEngine2.setRunning(false);
        double arrayAngle = Math.PI / 2 + SimulationEngine2.position[1];
        SimulationEngine2.simState.attitude.rightPanelTarget = arrayAngle;
        SimulationEngine2.simState.attitude.zvezdaPanelTarget = arrayAngle;
        SimulationEngine2.simState.attitude.leftPanelTarget = arrayAngle;
        SimulationEngine2.simState.attitude.zvezdaPanelAngle[0] = arrayAngle;
        SimulationEngine2.simState.attitude.rightPanelAngle[0] = arrayAngle;
        SimulationEngine2.simState.attitude.leftPanelAngle[0] = arrayAngle;
        // dockDist 0 leaves only the body-separation test in the loop of initApproach.
        SimulationEngine2.initApproach(orbitInclination, -0.17453292519943295d, 0.0d, SimulationEngine2.position, SimulationEngine2.initPosA, lightDirection);
        int sourcePort = SimulationEngine2.simState.attitude.sourcePort;
        // The vehicle is then moved onto the source port. Starting from the station body, it is
        // offset by panels[sourcePort].pos minus 0.003095 times that entry's vel, with each
        // component taken along the station's drag, sunVector and earthVector axes.
        SimulationEngine2.dockSim.state.body.copyFrom(SimulationEngine2.simState.state.body);
        VectorSet pv = SimulationEngine2.simState.panels[sourcePort];
        VecMath.copyVec(SimulationEngine2.tmpVec2, pv.vel);
        VecMath.scale(SimulationEngine2.tmpVec2, -0.003095);
        VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.drag);
        VecMath.scale(SimulationEngine2.tmpVec, pv.pos[0] + SimulationEngine2.tmpVec2[0]);
        VecMath.add(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.tmpVec);
        VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.sunVector);
        VecMath.scale(SimulationEngine2.tmpVec, pv.pos[1] + SimulationEngine2.tmpVec2[1]);
        VecMath.add(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.tmpVec);
        VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.earthVector);
        VecMath.scale(SimulationEngine2.tmpVec, pv.pos[2] + SimulationEngine2.tmpVec2[2]);
        VecMath.add(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.tmpVec);
        // Its orientation vectors come from the same port entry, so it starts aligned with the
        // source port.
        VecMath.copyVec(SimulationEngine2.dockSim.state.body.angularAccel, pv.vel);
        VecMath.copyVec(SimulationEngine2.dockSim.state.body.thrust, pv.rot);
        VecMath.copyVec(SimulationEngine2.dockSim.state.body.torque, pv.omega);
        // Stage 0 with missionTime 0: update waits 3 s before the scripted translation.
        SimulationEngine2.stage = 0;
        SimulationEngine2.missionTime = 0.0d;
        SimulationEngine2.chooseTargets();
        HudView2.showAlert("RELEASE", 3000L);
        Simulator.steerOffset = 0.0d;
        Simulator.wobblePhase = 0.0d;
        AppData.saveOps();
        AppData.saveSim();
        // Disabled last so the vehicle takes no input until stage 0 enables it.
        SimulationEngine2.dockSim.setEnabled(false);
        SoundManager.playChime();
    }

    //Reset to start
    public static synchronized void resetToStart() throws Exception {
        if (!SimulationEngine2.loaded) {
            return;
        }
        SimulationEngine2.clearTimer();
        // Default setup: target port 0, source port 1, panels at π/2, attitude mode 0 and no
        // relocation.
        SimulationEngine2.dockSim.setEnabled(false);
        SimulationEngine2.simState.attitude.relocation = false;
        double[] zeroVec = {0.0d, 0.0d, 0.0d};
        SimulationEngine2.simState.attitude.targetPort = 0;
        SimulationEngine2.simState.attitude.sourcePort = 1;
        SimulationEngine2.chooseTargets();
        SimulationEngine2.simState.attitude.rightPanelTarget = Math.PI / 2;
        SimulationEngine2.simState.attitude.zvezdaPanelTarget = Math.PI / 2;
        SimulationEngine2.simState.attitude.leftPanelTarget = Math.PI / 2;
        SimulationEngine2.simState.attitude.zvezdaPanelAngle[0] = Math.PI / 2;
        SimulationEngine2.simState.attitude.rightPanelAngle[0] = Math.PI / 2;
        SimulationEngine2.simState.attitude.leftPanelAngle[0] = Math.PI / 2;
        SimulationEngine2.simState.attitude.attitudeMode = 0;
        // The approach offset -0.3490658503988659 is -π/9, with dockDist 0.01 and a zero stage
        // position and offset.
        SimulationEngine2.initApproach(orbitInclination, -0.3490658503988659d, 0.01d, zeroVec, zeroVec, lightDirection);
    }

    //Clear timer
    public static synchronized void clearTimer() {
        SimulationEngine2.lastFrameTime = -1.0;
    }

    //Update loop
    public static synchronized void update() throws Exception {
        // A stopped thread manager raises an exception so the caller's loop ends; when the models
        // are not loaded the frame does nothing.
        if (!ThreadManager.isRunning()) {
            throw new Exception("SimulationEngine: update interrupted");
        } else if (!loaded) {
        } else {
            endRun = false;
            nowSeconds = System.currentTimeMillis() * 1.0E-3d;
            // The first frame after a reset uses 1/target fps; later frames use the wall-clock
            // seconds since the last completed frame. Example: with a 60 fps target the first step
            // is 0.0167 s.
            frameDt = SimulationEngine2.lastFrameTime == -1.0 ? 1.0 / GameView.getTargetFps() : nowSeconds - SimulationEngine2.lastFrameTime;
            if (approachReady) {
                // A zero or negative step ends the frame without storing nowSeconds, so the next
                // frame measures from the same earlier time.
                if (frameDt <= 0.0) {
                    return;
                }
                // The station is stepped first, so every stage below reads this frame's port and
                // body vectors.
                simState.update(frameDt, timeStep);
                // Stage logic runs only on these three screens; on any other screen the vehicle
                // just steps freely.
                if (ScreenController.isCurrentScreen(Screen.SIMULATION) || ScreenController.isCurrentScreen(Screen.SIMULATION_CONTINUE) || ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW)) {
                    switch (SimulationEngine2.stage) {
                        case 0:
                            // Stage 0 holds the vehicle at the source port segment for 3 s of
                            // mission time, then enables it and gives it a constant -1 translation
                            // command on axis 0.
                            if (SimulationEngine2.missionTime > 3.0) {
                                SimulationEngine2.dockSim.setEnabled(true);
                                SimulationEngine2.input.reset();
                                SimulationEngine2.input.translation[0] = -1.0;
                                SimulationEngine2.dockSim.applyInput(SimulationEngine2.input);
                                SimulationEngine2.stage = 1;
                            }
                            SimulationEngine2.dockSim.update(SimulationEngine2.frameDt, SimulationEngine2.timeStep);
                            // Position is pinned to the port segment each frame, and velocity is
                            // the station's plus 4.5e-5 along the station's normalized position.
                            SimulationEngine2.simState.computeSegmentPosition(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.simState.attitude.sourcePort);
                            VecMath.copyVec(SimulationEngine2.dockSim.state.body.velocity, SimulationEngine2.simState.state.body.velocity);
                            VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.position);
                            VecMath.normalize(SimulationEngine2.tmpVec);
                            VecMath.scale(SimulationEngine2.tmpVec, 4.5E-5);
                            VecMath.add(SimulationEngine2.dockSim.state.body.velocity, SimulationEngine2.tmpVec);
                            SimulationEngine2.missionTime += SimulationEngine2.frameDt;
                            break;
                        case 1:
                            // Stage 1 keeps the -1 command until 5 s of mission time, then zeroes
                            // the input and sets running for manual stage 2.
                            SimulationEngine2.input.reset();
                            SimulationEngine2.input.translation[0] = -1.0;
                            SimulationEngine2.dockSim.applyInput(SimulationEngine2.input);
                            if (SimulationEngine2.missionTime > 5.0) {
                                SimulationEngine2.dockSim.setEnabled(true);
                                SimulationEngine2.input.reset();
                                SimulationEngine2.dockSim.applyInput(SimulationEngine2.input);
                                SimulationEngine2.setRunning(true);
                                MainActivity.cameraController.invalidate();
                                SimulationEngine2.stage = 2;
                                HudView2.showInfo("MANUAL CONTROLLERS ENABLED", 4000L);
                                SoundManager.playChime();
                            }
                            SimulationEngine2.dockSim.update(SimulationEngine2.frameDt, SimulationEngine2.timeStep);
                            SimulationEngine2.missionTime += SimulationEngine2.frameDt;
                            break;
                        case 4:
                            // Stage 4 plays out the capture set up in stage 3, with position
                            // rebuilt each frame from the port and the station axes.
                            SimulationEngine2.dockSim.update(SimulationEngine2.frameDt, SimulationEngine2.timeStep);
                            VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.dockSim.state2.captureVelocity);
                            VecMath.scale(SimulationEngine2.tmpVec, SimulationEngine2.frameDt);
                            // captureOffset holds the accumulated offset in ISS axes; captureVelocity is a
                            // per-second velocity set at contact, so this is a simple Euler step.
                            VecMath.add(SimulationEngine2.dockSim.state2.captureOffset, SimulationEngine2.tmpVec);
                            VecMath.setZero(SimulationEngine2.tmpVec);
                            VecMath.copyVec(SimulationEngine2.tmpVec2, SimulationEngine2.simState.state.body.drag);
                            VecMath.scale(SimulationEngine2.tmpVec2, SimulationEngine2.dockSim.state2.captureOffset[0]);
                            VecMath.add(SimulationEngine2.tmpVec, SimulationEngine2.tmpVec2);
                            VecMath.copyVec(SimulationEngine2.tmpVec2, SimulationEngine2.simState.state.body.sunVector);
                            VecMath.scale(SimulationEngine2.tmpVec2, SimulationEngine2.dockSim.state2.captureOffset[1]);
                            VecMath.add(SimulationEngine2.tmpVec, SimulationEngine2.tmpVec2);
                            VecMath.copyVec(SimulationEngine2.tmpVec2, SimulationEngine2.simState.state.body.earthVector);
                            VecMath.scale(SimulationEngine2.tmpVec2, SimulationEngine2.dockSim.state2.captureOffset[2]);
                            VecMath.add(SimulationEngine2.tmpVec, SimulationEngine2.tmpVec2);
                            VecMath.add(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portPosition);
                            VecMath.copyVec(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.tmpVec);
                            // Each angle rate turns two axis vectors about the third: rate 0 about
                            // thrust, rate 1 about torque and rate 2 about angularAccel.
                            VecMath.updateOrientation(SimulationEngine2.dockSim.state.body.angularAccel, SimulationEngine2.dockSim.state2.captureAngleRates[0] * SimulationEngine2.frameDt, SimulationEngine2.dockSim.state.body.thrust);
                            VecMath.updateOrientation(SimulationEngine2.dockSim.state.body.torque, SimulationEngine2.dockSim.state2.captureAngleRates[0] * SimulationEngine2.frameDt, SimulationEngine2.dockSim.state.body.thrust);
                            VecMath.updateOrientation(SimulationEngine2.dockSim.state.body.angularAccel, SimulationEngine2.dockSim.state2.captureAngleRates[1] * SimulationEngine2.frameDt, SimulationEngine2.dockSim.state.body.torque);
                            VecMath.updateOrientation(SimulationEngine2.dockSim.state.body.thrust, SimulationEngine2.dockSim.state2.captureAngleRates[1] * SimulationEngine2.frameDt, SimulationEngine2.dockSim.state.body.torque);
                            VecMath.updateOrientation(SimulationEngine2.dockSim.state.body.torque, SimulationEngine2.dockSim.state2.captureAngleRates[2] * SimulationEngine2.frameDt, SimulationEngine2.dockSim.state.body.angularAccel);
                            VecMath.updateOrientation(SimulationEngine2.dockSim.state.body.thrust, SimulationEngine2.dockSim.state2.captureAngleRates[2] * SimulationEngine2.frameDt, SimulationEngine2.dockSim.state.body.angularAccel);
                            if (SimulationEngine2.dockSim.state2.captureTime <= 0.0) {
                                // The docked state is saved and the run scored before the sounds
                                // play.
                                SimulationEngine2.stage = 5;
                                AppData.saveOps();
                                AppData.saveSim();
                                SimulationEngine2.logTelemetry();
                                SoundManager.playChime();
                                HudView2.showInfo("DOCKED", 4000L);
                                if (!SimulationEngine2.simState.attitude.relocation) {
                                    SoundManager.playEffect(R.raw.docking);
                                } else {
                                    SoundManager.playEffect(R.raw.docking_reloc);
                                }
                            }
                            // captureTime counts down once per frame. Stage 5 is entered on the
                            // first frame that starts with it already at or below zero, so the
                            // last frame of motion still runs.
                            SimulationEngine2.dockSim.state2.captureTime -= SimulationEngine2.frameDt;
                            break;
                        case 5:
                            // The docked pose is enforced every frame: the vehicle is disabled,
                            // placed 0.003095 back along the port axis from the port position, and
                            // given the port's axes.
                            SimulationEngine2.dockSim.setEnabled(false);
                            SimulationEngine2.dockSim.update(SimulationEngine2.frameDt, SimulationEngine2.timeStep);
                            VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portAxis);
                            VecMath.scale(SimulationEngine2.tmpVec, -0.003095);
                            VecMath.add(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portPosition);
                            VecMath.copyVec(SimulationEngine2.dockSim.state.body.position, SimulationEngine2.tmpVec);
                            VecMath.copyVec(SimulationEngine2.dockSim.state.body.drag, SimulationEngine2.simState.attitude.portAxis);
                            VecMath.copyVec(SimulationEngine2.dockSim.state.body.sunVector, SimulationEngine2.simState.attitude.portUp);
                            VecMath.copyVec(SimulationEngine2.dockSim.state.body.earthVector, SimulationEngine2.simState.attitude.portSide);
                            break;
                        default:
                            // Stages 2 and 6 to 10 just step the vehicle; the stage 2 checks
                            // follow below.
                            SimulationEngine2.dockSim.update(SimulationEngine2.frameDt, SimulationEngine2.timeStep);
                            break;
                    }
                } else {
                    SimulationEngine2.dockSim.update(SimulationEngine2.frameDt, SimulationEngine2.timeStep);
                }
                // Stage 2 advances mission time and checks collision only on SIMULATION or
                // SIMULATION_OVERVIEW, not on SIMULATION_CONTINUE.
                if ((ScreenController.isCurrentScreen(Screen.SIMULATION) || ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW)) && SimulationEngine2.stage == 2) {
                    SimulationEngine2.missionTime += SimulationEngine2.frameDt;
                    // A collision ends the run as stage 6. The endRun set here also triggers the
                    // end-of-run block later in this frame, which logs the run; the stage 2 checks
                    // below are skipped because the stage is now 6.
                    if (Collision.hasCollision(SimulationEngine2.simState, SimulationEngine2.dockSim)) {
                        SoundManager.playDocking();
                        SimulationEngine2.stage = 6;
                        HudView2.showWarning("COLLISION / NO-FLY-ZONE", 4000L);
                        HudView2.setCollisionFailure();
                        endRun = true;
                        SimulationEngine2.setRunning(false);
                        approachReady = false;
                        AppData.saveOps();
                        AppData.saveSim();
                        // The one-second sleep runs while the class lock is held, so every other
                        // synchronized call waits for it.
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                        SoundManager.playEffect(R.raw.failure);
                    }
                }
                // If either simulation reports an invalid state, the frame ends before transforms
                // and telemetry. lastFrameTime is not updated, so the next step spans both frames.
                if (!simState.state.valid || !SimulationEngine2.dockSim.state.valid) {
                    return;
                }
            }
            // Everything from here runs even when approachReady is false, so the models stay
            // placed while idle.
            Simulator.update(SimulationEngine2.frameDt, SimulationEngine2.orbitMatrix);
            VecMath.copyVec(SimulationEngine2.relVel, SimulationEngine2.simState.state.body.position);
            VecMath.normalize(SimulationEngine2.relVel);
            // Lighting maps d, the dot of the light direction with the normalized station
            // position, through two logistic curves. Example: d = 1 gives 0.9 for both; d = -0.4
            // gives colorBase 0.45; d = -0.25 gives colorLimit 0.45; d = -1 gives nearly 0.
            double dotVec = VecMath.dot(SimulationEngine2.lightDirCopy, SimulationEngine2.relVel);
            float colorBase = (float) (0.9d / (Math.exp(((-0.4d) - dotVec) * 20.0d) + 1.0d));
            float colorLimit = (float) (0.9d / (Math.exp(((-0.25d) - dotVec) * 10.0d) + 1.0d));
            SimulationEngine2.uniformBuffer.put(0, colorBase);
            SimulationEngine2.uniformBuffer.put(1, colorLimit);
            SimulationEngine2.uniformBuffer.put(2, colorLimit);
            // The Earth matrix is the orbit matrix turned 90° about Z, then 90° about X, then
            // scaled up 10000 times.
            VecMath.copyMatrix(SimulationEngine2.cameraMatrix, SimulationEngine2.orbitMatrix);
            VecMath.rotateZ(SimulationEngine2.cameraMatrix, Math.toRadians(90.0));
            VecMath.rotateX(SimulationEngine2.cameraMatrix, Math.toRadians(90.0));
            VecMath.scaleUniform(SimulationEngine2.cameraMatrix, 10000.0d);
            SimulationEngine2.earthModel.applyTransform(SimulationEngine2.cameraMatrix);
            if (SimulationEngine2.showPanels) {
                // Station matrix: translate to the station body position, apply its rotation, then
                // scale by 0.001. The vehicle matrices below follow the same order.
                VecMath.copyMatrix(SimulationEngine2.cameraMatrix, SimulationEngine2.orbitMatrix);
                VecMath.translate(SimulationEngine2.cameraMatrix, SimulationEngine2.simState.state.body.position[0], SimulationEngine2.simState.state.body.position[1], SimulationEngine2.simState.state.body.position[2]);
                SimulationEngine2.simState.rotate(SimulationEngine2.cameraMatrix);
                VecMath.scaleUniform(SimulationEngine2.cameraMatrix, 0.001d);
                SimulationEngine2.issModel.applyTransform(SimulationEngine2.cameraMatrix);
                if (SimulationEngine2.issPanels != null) {
                    // Panel nodes get rotation-only local matrices rebuilt from identity each
                    // frame, so angles never accumulate.
                    VecMath.setIdentity(SimulationEngine2.cameraMatrix);
                    VecMath.rotateX(SimulationEngine2.cameraMatrix, SimulationEngine2.simState.attitude.zvezdaPanelAngle[0]);
                    SimulationEngine2.issPanels.setLocalMatrix(SimulationEngine2.cameraMatrix);
                }
                if (SimulationEngine2.panelsSx != null && SimulationEngine2.panelsDx != null) {
                    VecMath.setIdentity(SimulationEngine2.cameraMatrix);
                    VecMath.rotateX(SimulationEngine2.cameraMatrix, SimulationEngine2.simState.attitude.leftPanelAngle[0]);
                    SimulationEngine2.panelsSx.setLocalMatrix(SimulationEngine2.cameraMatrix);
                    VecMath.setIdentity(SimulationEngine2.cameraMatrix);
                    VecMath.rotateX(SimulationEngine2.cameraMatrix, SimulationEngine2.simState.attitude.rightPanelAngle[0]);
                    SimulationEngine2.panelsDx.setLocalMatrix(SimulationEngine2.cameraMatrix);
                    VecMath.setIdentity(SimulationEngine2.cameraMatrix);
                    // All eight wings share one rotation about Y by the negated wing angle.
                    VecMath.rotateY(SimulationEngine2.cameraMatrix, -SimulationEngine2.simState.attitude.wingAngle[0]);
                    for (int i = 0; i < 8; i++) {
                        SimulationEngine2.solarWings[i].setLocalMatrix(SimulationEngine2.cameraMatrix);
                    }
                }
                if (SimulationEngine2.radiatorSx != null && SimulationEngine2.radiatorDx != null) {
                    VecMath.setIdentity(SimulationEngine2.cameraMatrix);
                    // Both radiators share one rotation about X by the negated radiator angle.
                    VecMath.rotateX(SimulationEngine2.cameraMatrix, -SimulationEngine2.simState.attitude.radiatorAngle[0]);
                    SimulationEngine2.radiatorSx.setLocalMatrix(SimulationEngine2.cameraMatrix);
                    SimulationEngine2.radiatorDx.setLocalMatrix(SimulationEngine2.cameraMatrix);
                }
            }
            if (SimulationEngine2.showSoyuz) {
                // The active vehicle uses the same recipe with dockSim's position and rotation.
                VecMath.copyMatrix(SimulationEngine2.cameraMatrix, SimulationEngine2.orbitMatrix);
                VecMath.translate(SimulationEngine2.cameraMatrix, SimulationEngine2.dockSim.state.body.position[0], SimulationEngine2.dockSim.state.body.position[1], SimulationEngine2.dockSim.state.body.position[2]);
                SimulationEngine2.dockSim.rotate(SimulationEngine2.cameraMatrix);
                VecMath.scaleUniform(SimulationEngine2.cameraMatrix, 0.001d);
                SimulationEngine2.soyuzModel.applyTransform(SimulationEngine2.cameraMatrix);
            }
            // Each docked vehicle is placed from legTransform's two vectors, at tmpPortA minus
            // 0.003095 times tmpPortB. This is the same standoff as the stage 5 docked pose. These
            // matrices are rebuilt every frame even when showProgress is false.
            int soyuzPort = SimulationEngine2.simState.attitude.soyuzPort;
            int progressPort = SimulationEngine2.simState.attitude.progressPort;
            SimulationEngine2.simState.legTransform(soyuzPort, SimulationEngine2.tmpPortA, SimulationEngine2.tmpPortB);
            VecMath.copyVec(SimulationEngine2.tmpFrameA, SimulationEngine2.tmpPortB);
            VecMath.scale(SimulationEngine2.tmpFrameA, -0.003095);
            VecMath.add(SimulationEngine2.tmpFrameA, SimulationEngine2.tmpPortA);
            VecMath.copyVec(SimulationEngine2.tmpFrameB, SimulationEngine2.simState.panels[soyuzPort].accel);
            VecMath.copyMatrix(SimulationEngine2.dockedSoyuzMatrix, SimulationEngine2.orbitMatrix);
            VecMath.translate(SimulationEngine2.dockedSoyuzMatrix, SimulationEngine2.tmpFrameA[0], SimulationEngine2.tmpFrameA[1], SimulationEngine2.tmpFrameA[2]);
            SimulationEngine2.simState.rotate(SimulationEngine2.dockedSoyuzMatrix);
            SimulationEngine2.simState.applyLegRotation(SimulationEngine2.dockedSoyuzMatrix, soyuzPort);
            VecMath.scaleUniform(SimulationEngine2.dockedSoyuzMatrix, 0.001d);
            SimulationEngine2.simState.legTransform(progressPort, SimulationEngine2.tmpPortA, SimulationEngine2.tmpPortB);
            VecMath.copyVec(SimulationEngine2.tmpFrameC, SimulationEngine2.tmpPortB);
            VecMath.scale(SimulationEngine2.tmpFrameC, -0.003095);
            VecMath.add(SimulationEngine2.tmpFrameC, SimulationEngine2.tmpPortA);
            VecMath.copyVec(SimulationEngine2.tmpFrameD, SimulationEngine2.simState.panels[progressPort].accel);
            VecMath.copyMatrix(SimulationEngine2.dockedProgressMatrix, SimulationEngine2.orbitMatrix);
            VecMath.translate(SimulationEngine2.dockedProgressMatrix, SimulationEngine2.tmpFrameC[0], SimulationEngine2.tmpFrameC[1], SimulationEngine2.tmpFrameC[2]);
            SimulationEngine2.simState.rotate(SimulationEngine2.dockedProgressMatrix);
            SimulationEngine2.simState.applyLegRotation(SimulationEngine2.dockedProgressMatrix, progressPort);
            VecMath.scaleUniform(SimulationEngine2.dockedProgressMatrix, 0.001d);
            // The relocation preview matrices follow the same recipe for the source and target
            // ports, but only on the two config screens of a port relocation run.
            if ((ScreenController.isCurrentScreen(Screen.SIMULATION_CONFIG_APPROACH) || ScreenController.isCurrentScreen(Screen.SIMULATION_CONFIG_RELOCATION)) && SimulationEngine2.simType == SimType.NEW_SIM_TYPE_PORT_RELOCATION) {
                int sourcePort = SimulationEngine2.simState.attitude.sourcePort;
                SimulationEngine2.simState.legTransform(sourcePort, SimulationEngine2.tmpPortA, SimulationEngine2.tmpPortB);
                VecMath.copyVec(SimulationEngine2.tmpFrameA, SimulationEngine2.tmpPortB);
                VecMath.scale(SimulationEngine2.tmpFrameA, -0.003095);
                VecMath.add(SimulationEngine2.tmpFrameA, SimulationEngine2.tmpPortA);
                VecMath.copyVec(SimulationEngine2.tmpFrameB, SimulationEngine2.simState.panels[sourcePort].accel);
                VecMath.copyMatrix(SimulationEngine2.sourcePortMatrix, SimulationEngine2.orbitMatrix);
                VecMath.translate(SimulationEngine2.sourcePortMatrix, SimulationEngine2.tmpFrameA[0], SimulationEngine2.tmpFrameA[1], SimulationEngine2.tmpFrameA[2]);
                SimulationEngine2.simState.rotate(SimulationEngine2.sourcePortMatrix);
                SimulationEngine2.simState.applyLegRotation(SimulationEngine2.sourcePortMatrix, sourcePort);
                VecMath.scaleUniform(SimulationEngine2.sourcePortMatrix, 0.001d);
                int targetPort = SimulationEngine2.simState.attitude.targetPort;
                SimulationEngine2.simState.legTransform(targetPort, SimulationEngine2.tmpPortA, SimulationEngine2.tmpPortB);
                VecMath.copyVec(SimulationEngine2.tmpFrameA, SimulationEngine2.tmpPortB);
                VecMath.scale(SimulationEngine2.tmpFrameA, -0.003095);
                VecMath.add(SimulationEngine2.tmpFrameA, SimulationEngine2.tmpPortA);
                VecMath.copyVec(SimulationEngine2.tmpFrameB, SimulationEngine2.simState.panels[targetPort].accel);
                VecMath.copyMatrix(SimulationEngine2.targetPortMatrix, SimulationEngine2.orbitMatrix);
                VecMath.translate(SimulationEngine2.targetPortMatrix, SimulationEngine2.tmpFrameA[0], SimulationEngine2.tmpFrameA[1], SimulationEngine2.tmpFrameA[2]);
                SimulationEngine2.simState.rotate(SimulationEngine2.targetPortMatrix);
                SimulationEngine2.simState.applyLegRotation(SimulationEngine2.targetPortMatrix, targetPort);
                VecMath.scaleUniform(SimulationEngine2.targetPortMatrix, 0.001d);
            }
            // Telemetry positions are the port-minus-probe vector expressed along the vehicle's
            // drag, sunVector and negated earthVector axes.
            VecMath.copyVec(SimulationEngine2.relPos, SimulationEngine2.simState.attitude.portPosition);
            VecMath.subtract(SimulationEngine2.relPos, SimulationEngine2.dockSim.state2.probePosition);
            SimulationEngine2.telemetry.positions[0] = VecMath.dot(SimulationEngine2.relPos, SimulationEngine2.dockSim.state.body.drag);
            SimulationEngine2.telemetry.positions[1] = VecMath.dot(SimulationEngine2.relPos, SimulationEngine2.dockSim.state.body.sunVector);
            SimulationEngine2.telemetry.positions[2] = -VecMath.dot(SimulationEngine2.relPos, SimulationEngine2.dockSim.state.body.earthVector);
            // score is the length of what removeRadialComponent writes into relVel from relPos and
            // the port axis.
            VecMath.removeRadialComponent(SimulationEngine2.relVel, SimulationEngine2.relPos, SimulationEngine2.simState.attitude.portAxis);
            SimulationEngine2.telemetry.score = VecMath.magnitude(SimulationEngine2.relVel);
            double dist = VecMath.magnitude(SimulationEngine2.relPos);
            // Range rate comes from a finite difference. Example: a range of 0.0100 last frame and
            // 0.0098 now, over 0.5 s, gives -0.0004.
            if (!SimulationEngine2.skipTelemetry) {
                SimulationEngine2.telemetry.rangeRate = (dist - SimulationEngine2.telemetry.range) / SimulationEngine2.frameDt;
            } else {
                SimulationEngine2.telemetry.rangeRate = 0.0;
            }
            SimulationEngine2.telemetry.range = dist;
            // The fuel starts at 3.0 in initApproach, so a full tank reads 1.0 and an empty one
            // reads 0. Stage 2 fails with stage 9 when this reaches 0.
            SimulationEngine2.telemetry.fillRatio = SimulationEngine2.dockSim.state2.fuel / 3.0;
            // contacts and latched mirror the nonzero drift and loss entries of the vehicle state.
            for (int i = 0; i < 3; i++) {
                SimulationEngine2.telemetry.contacts[i] = SimulationEngine2.dockSim.state.drift[i] != 0.0;
                SimulationEngine2.telemetry.latched[i] = SimulationEngine2.dockSim.state.loss[i] != 0.0;
            }
            // Angles are zeroed first so they read 0 on skipped frames and on other screens.
            for (int i = 0; i < 3; i++) {
                SimulationEngine2.telemetry.angles[i] = 0.0;
            }
            if (!SimulationEngine2.skipTelemetry && (ScreenController.isCurrentScreen(Screen.SIMULATION) || ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW))) {
                // Each angle is found the same way: remove one vehicle axis component from a port
                // vector, normalize, take the acos of the clamped dot with another vehicle axis,
                // then set the sign from a third dot product. The clamp keeps acos defined when
                // rounding pushes the dot past ±1.
                VecMath.removeRadialComponent(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portAxis, SimulationEngine2.dockSim.state.body.sunVector);
                VecMath.normalize(SimulationEngine2.tmpVec);
                SimulationEngine2.telemetry.angles[0] = -Math.acos(Math.min(1.0, Math.max(-1.0, VecMath.dot(SimulationEngine2.dockSim.state.body.drag, SimulationEngine2.tmpVec))));
                if (VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.dockSim.state.body.earthVector) < 0.0) {
                    SimulationEngine2.telemetry.angles[0] = SimulationEngine2.telemetry.angles[0] * (-1.0);
                }
                VecMath.removeRadialComponent(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portAxis, SimulationEngine2.dockSim.state.body.earthVector);
                VecMath.normalize(SimulationEngine2.tmpVec);
                SimulationEngine2.telemetry.angles[1] = Math.acos(Math.min(1.0, Math.max(-1.0, VecMath.dot(SimulationEngine2.dockSim.state.body.drag, SimulationEngine2.tmpVec))));
                if (VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.dockSim.state.body.sunVector) < 0.0) {
                    SimulationEngine2.telemetry.angles[1] = SimulationEngine2.telemetry.angles[1] * (-1.0);
                }
                VecMath.removeRadialComponent(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portUp, SimulationEngine2.dockSim.state.body.drag);
                VecMath.normalize(SimulationEngine2.tmpVec);
                SimulationEngine2.telemetry.angles[2] = Math.acos(Math.min(1.0, Math.max(-1.0, VecMath.dot(SimulationEngine2.dockSim.state.body.sunVector, SimulationEngine2.tmpVec))));
                if (VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.dockSim.state.body.earthVector) < 0.0) {
                    SimulationEngine2.telemetry.angles[2] = SimulationEngine2.telemetry.angles[2] * (-1.0);
                }
                // Each angle is then wrapped into [-π, π).
                wrapAngles(SimulationEngine2.telemetry.angles);
            }
            if (!SimulationEngine2.skipTelemetry && (ScreenController.isCurrentScreen(Screen.SIMULATION) || ScreenController.isCurrentScreen(Screen.SIMULATION_OVERVIEW)) && SimulationEngine2.stage == 2) {
                // Fuel is checked before the docking geometry, so an empty tank fails as stage 9
                // even when the vehicle is in range.
                if (SimulationEngine2.telemetry.fillRatio <= 0.0) {
                    SimulationEngine2.stage = 9;
                } else if (SimulationEngine2.isDockingInRange()) {
                    // The range rate is rounded to 1e-5 and must lie in [-0.0002, -0.00011].
                    // Example: -0.000153 rounds to -0.00015 and passes; -0.000104 rounds to
                    // -0.0001 and fails as stage 8.
                    double roundRate = Math.round(SimulationEngine2.telemetry.rangeRate * 100000.0d) * 1.0E-5d;
                    if (roundRate < -0.0002 || roundRate > -1.1E-4d) {
                        SimulationEngine2.stage = 8;
                    } else if (VecMath.dot(SimulationEngine2.simState.attitude.portAxis, SimulationEngine2.dockSim.state2.probeAxis) < Math.cos(Math.toRadians(10.0))) {
                        SimulationEngine2.stage = 7;
                    } else if (VecMath.dot(SimulationEngine2.dockSim.state.body.sunVector, SimulationEngine2.simState.attitude.portUp) < Math.cos(Math.toRadians(10.0))) {
                        SimulationEngine2.stage = 7;
                    } else {
                        // On success the lateral error is captured with x zeroed for scoring, and
                        // the stage becomes 3.
                        VecMath.copyVec(SimulationEngine2.contactOffset, SimulationEngine2.telemetry.positions);
                        SimulationEngine2.contactOffset[0] = 0.0;
                        SimulationEngine2.stage = 3;
                        SoundManager.playDocking();
                    }
                }
                // The switch acts on the stage chosen earlier in this same frame.
                switch (SimulationEngine2.stage) {
                    case 3:
                        // Stage 3 sets up the scripted capture and moves straight to stage 4.
                        // captureOffset is the vehicle's position relative to the port along the
                        // station's three axes, and tmpVec becomes the move to the docked point
                        // 0.003095 back along the port axis.
                        SimulationEngine2.dockSim.reset();
                        VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.dockSim.state.body.position);
                        VecMath.subtract(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portPosition);
                        VecMath.setVec(SimulationEngine2.dockSim.state2.captureOffset, VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.drag), VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.sunVector), VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.earthVector));
                        VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portAxis);
                        VecMath.scale(SimulationEngine2.tmpVec, -0.003095);
                        VecMath.add(SimulationEngine2.tmpVec, SimulationEngine2.simState.attitude.portPosition);
                        VecMath.subtract(SimulationEngine2.tmpVec, SimulationEngine2.dockSim.state.body.position);
                        // captureTime is that distance divided by 75% of the closing speed.
                        // Example: a distance of 0.0003 at rangeRate -0.00015 gives 0.0003 /
                        // 0.0001125 ≈ 2.67 s.
                        SimulationEngine2.dockSim.state2.captureTime = VecMath.magnitude(SimulationEngine2.tmpVec) / Math.abs(SimulationEngine2.telemetry.rangeRate * 0.75);
                        // Offsets and angle rates are scaled by 1/captureTime, so integrating them
                        // for captureTime seconds in stage 4 covers exactly the full offset and the
                        // full angle error.
                        double speed = 1.0 / SimulationEngine2.dockSim.state2.captureTime;
                        // Adding these rates to captureOffset for captureTime seconds ends at the
                        // docked point's offset, matching the stage 5 pose.
                        SimulationEngine2.dockSim.state2.captureVelocity[0] = VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.drag);
                        SimulationEngine2.dockSim.state2.captureVelocity[1] = VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.sunVector);
                        SimulationEngine2.dockSim.state2.captureVelocity[2] = VecMath.dot(SimulationEngine2.tmpVec, SimulationEngine2.simState.state.body.earthVector);
                        VecMath.scale(SimulationEngine2.dockSim.state2.captureVelocity, speed);
                        SimulationEngine2.dockSim.state2.captureAngleRates[0] = SimulationEngine2.telemetry.angles[0] * speed;
                        SimulationEngine2.dockSim.state2.captureAngleRates[1] = SimulationEngine2.telemetry.angles[1] * speed;
                        SimulationEngine2.dockSim.state2.captureAngleRates[2] = SimulationEngine2.telemetry.angles[2] * speed;
                        // The vehicle is stopped so manual input cannot disturb the scripted
                        // motion.
                        SimulationEngine2.setRunning(false);
                        HudView2.showAlert("CONTACT", 3000L);
                        SimulationEngine2.stage = 4;
                        break;
                    // Failure stages set the HUD failure flag and endRun; stages 8 and 9 also show
                    // a warning.
                    case 7:
                        HudView2.setOtherFailure();
                        endRun = true;
                        break;
                    case 8:
                        HudView2.showWarning("RANGE RATE OUT OF LIMITS", 4000L);
                        HudView2.setOtherFailure();
                        endRun = true;
                        break;
                    case 9:
                        HudView2.showWarning("NO FUEL", 4000L);
                        HudView2.setOtherFailure();
                        endRun = true;
                        break;
                }
            }
            // Telemetry counts as valid only up to stage 3. Stage 3 moves to 4 within the same
            // frame, so it reads false once the capture begins.
            SimulationEngine2.telemetry.valid = SimulationEngine2.stage <= 3;
            // Shared end of a failed run: stop the vehicle, drop approachReady so physics stops,
            // save, log a score record with the stage, and play the failure sound.
            if (endRun) {
                SimulationEngine2.setRunning(false);
                SimulationEngine2.approachReady = false;
                AppData.saveOps();
                AppData.saveSim();
                SimulationEngine2.logTelemetry();
                SoundManager.playEffect(R.raw.failure);
            }
            VecMath.copyVec(SimulationEngine2.tmpVec, SimulationEngine2.telemetry.positions);
            SimulationEngine2.tmpVec[0] = 0.0;
            // When Simulator.state is 1, the target arrow shows from a range of 0.005 upward,
            // scaled by range/0.02 clamped to [0.005, 1]. Example: a range of 0.04 gives full
            // scale 1.
            if (Simulator.state == 1) {
                double range = SimulationEngine2.telemetry.range;
                SimulationEngine2.highlightPort(range >= 0.005, Math.min(1.0, Math.max(0.005, range / 0.02)));
            } else {
                SimulationEngine2.highlightPort(false, 0.0);
            }
            // Only a completed frame clears skipTelemetry and stores its time as the base for the
            // next step.
            SimulationEngine2.skipTelemetry = false;
            SimulationEngine2.lastFrameTime = nowSeconds;
        }
    }

    //Clear position
    public static synchronized void clearPosition() {
        // Zeroes the stored position used as the next stage position and as the panel angle
        // offset.
        VecMath.setZero(position);
    }
}
