// Stand-in for the Android host's start-up under Robolectric: Android starts the manifest's
// MlKitInitProvider before the app runs, Robolectric starts no providers, so this does that part.
package com.cylelin.scanner.host

import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Method

class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun getTestLifecycleClass() = HostLifecycle::class.java
}

class HostLifecycle : DefaultTestLifecycle() {
    override fun beforeTest(method: Method) {
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
    }
}
