/*
 * Wraps Firebase Firestore behind the CloudDatabase interface: each operation addresses one
 * document as collection (first argument) plus document id (second argument) and answers through a
 * CloudCallback with both arguments echoed back. JSON text from callers goes through parseMap
 * before writing, and document fields go back out as JSON text. Byte payloads are stored as a Blob
 * under the field "data". Reads of that field park the bytes in byteCache, and the caller then
 * collects them with popByteData using the same two ids. No operation works until initialize has
 * finished creating the Firestore instance in the background; until then each one fails with
 * "invalid firestore instance".
 */
package com.norvomex.firebase;

import cloud.CloudCallback;
import cloud.CloudDatabase;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.Blob;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirestoreImpl implements CloudDatabase, core.CloudService {
    public static final String TAG = "Firestore";
    /**
     * Written once by the background thread started in initialize and read by callers on other
     * threads; volatile makes the write visible to them. While it is null, every data method
     * reports failure instead of queuing the request.
     */
    private volatile FirebaseFirestore firestore = null;
    // Bytes loaded by readByteData/queryByteData, handed out once by popByteData
    private Map<String, byte[]> byteCache = new HashMap<>();

    @Override
    public void initialize(JSONObject jsonObject, boolean isMainProcess) {
        // The holder is initialised on the calling thread, but the Firestore instance is not
        // created here; readiness is polled in the background so the caller never blocks.
        FirebaseAppHolder.init();
        // Wait in the background until the Firebase core is ready, then create the Firestore instance
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Counts failed readiness checks. With the limit and sleeps below, isReady is checked
            // 51 times: retries 1 to 9 each sleep 100 ms (900 ms), and retries 10 to 50 each sleep
            // 250 ms (10250 ms). The loop gives up after about 11.15 s of waiting.
            int retryCount = 0;
            try {
                while (true) {
                    if (FirebaseAppHolder.isReady()) {
                        // SDK logging is switched on only for the main process, before
                        // getInstance, so it applies from the instance's first use.
                        FirebaseFirestore.setLoggingEnabled(isMainProcess);
                        // Once this assignment happens the data methods stop failing on the null
                        // check.
                        FirestoreImpl.this.firestore = FirebaseFirestore.getInstance();
                        core.AppLogger.info(TAG, "Firestore 异步实例成功就绪（重试消耗次数: " + retryCount + "）");
                        break;
                    }
                    retryCount += 1;
                    // Checked after incrementing and before sleeping, so the 51st failed check
                    // ends the loop at once. The field then stays null for the life of this
                    // object.
                    if (retryCount > 50) {
                        core.AppLogger.error(TAG, "Firestore 异步初始化超时，Firebase 核心未能按时就绪。");
                        break;
                    }
                    // Short sleeps for the first nine retries catch a core that becomes ready
                    // quickly; longer ones after that keep polling cheap.
                    if (retryCount < 10) {
                        Thread.sleep(100L);
                    } else {
                        Thread.sleep(250L);
                    }

                }
            } catch (Throwable throwable) {
                // Catches an interrupted sleep as well as any error from getInstance; either way
                // the loop stops and the field stays null.
                core.AppLogger.error(TAG, "Firestore 异步初始化发生异常: " + throwable.getMessage());
            }

        });
    }


    @Override
    public void readData(String dataId, String key, CloudCallback listener) {
        // The document id is checked before the instance, so a bad id is reported as such even
        // during startup. The collection argument is not validated here.
        if (key == null || key.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            listener.onFailure(dataId, key, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, dataId + ";" + key + " invalid firestore instance");
            listener.onFailure(dataId, key, "invalid firestore instance");
        } else {
            try {
                // One-shot get. The Task listeners are added without an executor, so per the Tasks
                // API they run on the main thread.
                this.firestore.collection(dataId).document(key).get().addOnSuccessListener((documentSnapshot) -> {
                    // A missing document is not an error for this method. It and a document with
                    // null data both report success with "{}", so callers cannot tell them apart
                    // from an empty document.
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        Map<String, Object> map = documentSnapshot.getData();
                        if (map != null) {
                            // The field map is serialised through org.json so the callback
                            // receives the whole document as one JSON object string.
                            JSONObject jsonObject = new JSONObject(map);
                            listener.onSuccess(dataId, key, jsonObject.toString());
                        } else {
                            core.AppLogger.error(TAG, dataId + ";" + key + " data is null");
                            listener.onSuccess(dataId, key, "{}");
                        }
                    } else {
                        core.AppLogger.error(TAG, dataId + ";" + key + " data does not exists");
                        listener.onSuccess(dataId, key, "{}");
                    }

                }).addOnFailureListener((e) -> {
                    core.AppLogger.error(TAG, dataId + ";" + key + " read data failed:" + e.getMessage());
                    // Network or permission failures arrive here asynchronously, separate from the
                    // synchronous catch below.
                    listener.onFailure(dataId, key, e.getMessage());
                });
            } catch (Exception ex) {
                // Catches exceptions thrown while building the reference or starting the get, for
                // example from an unusable collection path.
                core.AppLogger.error(TAG, dataId + ";" + key + " read data failed:" + ex.getMessage());
                listener.onFailure(dataId, key, ex.getMessage());
            }

        }
    }

    @Override
    public void queryData(String key, String value, CloudCallback callback) {
        // Despite the name, this fetches a single document by id rather than running a query.
        if (value == null || value.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(key, value, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, key + ";" + value + " invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else {
            try {
                this.firestore.collection(key).document(value).get().addOnSuccessListener((documentSnapshot) -> {
                            // The result is always a JSON array: one object when the document
                            // exists with data, otherwise "[]". This lets callers treat it like a
                            // query result.
                            JSONArray jsonArray = new JSONArray();
                            if (documentSnapshot != null && documentSnapshot.exists()) {
                                Map<String, Object> map = documentSnapshot.getData();
                                if (map != null) {
                                    JSONObject jsonObject = new JSONObject(map);
                                    jsonArray.put(jsonObject);
                                }
                            }
                            callback.onSuccess(key, value, jsonArray.toString());

                        })
                        .addOnFailureListener((e) -> {
                            core.AppLogger.error(TAG, key + ";" + value + " query data failed:" + e.getMessage());
                            callback.onFailure(key, value, e.getMessage());
                        });
            } catch (Exception ex) {
                core.AppLogger.error(TAG, key + ";" + value + " query data failed:" + ex.getMessage());
                callback.onFailure(key, value, ex.getMessage());
            }

        }
    }

    @Override
    public void setData(String key, String value, String data, CloudCallback callback) {
        if (value == null || value.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(key, value, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, key + ";" + value + " invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else {
            try {
                // parseMap returns null for null input or unparsable text. That case becomes
                // "invalid data format" without touching Firestore.
                Map map = this.parseMap(data);
                if (map == null) {
                    core.AppLogger.error(TAG, key + ";" + value + " set data failed");
                    core.AppLogger.error(TAG, "data:" + data);
                    callback.onFailure(key, value, "invalid data format");
                } else {
                    // A plain set replaces the whole document, dropping any fields absent from the
                    // map, and creates the document if it does not exist.
                    this.firestore.collection(key).document(value).set(map)
                            .addOnSuccessListener((e) -> {
                                // Success here passes an empty string as the payload, whereas
                                // update, merge and delete pass null.
                                callback.onSuccess(key, value, "");
                            }).addOnFailureListener((e) -> {
                                core.AppLogger.error(TAG, key + ";" + value + " set data failed:" + e.getMessage());
                                core.AppLogger.error(TAG, "data:" + data);
                                callback.onFailure(key, value, e.getMessage());
                            });
                }
            } catch (Exception ex) {
                core.AppLogger.error(TAG, key + ";" + value + " set data failed:" + ex.getMessage());
                core.AppLogger.error(TAG, "data:" + data);

                callback.onFailure(key, value, ex.getMessage());
            }

        }
    }

    @Override
    public void updateData(String key, String value, String data, CloudCallback callback) {
        if (value == null || value.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(key, value, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, key + ";" + value + " invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else {
            try {
                Map map = this.parseMap(data);
                if (map == null) {
                    core.AppLogger.error(TAG, key + ";" + value + " update data failed");
                    core.AppLogger.error(TAG, "data:" + data);
                    callback.onFailure(key, value, "invalid data format");
                } else {
                    // Firestore update only changes the listed fields and fails if the document
                    // does not exist. That failure comes back through the failure listener, unlike
                    // mergeData, which would create the document.
                    this.firestore.collection(key).document(value).update(map)
                            .addOnSuccessListener((e) -> {
                                callback.onSuccess(key, value, null);
                            }).addOnFailureListener((e) -> {
                                core.AppLogger.error(TAG, key + ";" + value + " update data failed:" + e.getMessage());
                                core.AppLogger.error(TAG, "data:" + data);
                                callback.onFailure(key, value, e.getMessage());
                            });
                }
            } catch (Exception ex) {
                core.AppLogger.error(TAG, key + ";" + value + " update data failed:" + ex.getMessage());
                core.AppLogger.error(TAG, "data:" + data);

                callback.onFailure(key, value, ex.getMessage());
            }

        }
    }

    @Override
    public void mergeData(String key, String value, String data, CloudCallback callback) {
        if (value == null || value.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(key, value, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, key + ";" + value + " invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else {
            try {
                Map map = this.parseMap(data);
                if (map == null) {
                    core.AppLogger.error(TAG, key + ";" + value + " merge data failed");
                    core.AppLogger.error(TAG, "data:" + data);
                    callback.onFailure(key, value, "invalid data format");
                } else {
                    // A set with merge writes only the given fields and keeps the rest, creating
                    // the document when missing. Nested maps are merged field by field, not
                    // replaced.
                    this.firestore.collection(key).document(value).set(map, SetOptions.merge())
                            .addOnSuccessListener((e) -> {
                                callback.onSuccess(key, value, null);
                            }).addOnFailureListener((e) -> {
                                core.AppLogger.error(TAG, key + ";" + value + " merge data failed:" + e.getMessage());
                                core.AppLogger.error(TAG, "data:" + data);
                                callback.onFailure(key, value, e.getMessage());
                            });
                }
            } catch (Exception ex) {
                core.AppLogger.error(TAG, key + ";" + value + " merge data failed:" + ex.getMessage());
                core.AppLogger.error(TAG, "data:" + data);

                callback.onFailure(key, value, ex.getMessage());
            }

        }
    }

    @Override
    public void deleteData(String docPath, String key, CloudCallback callback) {
        if (key == null || key.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(docPath, key, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, docPath + ";" + key + " invalid firestore instance");
            callback.onFailure(docPath, key, "invalid firestore instance");
        } else {
            try {
                // Firestore reports success for deleting a document that does not exist, so this
                // callback cannot confirm that anything was removed.
                this.firestore.collection(docPath).document(key).delete()
                        .addOnSuccessListener((e) -> {
                            // The success payload is null; callers must not assume a string.
                            callback.onSuccess(docPath, key, null);
                        }).addOnFailureListener((e) -> {
                            core.AppLogger.error(TAG, docPath + ";" + key + " delete data failed:" + e.getMessage());
                            callback.onFailure(docPath, key, e.getMessage());
                        });
            } catch (Exception ex) {
                core.AppLogger.error(TAG, docPath + ";" + key + " delete data failed:" + ex.getMessage());
                callback.onFailure(docPath, key, ex.getMessage());
            }

        }
    }

    @Override
    public void listenData(String key, String value, CloudCallback callback) {
        if (value == null || value.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(key, value, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, key + ";" + value + " invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else {
            try {
                // Registers a live listener, so the callback may fire many times: once with the
                // current state and again on each change, until the listener is removed elsewhere.
                this.firestore.collection(key).document(value).addSnapshotListener((snapshot, error) -> {
                    // Listener errors, such as a permission denial, are logged with their
                    // Firestore error code.
                    if (error != null) {
                        core.AppLogger.error(TAG, key + ";" + value + " snapshot err:" + error.getCode() + ";" + error.getMessage());
                        callback.onFailure(key, value, error.getMessage());
                    } else if (snapshot != null && snapshot.exists()) {
                        Map<String, Object> map = snapshot.getData();
                        if (map != null) {
                            JSONObject jsonObject = new JSONObject(map);
                            callback.onSuccess(key, value, jsonObject.toString());
                        } else {
                            core.AppLogger.error(TAG, key + ";" + value + " snapshot data invalid");
                            callback.onFailure(key, value, "invalid data");
                        }
                    } else {
                        core.AppLogger.error(TAG, key + ";" + value + " snapshot invalid");
                        callback.onFailure(key, value, "invalid snapshot");
                    }

                });
            } catch (Exception ex) {
                core.AppLogger.error(TAG, key + ";" + value + " snapshot data failed:" + ex.getMessage());

                callback.onFailure(key, value, ex.getMessage());
            }

        }
    }

    @Override
    public void queryByteData(String dataId, String key, CloudCallback callback) {
        if (key == null || key.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(dataId, key, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, "invalid firestore instance");
            callback.onFailure(dataId, key, "invalid firestore instance");
        } else {
            try {
                this.firestore.collection(dataId).document(key).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            public void onSuccess(DocumentSnapshot snapshot) {
                                // Before inspecting the snapshot, the UTF-8 bytes of "{}" are
                                // cached as a placeholder. After any successful get, popByteData
                                // then returns at least those two bytes, rather than an empty
                                // array, when the document or blob is missing.
                                byte[] dataBytes = "{}".getBytes(StandardCharsets.UTF_8);
                                // The cache key joins both ids with an underscore; collection
                                // "users" and id "42" give "users_42". popByteData must build the
                                // same string.
                                String cacheKey = dataId + "_" + key;
                                byteCache.put(cacheKey, dataBytes);
                                if (snapshot != null && snapshot.exists()) {
                                    // Reads the field that setByteData writes. A document whose
                                    // "data" field is missing or null leaves the placeholder in
                                    // place.
                                    Blob blob = snapshot.getBlob("data");
                                    if (blob != null) {
                                        byte[] bytes = blob.toBytes();
                                        byteCache.put(cacheKey, bytes);
                                        // The callback never carries the bytes themselves: it
                                        // always receives "{}" and only signals that popByteData
                                        // can now be called.
                                        callback.onSuccess(dataId, key, "{}");
                                    } else {
                                        core.AppLogger.error(TAG, dataId + ";" + key + " byte data is null");
                                        callback.onSuccess(dataId, key, "{}");
                                    }
                                } else {
                                    core.AppLogger.error(TAG, dataId + ";" + key + " byte data does not exists");
                                    callback.onSuccess(dataId, key, "{}");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            public void onFailure(@NonNull Exception error) {
                                core.AppLogger.error(TAG, dataId + ";" + key + " query byte data failed:" + error.getMessage());
                                // On failure nothing is cached, so a later popByteData for these
                                // ids returns an empty array unless an older entry is still
                                // present.
                                callback.onFailure(dataId, key, error.getMessage());
                            }
                        });
            } catch (Exception ex) {
                core.AppLogger.error(TAG, dataId + ";" + key + " query byte data failed:" + ex.getMessage());
                callback.onFailure(dataId, key, ex.getMessage());
            }

        }
    }

    @Override
    public void setByteData(String key, String value, byte[] jsonObject, CloudCallback callback) {
        if (value == null || value.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(key, value, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, "invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else if (jsonObject == null) {
            core.AppLogger.warn(TAG, "invalid firestore instance");
            callback.onFailure(key, value, "invalid firestore instance");
        } else {
            try {
                // Wrapping in a Blob stores the bytes as a Firestore bytes value under the "data"
                // field, the field both byte readers look up.
                Blob blobData = Blob.fromBytes(jsonObject);
                Map<String, Object> map = new HashMap();
                map.put("data", blobData);
                // Plain set, so any other fields of the document are removed and only "data"
                // remains.
                this.firestore.collection(key).document(value).set(map)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            public void onSuccess(Void aVoid) {
                                callback.onSuccess(key, value, "");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            public void onFailure(@NonNull Exception error) {
                                core.AppLogger.error(TAG, key + ";" + value + " set byte data failed:" + error.getMessage());
                                callback.onFailure(key, value, error.getMessage());
                            }
                        });
            } catch (Exception ex) {
                core.AppLogger.error(TAG, key + ";" + value + " set byte data failed:" + ex.getMessage());
                callback.onFailure(key, value, ex.getMessage());
            }

        }
    }

    @Override
    public byte[] popByteData(String dataId, String key) {
        // Must match the key built in the read callbacks: dataId, an underscore, then key.
        String cacheKey = dataId + "_" + key;
        if (this.byteCache.containsKey(cacheKey)) {
            byte[] byteData = (byte[]) this.byteCache.get(cacheKey);
            // Removal makes each fetched value available once; a second pop for the same ids
            // returns an empty array until another read refills the entry.
            this.byteCache.remove(cacheKey);
            // Returns an empty array instead of null for an absent or null entry, so callers can
            // always check length.
            return byteData == null ? new byte[0] : byteData;
        } else {
            return new byte[0];
        }
    }

    @Override
    public void readByteData(String dataId, String key, CloudCallback callback) {
        if (key == null || key.isEmpty()) {
            core.AppLogger.error(TAG, "invalid document id");
            callback.onFailure(dataId, key, "invalid document id");
        } else if (this.firestore == null) {
            core.AppLogger.warn(TAG, "invalid firestore instance");
            callback.onFailure(dataId, key, "invalid firestore instance");
        } else {
            try {
                // Same flow as queryByteData: cache a "{}" placeholder, replace it with the blob
                // bytes when present, and report "{}" to the callback either way.
                this.firestore.collection(dataId).document(key).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            public void onSuccess(DocumentSnapshot snapshot) {
                                byte[] dataBytes = "{}".getBytes(StandardCharsets.UTF_8);
                                String cacheKey = dataId + "_" + key;
                                byteCache.put(cacheKey, dataBytes);
                                if (snapshot != null && snapshot.exists()) {
                                    Blob blob = snapshot.getBlob("data");
                                    if (blob != null) {
                                        byte[] bytes = blob.toBytes();
                                        byteCache.put(cacheKey, bytes);
                                        callback.onSuccess(dataId, key, "{}");
                                    } else {
                                        core.AppLogger.error(TAG, dataId + ";" + key + " byte data is null");
                                        callback.onSuccess(dataId, key, "{}");
                                    }
                                } else {
                                    core.AppLogger.error(TAG, dataId + ";" + key + " byte data does not exists");
                                    callback.onSuccess(dataId, key, "{}");
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            public void onFailure(@NonNull Exception error) {
                                core.AppLogger.error(TAG, dataId + ";" + key + " read byte data failed:" + error.getMessage());
                                // A failed get leaves the cache untouched for these ids.
                                callback.onFailure(dataId, key, error.getMessage());
                            }
                        });
            } catch (Exception ex) {
                core.AppLogger.error(TAG, dataId + ";" + key + " read byte data failed:" + ex.getMessage());
                callback.onFailure(dataId, key, ex.getMessage());
            }

        }
    }

    /**
     * Recursively turns nested JSONObject values into maps so the result holds only plain Java
     * maps at every object level. Arrays and other values, including JSONObject.NULL, are copied
     * as they are. A JSONException stops the walk and returns the keys gathered so far.
     */
    private Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();

        try {
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof JSONObject) {
                    map.put(key, this.toMap((JSONObject) value));
                } else {
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    private Map<String, Object> parseMap(String s) {
        try {
            // Clears UseBigDecimal from fastjson's default features, so decimal numbers are read
            // as Double rather than BigDecimal. Firestore stores Double values natively.
            int featureValues = JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask;
            // The anonymous TypeReference subclass captures the generic type Map<String, Object>
            // for the parser.
            Type type = (new TypeReference<Map<String, Object>>() {
            }).getType();
            Map<String, Object> object;
            if (s == null) {
                object = null;
            } else {
                DefaultJSONParser parser = new DefaultJSONParser(s, ParserConfig.getGlobalInstance(), featureValues);
                // Parses the top-level object into a map. Text that does not start with a JSON
                // object makes the parser throw, which is caught below and turned into null.
                object = parser.parseObject(type, null);
                // Resolves fastjson reference markers recorded during parsing so the map holds the
                // referenced values themselves.
                parser.handleResovleTask(object);
                parser.close();
            }

            return object;
        } catch (Exception e) {
            core.AppLogger.error(TAG, "format data err:" + e.getMessage());
            core.AppLogger.error(TAG, "err data :" + s);
            return null;
        }
    }

}
