// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served on Maven Central): values come from remote_config.properties beside this class.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Remote parameters as strings. fetch() loads the data file into the fetched set, activate() makes
 * the fetched set the active one, and getString() reads the active set ("" for a missing key).
 */
public class FirebaseRemoteConfig {

    private static final String DATA_FILE = "remote_config.properties";
    private static FirebaseRemoteConfig instance;

    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    /** Loads the data file; the task fails when the file is missing or unreadable. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Properties values = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                return Tasks.forException(new IOException(DATA_FILE + " not found"));
            }
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; the result tells whether anything was activated. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }
}
