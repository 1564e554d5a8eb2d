// Stand-in for the libffmpeg Android library: callbacks of FFmpeg.execute, all no-ops.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    // Start.
    public void a() {
    }

    // One line of output.
    public void b(String message) {
    }

    // Exit code 0, with the whole output.
    public void a(String message) {
    }

    // Failure, with the whole output.
    public void c(String message) {
    }

    // Finish, after a(String) or c(String).
    public void b() {
    }
}
