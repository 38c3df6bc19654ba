/*
 * Forms a scene tree whose nodes draw themselves with OpenGL ES 2.0 and then their children, depth
 * first. A node's world matrix is the top of the shared MatrixTable stack times its fixed
 * transform times its localMatrix. render pushes that result for the children and pops it once
 * they are done. Static caches (lastBrightness, Achievement.lastIndex, Achievement.lastScore) keep
 * the same uniform value from being re-sent by one node after another. resetState, setBrightness
 * and setSelectedVertices push a value through the whole subtree, and findNode searches the
 * subtree by name.
 */
package app.sim;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class SceneNode {

    public String name = "";

    public SceneNode parent = null;
    public ArrayList<SceneNode> children = new ArrayList();
    /**
     * Starts as the identity and is replaced through setLocalMatrix. It is applied after
     * transform, so it acts in the node's own frame.
     */
    public double[] localMatrix = new double[16];
    public Achievement currentState = null;
    public MeshBuffer mesh = null;
    public boolean visible = true;
    /**
     * A copy of the matrix given to the constructor, applied between the parent's world matrix and
     * localMatrix.
     */
    public double[] transform = new double[16];
    public float brightness = 0;
    /**
     * Each node owns its own selected and default state objects, so setSelectedVertices changes
     * the colour of this node only.
     */
    public Achievement selectedState = new Achievement("hc", 9998);
    public Achievement defaultState = new Achievement("hm", 9999);
    /**
     * These buffers and the matrices below are reused on every render, so no arrays are allocated
     * per frame.
     */
    public FloatBuffer mvBuffer = FloatBuffer.allocate(16);
    public FloatBuffer viewBuffer = FloatBuffer.allocate(16);
    public FloatBuffer projBuffer = FloatBuffer.allocate(16);
    public double[] worldMatrix = new double[16];
    public double[] viewMatrix = new double[16];
    public double[] projMatrix = new double[16];
    public double[] modelViewMatrix = new double[16];
    public double[] modelViewProjMatrix = new double[16];
    /**
     * Shared by all nodes. Its starting value of -1 makes the first node with any other brightness
     * upload the uniform.
     */
    public static float lastBrightness = -1;

    public SceneNode(String n, SceneNode p, double[] m) {
        name = n;
        parent = p;
        brightness = 0;
        VecMath.copyMatrix(transform, m);
        VecMath.setIdentity(localMatrix);
    }

    /**
     * Depth-first pre-order search: the node's own name is checked before its children. It returns
     * the first match found, or null if nothing in the subtree matches.
     */
    public SceneNode findNode(String n) {
        SceneNode r = null;
        if (name.equals(n)) r = this;
        else for (int i = 0; i < children.size(); i++) {
            SceneNode f = children.get(i).findNode(n);
            if (f != null) {
                r = f;
                break;
            }
        }
        return r;
    }

    public void resetState() {
        currentState = defaultState;
        for (int i = 0; i < children.size(); i++) children.get(i).resetState();
    }

    public void setBrightness(float b) {
        brightness = b;
        for (int i = 0; i < children.size(); i++) children.get(i).setBrightness(b);
    }

    public void setLocalMatrix(double[] m) {
        VecMath.copyMatrix(localMatrix, m);
    }

    /**
     * Copies the first four floats of s, so s needs at least four entries. They go into the
     * selected state's specular buffer, which is rewound so GL reads from the start, and that
     * state becomes current for this node and every descendant.
     */
    public void setSelectedVertices(float[] s) {
        for (int i = 0; i < 4; i++) selectedState.timeline.specular.put(i, s[i]);
        selectedState.timeline.specular.rewind();
        currentState = selectedState;
        for (int i = 0; i < children.size(); i++) children.get(i).setSelectedVertices(s);
    }

    public void render() throws Exception {
        if (!visible) return;
        // The flag is checked at every node, so the exception unwinds the whole traversal as soon
        // as cancellation is seen.
        if (ThreadManager.cancelled) throw new Exception("Rendering interrupted");
        // Starts from the parent's world matrix at the top of the stack, then applies transform
        // and then localMatrix.
        VecMath.copyMatrix(worldMatrix, MatrixTable.matrices[MatrixTable.counter]);
        VecMath.multiplyMatrix(worldMatrix, worldMatrix, transform);
        VecMath.multiplyMatrix(worldMatrix, worldMatrix, localMatrix);
        // push this node's world matrix onto the matrix stack for the children
        MatrixTable.counter++;
        VecMath.copyMatrix(MatrixTable.matrices[MatrixTable.counter], MatrixTable.matrices[MatrixTable.counter - 1]);
        VecMath.copyMatrix(MatrixTable.matrices[MatrixTable.counter], worldMatrix);
        // Fetches the current view and projection matrices for each node, so a change made between
        // nodes takes effect mid-traversal.
        SimulationEngine2.setViewMatrices(viewMatrix, projMatrix);
        VecMath.multiplyMatrix(modelViewMatrix, viewMatrix, worldMatrix);
        VecMath.multiplyMatrix(modelViewProjMatrix, projMatrix, modelViewMatrix);
        // mvBuffer gets the world matrix, viewBuffer the model-view matrix and projBuffer the full
        // model-view-projection matrix. Only mvBuffer and projBuffer are uploaded, to uniform
        // slots 0 and 1.
        VecMath.copyToFloatBuffer(mvBuffer, worldMatrix);
        VecMath.copyToFloatBuffer(viewBuffer, modelViewMatrix);
        VecMath.copyToFloatBuffer(projBuffer, modelViewProjMatrix);
        GLES20.glUniformMatrix4fv(VertexIds.vertexIdsArray[0], 1, false, mvBuffer);
        GLES20.glUniformMatrix4fv(VertexIds.vertexIdsArray[1], 1, false, projBuffer);
        // Sends the brightness uniform only when it differs from the value last sent by any node.
        if (brightness != lastBrightness) {
            GLES20.glUniform1f(VertexIds.vertexIdsArray[3], brightness);
            lastBrightness = brightness;
        }
        if (currentState != null && mesh != null) {
            // The selected state is always re-sent. Every node's selectedState has the same level,
            // 9998, so the level cache alone would skip the second selected node's own colour.
            boolean forcing = currentState == selectedState;
            if (currentState.level != Achievement.lastIndex || forcing) {
                Achievement.lastIndex = currentState.level;
                // A negative bestRank means the state carries a colour uniform and uses mode 0; any
                // other bestRank uses mode 1.
                if (currentState.bestRank < 0) {
                    currentState.timeline.diffuse.rewind();
                    currentState.timeline.specular.rewind();
                    currentState.timeline.ambient.rewind();
                    currentState.timeline.shininess.rewind();
                    GLES20.glUniform4fv(VertexIds.vertexIdsArray[2], 1, currentState.timeline.specular);
                    Achievement.pendingIndex = 0;
                } else Achievement.pendingIndex = 1;
                // The mode uniform is sent only when the mode changes, for example when going from
                // a colour-uniform state to a state with a non-negative bestRank.
                if (Achievement.pendingIndex != Achievement.lastScore) {
                    GLES20.glUniform1i(VertexIds.vertexIdsArray[4], Achievement.pendingIndex);
                    Achievement.lastScore = Achievement.pendingIndex;
                }
            }
            if (mesh.ready) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.ids.get(0));
                GLES20.glEnableVertexAttribArray(0);
                // Each vertex holds 9 interleaved floats (36 bytes): attribute 0 is 4 floats at
                // byte 0, attribute 1 is 3 floats at byte 16, and attribute 3 is 2 floats at byte
                // 28.
                GLES20.glVertexAttribPointer(0, 4, GLES20.GL_FLOAT, false, 9 * 4, 0);
                GLES20.glEnableVertexAttribArray(1);
                GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 9 * 4, 4 * 4);
                GLES20.glEnableVertexAttribArray(3);
                GLES20.glVertexAttribPointer(3, 2, GLES20.GL_FLOAT, false, 9 * 4, 7 * 4);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.ids.get(1));
                // Indices are unsigned shorts, so a mesh can address at most 65536 vertices.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
                // Disables the attributes and unbinds both buffers, so the next node or other
                // drawing code does not inherit this mesh's bindings.
                GLES20.glDisableVertexAttribArray(0);
                GLES20.glDisableVertexAttribArray(1);
                GLES20.glDisableVertexAttribArray(3);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            }
        }
        // Children are drawn after this node, while its world matrix is still on top of the stack.
        for (int i = 0; i < children.size(); i++) children.get(i).render();
        // Pops this node's matrix. The guard keeps the counter from going below zero.
        if (MatrixTable.counter != 0) MatrixTable.counter--;
    }
}
