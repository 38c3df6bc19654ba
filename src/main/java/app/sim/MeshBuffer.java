/*
 * Uploads a vertex FloatBuffer and a 16-bit index buffer into two GL buffer objects with static
 * usage, then records their sizes in info. Both buffers are rewound so the upload starts at
 * position 0, and the bindings are cleared afterwards so later code starts unbound. This must run
 * on a thread with a current GL context.
 */
package app.sim;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class MeshBuffer {
    public FrameClock info = new FrameClock();
    public IntBuffer ids = IntBuffer.allocate(2);
    public int indexCount = 0;
    public boolean ready = false;
    public int typeId;

    public MeshBuffer(int typeId, FloatBuffer vertices, ShortBuffer indices) {
        this.ready = false;
        this.typeId = typeId;
        vertices.rewind();
        indices.rewind();
        this.indexCount = indices.limit();
        // Sizes are in bytes: 2 per short index and 4 per float, so for example 300 floats give
        // 1200 bytes.
        int nIdx = indices.limit() * 2;
        int nVertex = vertices.limit() * 4;
        GLES20.glGenBuffers(2, this.ids);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.ids.get(0));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, nVertex, vertices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.ids.get(1));
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, nIdx, indices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        // info stores counts rather than times: total bytes uploaded, the number of vertex floats,
        // and the triangle count, which is the index count divided by 3.
        this.info.reset();
        this.info.accumulated = nIdx + nVertex;
        this.info.startTime = vertices.limit();
        this.info.lastTime = this.indexCount / 3;
        // Set only after both uploads have been issued.
        this.ready = true;
    }
}
