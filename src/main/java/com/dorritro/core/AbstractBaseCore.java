/*
 * Delivers a core's results to listening objects by reflection. notifyClients moves the call onto
 * the main thread. invokeClients finds the interface method by name and argument count, then calls
 * it on each registered client that implements that interface.
 */
package com.dorritro.core;

import android.os.Handler;
import android.os.Looper;

import com.dorritro.framework.util.log.MLog;

import java.lang.reflect.Method;

/**
 * Base of the cores: hands results to the clients registered with CoreManager.
 */
public abstract class AbstractBaseCore implements IBaseCore {

    /**
     * Calls methodName on every registered client implementing clientInterface, on the main
     * thread (posted there when called from another thread).
     */
    protected void notifyClients(final Class clientInterface, final String methodName, final Object... args) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeClients(clientInterface, methodName, args);
            return;
        }
        // A new main-thread Handler is made per call, and the clients run after the current
        // main-thread work, in the order the calls were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                invokeClients(clientInterface, methodName, args);
            }
        });
    }

    private void invokeClients(Class clientInterface, String methodName, Object[] args) {
        Method method = null;
        for (Method m : clientInterface.getMethods()) {
            // The method is matched only by name and argument count, not by types. getMethods has
            // no set order, so between two overloads with equal counts either may be taken.
            if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length) {
                method = m;
                break;
            }
        }
        if (method == null) {
            MLog.error(this, "no client method %s.%s", clientInterface.getSimpleName(), methodName);
            return;
        }
        // The copy-on-write list iterates a snapshot, so clients added or removed during
        // notification don't change this pass.
        for (Object client : CoreManager.getClients()) {
            if (clientInterface.isInstance(client)) {
                try {
                    method.invoke(client, args);
                } catch (Exception e) {
                    // A client that throws is logged, and the remaining clients are still called.
                    MLog.error(this, "notify %s.%s failed: %s", client, methodName, e);
                }
            }
        }
    }
}
