// Stand-in for Minecraft's Connection: one end of the link between a client and the server. Frames are bytes
// (a VarInt kind, then its body); a frame sent on one end is handled by the other end's listener on the game
// thread.
package net.minecraft.network;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class Connection {
    public static final int PAYLOAD = 0;
    public static final int SYSTEM_CHAT = 1;
    public static final int CHAT_COMMAND = 2;

    private final Executor receiverThread;
    private Connection peer;
    private Consumer<FriendlyByteBuf> listener = frame -> { };
    private volatile boolean open = true;

    public Connection(Executor receiverThread) {
        this.receiverThread = receiverThread;
    }

    /** Two ends in one process, as single-player joins its client to the integrated server. */
    public static Connection[] memoryPair(Executor gameThread) {
        Connection client = new Connection(gameThread);
        Connection server = new Connection(gameThread);
        client.peer = server;
        server.peer = client;
        return new Connection[] {client, server};
    }

    public void setListener(Consumer<FriendlyByteBuf> listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return open;
    }

    public void disconnect() {
        open = false;
    }

    public static FriendlyByteBuf frame(int kind) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(kind);
        return buf;
    }

    /** Sends a frame built with {@link #frame(int)}. */
    public void send(FriendlyByteBuf frame) {
        if (!open) return;
        byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        deliverToPeer(bytes);
    }

    protected void deliverToPeer(byte[] bytes) {
        Connection target = peer;
        target.receiverThread.execute(() -> target.receive(bytes));
    }

    /** Called with a whole frame that arrived from the other end. */
    public void receive(byte[] bytes) {
        if (!open) return;
        ByteBuf data = Unpooled.wrappedBuffer(bytes);
        listener.accept(new FriendlyByteBuf(data));
    }
}
