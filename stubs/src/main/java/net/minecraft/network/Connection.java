// Stand-in for Minecraft's Connection: one end of the link between a client and the server. Frames are bytes
// (a VarInt kind, then its body); a frame sent on one end is handled by the other end's listener on the game
// thread. Over a socket each frame goes as its VarInt length, then its bytes.
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class Connection {
    public static final int PAYLOAD = 0;
    public static final int SYSTEM_CHAT = 1;
    public static final int CHAT_COMMAND = 2;
    public static final int LOGIN = 3;
    public static final int PERMISSION_LEVEL = 4;

    private final Executor receiverThread;
    private Connection peer;
    private Consumer<FriendlyByteBuf> listener = frame -> { };
    private volatile boolean open = true;
    private Socket socket;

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

    /** One end over a socket; onClose runs on the receiver thread when the other end hangs up. */
    public static Connection overSocket(Socket socket, Executor receiverThread, Runnable onClose) throws IOException {
        Connection connection = new Connection(receiverThread);
        connection.socket = socket;
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    int length = 0;
                    for (int shift = 0, b = 128; (b & 128) != 0; shift += 7) {
                        b = in.readUnsignedByte();
                        length |= (b & 127) << shift;
                    }
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    receiverThread.execute(() -> connection.receive(bytes));
                }
            } catch (IOException e) {
                receiverThread.execute(() -> {
                    if (connection.open) {
                        connection.disconnect();
                        onClose.run();
                    }
                });
            }
        }, "Connection reader");
        reader.setDaemon(true);
        reader.start();
        return connection;
    }

    public void setListener(Consumer<FriendlyByteBuf> listener) {
        this.listener = listener;
    }

    public void disconnect() {
        open = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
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
        if (socket != null) {
            ByteBuf framed = VarInt.write(Unpooled.buffer(bytes.length + 5), bytes.length).writeBytes(bytes);
            try {
                synchronized (this) {
                    socket.getOutputStream().write(framed.array(), 0, framed.writerIndex());
                }
            } catch (IOException ignored) {
                // the reader sees the closed socket and hangs up
            }
            return;
        }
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
