/*
 * Robolectric tests exercise FirestoreImpl's document operations: set, merge, update, read, query,
 * delete, live listening and byte storage. Every operation reports through a CloudCallback, which
 * the recorder turns into "ok:payload" or "fail:message" in results. ready() initializes the store
 * and waits until a probe read no longer fails for lack of an instance, and last(count) waits
 * until count results have come in since the last clear.
 */
package com.norvomex.firebase;

import static org.junit.Assert.*;

import androidx.test.core.app.ApplicationProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudCallback;
import core.AppContext;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FirestoreImplTest {
    private final FirestoreImpl db = new FirestoreImpl();
    private final List<String> results = new ArrayList<>();
    private final CloudCallback recorder = new CloudCallback() {
        @Override
        public void onSuccess(String collection, String id, String payload) {
            results.add("ok:" + payload);
        }

        @Override
        public void onFailure(String collection, String id, String message) {
            results.add("fail:" + message);
        }
    };

    @Before
    public void initialize() {
        AppContext.init(ApplicationProvider.getApplicationContext());
    }

    private void ready() {
        db.initialize(new JSONObject(), true);
        TestSupport.await(() -> {
            // initialize completes asynchronously, so each poll clears the results and sends a
            // probe read until the "invalid firestore instance" failure stops.
            results.clear();
            db.readData("probe", "probe", recorder);
            return !results.contains("fail:invalid firestore instance");
        });
        // Waits for the last probe's own answer and clears it, so a test's first result is at
        // index 0.
        TestSupport.await(() -> !results.isEmpty());
        results.clear();
    }

    /** Waits for the callbacks that the call brings and returns the last. */
    private String last(int count) {
        // count is the running total of callbacks since the last clear, not the number this one
        // call brings.
        TestSupport.await(() -> results.size() >= count);
        return results.get(results.size() - 1);
    }

    @Test
    public void setThenReadAndQuery() throws Exception {
        ready();
        db.setData("players", "p1", "{\"name\":\"ann\",\"level\":3}", recorder);
        // A successful set reports an empty payload.
        assertEquals("ok:", last(1));
        db.readData("players", "p1", recorder);
        // substring(3) removes the "ok:" prefix and leaves the document JSON.
        JSONObject read = new JSONObject(last(2).substring(3));
        assertEquals("ann", read.getString("name"));
        assertEquals(3, read.getInt("level"));
        db.readData("players", "nobody", recorder);
        // Reading a missing document succeeds with "{}", while a query with no match succeeds with
        // "[]".
        assertEquals("ok:{}", last(3));
        db.queryData("players", "p1", recorder);
        assertEquals("ann", new JSONArray(last(4).substring(3)).getJSONObject(0).getString("name"));
        db.queryData("players", "nobody", recorder);
        assertEquals("ok:[]", last(5));
    }

    @Test
    public void mergeUpdateAndInvalidData() throws Exception {
        ready();
        db.setData("saves", "s1", "{\"gold\":1,\"gems\":2}", recorder);
        db.mergeData("saves", "s1", "{\"gold\":5}", recorder);
        db.updateData("saves", "s1", "{\"gems\":7}", recorder);
        // Update reports "ok:null", unlike set's "ok:"; the read afterwards shows that merge and
        // update each changed only their own field.
        assertEquals("ok:null", last(3));
        db.readData("saves", "s1", recorder);
        JSONObject read = new JSONObject(last(4).substring(3));
        assertEquals(5, read.getInt("gold"));
        assertEquals(7, read.getInt("gems"));

        db.updateData("saves", "missing", "{\"gems\":1}", recorder);
        // Updating a document that does not exist fails with Firestore's own message, and data
        // that is not JSON fails before anything is written.
        assertTrue(last(5).startsWith("fail:No document to update"));
        db.setData("saves", "s2", "not json", recorder);
        assertEquals("fail:invalid data format", last(6));
    }

    @Test
    public void updateWithAFieldPathSetsTheNestedField() throws Exception {
        ready();
        db.setData("crews", "c1", "{\"owner\":{\"name\":\"ann\",\"role\":\"deck\"}}", recorder);
        // A dotted key is treated as a field path: it changes the nested field, keeps the sibling
        // and adds no literal "owner.role" key.
        db.updateData("crews", "c1", "{\"owner.role\":\"captain\"}", recorder);
        db.readData("crews", "c1", recorder);
        JSONObject read = new JSONObject(last(3).substring(3));
        assertEquals("captain", read.getJSONObject("owner").getString("role"));
        assertEquals("ann", read.getJSONObject("owner").getString("name"));
        assertFalse(read.has("owner.role"));
    }

    @Test
    public void deleteAndListen() throws Exception {
        ready();
        db.setData("rooms", "r1", "{\"open\":true}", recorder);
        // The listener first delivers the current snapshot, then every change, and deleting the
        // document makes it report "fail:invalid snapshot".
        db.listenData("rooms", "r1", recorder);
        assertEquals("ok:{\"open\":true}", last(2));
        db.mergeData("rooms", "r1", "{\"open\":false}", recorder);
        TestSupport.await(() -> results.contains("ok:{\"open\":false}"));

        db.deleteData("rooms", "r1", recorder);
        TestSupport.await(() -> results.contains("fail:invalid snapshot"));
        db.readData("rooms", "r1", recorder);
        // Passing size() + 1 waits for exactly one more callback than has arrived so far.
        assertEquals("ok:{}", last(results.size() + 1));

        results.clear();
        db.listenData("rooms", "never", recorder);
        // Listening to a document that never existed fails the same way as one that was deleted.
        assertEquals("fail:invalid snapshot", last(1));
    }

    @Test
    public void byteDataIsHandedOutOnce() {
        ready();
        byte[] bytes = "saved-state".getBytes(StandardCharsets.UTF_8);
        db.setByteData("blobs", "b1", bytes, recorder);
        assertEquals("ok:", last(1));
        db.readByteData("blobs", "b1", recorder);
        // readByteData reports "{}" and keeps the bytes for popByteData, which hands them out once
        // and then returns an empty array.
        assertEquals("ok:{}", last(2));
        assertArrayEquals(bytes, db.popByteData("blobs", "b1"));
        assertEquals(0, db.popByteData("blobs", "b1").length);
        // A query loads the bytes again, so they can be popped a second time.
        db.queryByteData("blobs", "b1", recorder);
        last(3);
        assertArrayEquals(bytes, db.popByteData("blobs", "b1"));
    }

    @Test
    public void invalidIdsAndCallsBeforeReadyFail() {
        // Without ready(), the empty id fails with "invalid document id" and the other nine calls
        // fail because there is no instance; all ten results come back synchronously.
        db.setData("c", "", "{}", recorder);
        db.readData("c", "d", recorder);
        db.queryData("c", "d", recorder);
        db.updateData("c", "d", "{}", recorder);
        db.mergeData("c", "d", "{}", recorder);
        db.deleteData("c", "d", recorder);
        db.listenData("c", "d", recorder);
        db.setByteData("c", "d", new byte[1], recorder);
        db.readByteData("c", "d", recorder);
        db.queryByteData("c", "d", recorder);
        assertEquals("fail:invalid document id", results.get(0));
        for (String result : results.subList(1, results.size())) {
            assertEquals("fail:invalid firestore instance", result);
        }
        assertEquals(10, results.size());
        assertEquals(0, db.popByteData("c", "d").length);
    }
}
