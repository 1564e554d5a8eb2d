// Stand-in for the libffmpeg Android library: callbacks of FFmpeg.loadBinary.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    // c() is success, d() is finish.
    public void c() {
    }

    public void d() {
    }
}
