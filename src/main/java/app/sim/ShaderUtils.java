/*
 * Helpers for OpenGL ES 2.0 shader setup. readRawResource loads shader source text from a raw
 * resource, and compileShader builds a shader object from such text, returning the handle through
 * a one-element array. Static fields keep shared GL handles and an initialized flag.
 */
package app.sim;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;

import android.util.Log;

public class ShaderUtils {
  public static int shaderHandle;

  public static boolean initialized = false;

  public static int[] bufferIds = {0};
  public static int[] textureIds = {0};

  // utilities - shader rendering

  public static String readRawResource(Context context, int res) {
    InputStream fin = context.getResources().openRawResource(res);
    String result;

    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
      StringBuilder sb = new StringBuilder();
      String line;

      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }

      reader.close();
      result = sb.toString();
    } catch (IOException e) {
      e.printStackTrace();
      result = null;
    }

    return result;
  }

  /**
   * Must run on a thread with a current GL context. On failure it logs the info log, deletes the
   * shader and returns false, while shader[0] still holds the deleted handle.
   */
  public static boolean compileShader(int[] shader, int type, String shaderCode) {
    IntBuffer compileStatus = IntBuffer.allocate(1);

    shader[0] = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader[0], shaderCode);
    GLES20.glCompileShader(shader[0]);

    GLES20.glGetShaderiv(shader[0], GLES20.GL_COMPILE_STATUS, compileStatus);

    if (compileStatus.get(0) == GLES20.GL_FALSE) {
      Log.e("Shader", String.valueOf(GLES20.glGetShaderInfoLog(shader[0])));
      GLES20.glDeleteShader(shader[0]);
      return false;
    } else {
      return true;
    }
  }
}
