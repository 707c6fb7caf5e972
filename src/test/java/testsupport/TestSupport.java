package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.AppInitializer;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What several tests need: settings in the manifest's meta-data, and waiting for async work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void setMetaData(String key, String value) {
        Context ctx = ApplicationProvider.getApplicationContext();
        Bundle meta = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData;
        if (value == null) {
            meta.remove(key);
        } else {
            meta.putString(key, value);
        }
    }

    /** A real WorkManager that runs its work on the calling thread, with an in-memory database. */
    public static void synchronousWorkManager() {
        Context ctx = ApplicationProvider.getApplicationContext();
        Executor direct = Runnable::run;
        Configuration cfg = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
                .setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, cfg, new WorkManagerTaskExecutor(direct), true));
    }

    /**
     * Android creates every content provider of the manifest when the app's process starts;
     * Robolectric only on first use. A new process also holds none of the startup and WorkManager
     * singletons that an earlier test left.
     */
    public static void startProviders() throws PackageManager.NameNotFoundException {
        Context ctx = ApplicationProvider.getApplicationContext();
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        for (ProviderInfo provider : ctx.getPackageManager()
                .getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ctx.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it), or fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
