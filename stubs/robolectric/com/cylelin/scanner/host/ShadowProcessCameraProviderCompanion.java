// Stand-in for CameraX's provider under Robolectric: ProcessCameraProvider.getInstance hands out one
// provider, whose binding ShadowProcessCameraProvider stands in for.
package com.cylelin.scanner.host;

import android.content.Context;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.google.common.util.concurrent.ListenableFuture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ProcessCameraProvider.Companion.class)
public class ShadowProcessCameraProviderCompanion {
    private static ProcessCameraProvider provider;

    /**
     * The context is ignored and the future comes back already done, unlike CameraX, which
     * initializes its cameras first.
     */
    @Implementation
    protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (provider == null) {
            provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                ClassParameter.from(LifecycleCameraProviderImpl.class, null));
        }
        return Futures.immediateFuture(provider);
    }
}
