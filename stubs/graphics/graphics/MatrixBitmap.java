package graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Stand-in for the phone's drawing of a bitmap through a matrix (a device): Robolectric's legacy
 * bitmaps keep no pixels through one, so this shadow carries each pixel through the (affine)
 * matrix as the phone does, e.g. when the app turns a camera frame upright to read a barcode.
 * Tests add it with @Config(shadows = MatrixBitmap.class).
 */
@Implements(Bitmap.class)
public class MatrixBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (m == null || m.isIdentity()) return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        RectF bounds = new RectF();
        m.mapRect(bounds, new RectF(0, 0, width, height));
        Bitmap out = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), source.getConfig());
        Matrix back = new Matrix();
        m.invert(back);
        float[] v = new float[9];
        back.getValues(v);
        int[] from = new int[width * height];
        source.getPixels(from, 0, width, x, y, width, height);
        int[] to = new int[out.getWidth() * out.getHeight()];
        for (int i = 0; i < to.length; i++) {
            // The centre of each pixel drawn, taken back to the pixel of the source it shows.
            float dx = bounds.left + i % out.getWidth() + 0.5f, dy = bounds.top + i / out.getWidth() + 0.5f;
            int sx = (int) Math.floor(v[0] * dx + v[1] * dy + v[2]), sy = (int) Math.floor(v[3] * dx + v[4] * dy + v[5]);
            if (sx >= 0 && sy >= 0 && sx < width && sy < height) to[i] = from[sy * width + sx];
        }
        out.setPixels(to, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }
}
