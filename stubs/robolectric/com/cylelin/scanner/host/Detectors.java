// Part of the ML Kit stand-ins: proxies for the interfaces of which the app calls only a few
// members. A detector runs process(InputImage) on a worker thread, as ML Kit does, and close().
package com.cylelin.scanner.host;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Function;

final class Detectors {
    private static final Executor WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mlkit-stand-in");
        t.setDaemon(true);
        return t;
    });

    private Detectors() {}

    static <T> T detector(Class<T> type, Function<InputImage, ?> work) {
        return answering(type, (method, args) -> {
            if (method.equals("process") && args.length == 1 && args[0] instanceof InputImage) {
                return Tasks.call(WORKER, () -> work.apply((InputImage) args[0]));
            }
            if (method.equals("close")) return null;
            throw new UnsupportedOperationException(method);
        });
    }

    static <T> T answering(Class<T> type, Function<String, Object> answer) {
        return answering(type, (method, args) -> answer.apply(method));
    }

    private static <T> T answering(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> answer.apply(method.getName(), args == null ? new Object[0] : args)));
    }

    private interface Answer {
        Object apply(String method, Object[] args) throws Exception;
    }
}
