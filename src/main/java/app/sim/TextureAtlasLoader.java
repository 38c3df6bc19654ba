package app.sim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ixletro.soyuzsim.MainActivity;

/**
 * One GL texture made from a drawable: atlas1 holds the Earth, atlas2 the vehicles. A negative
 * id means no texture.
 */
public class TextureAtlasLoader {
    public static TextureAtlasLoader atlas1 = new TextureAtlasLoader();
    public static TextureAtlasLoader atlas2 = new TextureAtlasLoader();

    public int[] textureIds = {-1};

    // Must run on the thread holding the GL context.
    public void load(int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.appContext.getResources(), drawableRes);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }
}
