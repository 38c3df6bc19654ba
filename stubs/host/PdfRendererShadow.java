/*
 * Builds the page list once in the constructor, and each PageShadow reads its size from that list
 * through Shadow.extract on the renderer it was opened from.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's PDF library, which Robolectric lacks: it reads the page count and
 * each page's size (its MediaBox, or the one its page tree gives) from the PDF file itself, in the
 * order the page objects stand in the file, and renders every page as a blank white page. As on the
 * platform, a page closes only once. Loaded through robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class PdfRendererShadow {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer renderer;
    private final ArrayList<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF"))
            throw new IOException("not a PDF document");
        int[] treeSize = null;
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            if (body.matches("(?s).*/Type\\s*/Pages\\b.*"))
                treeSize = size(body);
            else if (body.matches("(?s).*/Type\\s*/Page\\b.*"))
                pageSizes.add(size(body));
        }
        for (int i = 0; i < pageSizes.size(); i++)
            if (pageSizes.get(i) == null)
                pageSizes.set(i, treeSize);
        if (pageSizes.contains(null))
            throw new IOException("page without a MediaBox");
    }

    private static int[] size(String body) {
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find())
            return null;
        return new int[] {
                (int) Math.round(Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                (int) Math.round(Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike the platform, which allows one open page at a time and refuses calls on a closed
        // renderer, this stub opens any number of pages and keeps no closed state.
        if (index < 0 || index >= pageSizes.size())
            throw new IllegalArgumentException("Invalid page index");
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class},
                new Object[] {renderer, index});
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        private int index;
        private int[] size;
        private boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            this.size = ((PdfRendererShadow) Shadow.extract(renderer)).pageSizes.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /**
         * Unlike the platform, which draws the page's content, this stub only fills the bitmap
         * white and ignores the clip, transform and mode.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
            // As the platform does, a page closes once.
            if (closed)
                throw new IllegalStateException("Already closed");
            closed = true;
        }
    }
}
