/*
 * Checks that the app registers the local-video core only when it runs in the main process.
 * Robolectric has already created the app in the main process, so a LocalVideoCoreImpl is
 * registered. The test then makes the process list report this pid under the ":remote" name,
 * creates a second PlayerXApp on the same base context and runs its onCreate. The registered core
 * must still be the same instance.
 */
package com.dorritro.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Process;

import com.dorritro.core.CoreManager;
import com.dorritro.core.localVideo.ILocalVideoCore;
import com.dorritro.core.localVideo.LocalVideoCoreImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayerXAppTest {

    @Test
    public void coreIsCreatedInTheMainProcessOnly() {
        ILocalVideoCore core = CoreManager.getCore(ILocalVideoCore.class);
        assertTrue(core instanceof LocalVideoCoreImpl);

        Application app = RuntimeEnvironment.getApplication();
        // The single entry binds Process.myPid() to the package name plus ":remote", so the app's
        // own process lookup sees a non-main process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null)));
        PlayerXApp remote = new PlayerXApp();
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection to give
        // the new app a base context before onCreate, as the framework would.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, remote, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        remote.onCreate();
        // Same instance, not just same type: a new core here would mean onCreate replaced it.
        assertSame(core, CoreManager.getCore(ILocalVideoCore.class));
    }
}
