// Stand-in for CameraX's analysis use case under Robolectric: keeps the analyzer for the camera
// stand-in (ShadowProcessCameraProvider) to feed.
package com.cylelin.scanner.host;

import androidx.camera.core.ImageAnalysis;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageAnalysis.class)
public class ShadowImageAnalysis {
    volatile Executor executor;
    volatile ImageAnalysis.Analyzer analyzer;

    @Implementation
    protected void setAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }
}
