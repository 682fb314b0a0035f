package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Cocos engine's C++ side: a Robolectric shadow that takes the place of
 * Cocos's native methods (the game receives them through JNI). Each call is recorded with
 * its arguments, in order, as "name(arg, ...)", and printed.
 */
@Implements(className = "com.android.client.Cocos")
public class ShadowCocos {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = call.append(')').toString();
        System.out.println("engine <- " + text);
        CALLS.add(text);
    }

    @Implementation
    protected static void rr(boolean hasVideo, int reward) {
        record("rr", hasVideo, reward);
    }

    @Implementation
    protected static void pr(int billId, int status) {
        record("pr", billId, status);
    }

    @Implementation
    protected static void pv() {
        record("pv");
    }

    @Implementation
    protected static void sns(int status, boolean success, int reward) {
        record("sns", status, success, reward);
    }

    @Implementation
    protected static void sr(int key, boolean success, String info) {
        record("sr", key, success, info);
    }

    @Implementation
    protected static void url(int key, boolean success, String path) {
        record("url", key, success, path);
    }

    @Implementation
    protected static void lb(boolean submitOrShow, boolean success, String name, String value) {
        record("lb", submitOrShow, success, name, value);
    }
}
