// Stand-in for ComputerCraft's IComputerAccess: one computer as a peripheral attached to it sees it.
package dan200.computercraft.api.peripheral;

public interface IComputerAccess {
    /**
     * The computer's id.
     */
    int getID();

    /**
     * The name the peripheral is attached under on this computer.
     */
    String getAttachmentName();

    /**
     * Queues an event on the computer, from any thread; os.pullEvent returns it with its arguments.
     */
    void queueEvent(String event, Object... arguments);
}
