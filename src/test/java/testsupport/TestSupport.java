package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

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

    /** Android creates the manifest's content providers at app start; Robolectric only on first use. */
    public static void startProviders() {
        Context ctx = ApplicationProvider.getApplicationContext();
        ctx.getContentResolver().acquireContentProviderClient(ctx.getPackageName() + ".FacebookInitProvider").close();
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
