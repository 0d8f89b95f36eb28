// Stand-in for the camera device under Robolectric: while use cases are bound, the ImageAnalysis
// analyzer receives frames (YUV_420_888 images) of the picture that the system property
// digiqrfi.camera names, the scene the camera sees; with no picture named, no frames.
package com.cylelin.scanner.host;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(ProcessCameraProvider.class)
public class ShadowProcessCameraProvider {
    private volatile Thread camera;

    public boolean isBound() {
        return camera != null;
    }

    /**
     * The lifecycle owner and selector are ignored, so frames go on until unbindAll. CameraX
     * instead ties the use cases to the owner's lifecycle and stops them when that lifecycle ends.
     */
    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ShadowImageAnalysis analysis = Shadow.extract(useCase);
                Thread t = new Thread(() -> feed(analysis));
                camera = t;
                t.start();
            }
        }
        // Returns null, where CameraX returns the bound Camera.
        return null;
    }

    @Implementation
    protected void unbindAll() {
        camera = null;
    }

    private void feed(ShadowImageAnalysis analysis) {
        try {
            while (camera == Thread.currentThread()) {
                String scene = System.getProperty("digiqrfi.camera");
                if (scene != null && analysis.analyzer != null) {
                    CountDownLatch closed = new CountDownLatch(1);
                    ImageProxy frame = frame(ImageIO.read(new File(scene)), closed);
                    analysis.executor.execute(() -> analysis.analyzer.analyze(frame));
                    closed.await();
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ImageProxy frame(BufferedImage picture, CountDownLatch closed) {
        int w = picture.getWidth() & ~1, h = picture.getHeight() & ~1;
        byte[] y = new byte[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int p = picture.getRGB(c, r);
                y[r * w + c] = (byte) ((((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000);
            }
        }
        byte[] chroma = new byte[w * h / 4];
        Arrays.fill(chroma, (byte) 128);
        Image.Plane[] planes = {plane(y, w), plane(chroma, w / 2), plane(chroma.clone(), w / 2)};
        long now = System.nanoTime();
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public long getTimestamp() { return now; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            @Override public void close() {}
        };
        ImageInfo info = new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return now; }
            @Override public int getRotationDegrees() { return 0; }
            @Override public void populateExifData(ExifData.Builder builder) {}
        };
        return new ImageProxy() {
            private Rect crop = new Rect(0, 0, w, h);
            @Override public void close() { closed.countDown(); }
            @Override public Rect getCropRect() { return crop; }
            @Override public void setCropRect(Rect rect) { crop = rect; }
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getHeight() { return h; }
            @Override public int getWidth() { return w; }
            // Throws, where a CameraX ImageProxy returns its planes. Here only getImage carries
            // pixel data.
            @Override public ImageProxy.PlaneProxy[] getPlanes() { throw new UnsupportedOperationException(); }
            @Override public ImageInfo getImageInfo() { return info; }
            @Override public Image getImage() { return image; }
        };
    }

    private static Image.Plane plane(byte[] data, int rowStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
        };
    }
}
