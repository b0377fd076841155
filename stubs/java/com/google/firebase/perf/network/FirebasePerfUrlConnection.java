// Stand-in for Firebase Performance's URL connection wrapper, which no registry here serves as a
// jar: it measures nothing and returns the connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        // The real method returns its own wrapper object for HTTP connections, not the same
        // instance.
        return connection;
    }
}
