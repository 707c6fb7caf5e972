/*
 * Tests TrajectoryUploadWorker against a mock upload server. The worker reads upload_queue.log,
 * where each line holds pipe-separated level, app, user, tier, version, date and file path. It
 * posts each file's contents to the trajectory_upload_url meta-data, sends the fields as X-
 * headers and deletes the uploaded file. Uploaded lines leave the queue, while failed uploads stay
 * queued and make the work retry. Malformed lines and lines whose file is missing are dropped.
 * Without a URL the worker retries and changes nothing.
 */
package com.norvomex.core.trajectory;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TrajectoryUploadWorkerTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final MockWebServer server = new MockWebServer();
    /**
     * Tests write this queue file directly before each run.
     */
    private final File queue = new File(ctx.getFilesDir(), "upload_queue.log");

    @Before
    public void setUp() throws Exception {
        TestSupport.synchronousWorkManager();
        // The game's upload server: it fails the uploads of level L2.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every level other than L2 gets 200.
                return new MockResponse().setResponseCode("L2".equals(request.getHeader("X-Level-ID")) ? 500 : 200);
            }
        });
        server.start();
        // tearDown sets this back to null, which is also the missing-URL case one test forces.
        TestSupport.setMetaData("trajectory_upload_url", server.url("/upload").toString());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.setMetaData("trajectory_upload_url", null);
        WorkManagerImpl.setDelegate(null);
        server.shutdown();
    }

    private File trajectory(String name, String content) throws Exception {
        File file = new File(ctx.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void queue(String... lines) throws Exception {
        // Lines are joined with newlines and end with one, the same format the worker leaves for
        // entries it keeps.
        Files.write(queue.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private WorkInfo run() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(TrajectoryUploadWorker.class);
        WorkManager wm = WorkManager.getInstance(ctx);
        // Waits until the request is enqueued, then drains the main looper before reading the
        // work's state.
        wm.enqueue(request).getResult().get();
        ShadowLooper.idleMainLooper();
        return wm.getWorkInfoById(request.getId()).get();
    }

    private static String queueLine(String level, String tier, File file) {
        // Builds a seven-field line: level, app id, user id, tier, version, date and absolute
        // path. An empty tier still keeps its field.
        return level + "|app7|user9|" + tier + "|1.2.0|2026-12-01|" + file.getAbsolutePath();
    }

    @Test
    public void queuedFilesArePostedWithTheirHeadersAndDeleted() throws Exception {
        File first = trajectory("t1.txt", "path one");
        File second = trajectory("t2.txt", "path two");
        queue(queueLine("L1", "gold", first), queueLine("L3", "", second));

        // Both uploads succeed, so the work reports SUCCEEDED and the requests arrive in queue
        // order.
        assertEquals(WorkInfo.State.SUCCEEDED, run().getState());
        RecordedRequest one = server.takeRequest();
        assertEquals("path one", one.getBody().readUtf8());
        assertEquals("app7", one.getHeader("X-App-ID"));
        assertEquals("L1", one.getHeader("X-Level-ID"));
        assertEquals("user9", one.getHeader("X-User-ID"));
        assertEquals("gold", one.getHeader("X-User-Tier"));
        assertEquals("1.2.0", one.getHeader("X-App-Version"));
        assertEquals("2026-12-01", one.getHeader("X-Date"));
        RecordedRequest two = server.takeRequest();
        assertEquals("path two", two.getBody().readUtf8());
        // An empty tier sends no X-User-Tier header at all.
        assertNull(two.getHeader("X-User-Tier"));
        assertFalse(first.exists());
        assertFalse(second.exists());
        // Both source files are deleted, and the queue ends with length 0.
        assertEquals(0, queue.length());
    }

    @Test
    public void failedUploadsStayQueuedAndBadLinesAreDropped() throws Exception {
        File failing = trajectory("t2.txt", "path two");
        File gone = new File(ctx.getFilesDir(), "gone.txt");
        queue(queueLine("L2", "", failing), "too|few|fields", queueLine("L4", "", gone));

        WorkInfo info = run();
        // A retry leaves the work ENQUEUED with one run attempt counted.
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
        // Only the L2 line sends a request. The three-field line and the line whose file is
        // missing send nothing.
        assertEquals(1, server.getRequestCount());
        assertTrue(failing.exists());
        // The queue is rewritten with just the failed L2 line; the other two lines are gone.
        assertEquals(queueLine("L2", "", failing) + "\n",
                new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutAnUploadUrlTheWorkerRetriesAndTouchesNothing() throws Exception {
        // Removing the URL that setUp set makes the worker retry without sending anything or
        // touching the queue and file.
        TestSupport.setMetaData("trajectory_upload_url", null);
        File file = trajectory("t1.txt", "path one");
        queue(queueLine("L1", "", file));

        WorkInfo info = run();
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
        assertEquals(0, server.getRequestCount());
        assertTrue(file.exists());
        assertEquals(queueLine("L1", "", file) + "\n", new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8));
    }
}
