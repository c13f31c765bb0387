package net.zalrivik.bettertiles.client.input;

/**
 * Bridge interface to trigger mouse callbacks on vanilla MouseHandler.
 */
public interface IMouseHandlerBridge {
    /**
     * Action follows GLFW codes, 1 for press and 0 for release.
     */
    void bettertiles$callOnPress(long window, int button, int action, int mods);
    void bettertiles$callOnScroll(long window, double xoffset, double yoffset);
}
