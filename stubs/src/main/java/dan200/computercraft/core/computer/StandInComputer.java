// Stand-in for a ComputerCraft computer, on LuaJ: one thread of its own runs Lua chunks one after
// another, with print, peripheral, os.pullEvent/queueEvent/getComputerID, sleep and the registered
// Lua APIs as globals. Peripherals are attached under names; their @LuaFunction methods are called
// with Lua values turned into Java ones and back. Output, errors and queued events go to `out`.
package dan200.computercraft.core.computer;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.ILuaAPIFactory;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseMathLib;

public class StandInComputer {
    private final int id;
    private final Consumer<String> out;
    private final ExecutorService thread;
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final Map<String, Attachment> peripherals = new LinkedHashMap<>();
    private final ILuaContext context = new ILuaContext() {
    };
    private final IComputerSystem system = new IComputerSystem() {
    };
    private final LuaBridge bridge;
    private final Globals globals;
    private volatile boolean shutdown = false;

    /**
     * A peripheral attached under a name, and the access it was given.
     */
    private record Attachment(String name, IPeripheral peripheral, IComputerAccess access) {
    }

    /**
     * @param id         the computer's id, as os.getComputerID and IComputerAccess.getID give it
     * @param mainThread runs the calls of methods marked mainThread; the computer waits for them
     * @param out        receives printed lines, chunk results, errors and queued events
     */
    public StandInComputer(int id, Executor mainThread, Consumer<String> out) {
        this.id = id;
        this.out = out;
        this.bridge = new LuaBridge(mainThread, context);
        this.thread = Executors.newSingleThreadExecutor(runnable -> {
            Thread t = new Thread(runnable, "Computer-" + id);
            t.setDaemon(true);
            return t;
        });
        this.globals = createGlobals();
    }

    /**
     * Attaches the peripheral under the name, detaching any peripheral attached under it before.
     */
    public void attach(String name, IPeripheral peripheral) {
        Attachment attachment = new Attachment(name, peripheral, new Access(name));
        Attachment old;
        synchronized (peripherals) {
            old = peripherals.put(name, attachment);
        }
        if (old != null) old.peripheral().detach(old.access());
        peripheral.attach(attachment.access());
    }

    /**
     * Detaches the peripheral attached under the name, if any.
     */
    public void detach(String name) {
        Attachment old;
        synchronized (peripherals) {
            old = peripherals.remove(name);
        }
        if (old != null) old.peripheral().detach(old.access());
    }

    /**
     * Runs the Lua chunk on the computer's thread after the chunks given before it. Each value it
     * returns is printed on a line of its own; an error is printed as "lua error: message". The
     * future completes when the chunk has ended.
     */
    public CompletableFuture<Void> runAsync(String code) {
        try {
            return CompletableFuture.runAsync(() -> run(code), thread);
        } catch (RejectedExecutionException e) {
            out.accept("lua error: computer is shut down");
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Queues an event for os.pullEvent, from any thread, and prints "event: name arg1 arg2 …".
     */
    public void queueEvent(String name, Object... args) {
        Object[] event = new Object[1 + (args == null ? 0 : args.length)];
        event[0] = name;
        if (args != null) System.arraycopy(args, 0, event, 1, args.length);
        StringJoiner line = new StringJoiner(" ");
        line.add("event:").add(name);
        for (int i = 1; i < event.length; i++) {
            line.add(LuaBridge.format(bridge.toLua(event[i], null)));
        }
        out.accept(line.toString());
        events.add(event);
    }

    /**
     * Stops the computer's thread, ending a running chunk where it waits, and detaches every
     * peripheral.
     */
    public void shutdown() {
        if (shutdown) return;
        shutdown = true;
        thread.shutdownNow();
        List<Attachment> attached;
        synchronized (peripherals) {
            attached = new ArrayList<>(peripherals.values());
            peripherals.clear();
        }
        for (Attachment attachment : attached) {
            attachment.peripheral().detach(attachment.access());
        }
        try {
            thread.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run(String code) {
        try {
            LuaValue chunk = globals.load(code, "lua");
            Varargs results = chunk.invoke();
            for (int i = 1; i <= results.narg(); i++) {
                out.accept(LuaBridge.format(results.arg(i)));
            }
        } catch (LuaError e) {
            out.accept("lua error: " + LuaBridge.tostring(e.getMessageObject()));
        } catch (RuntimeException | Error e) {
            out.accept("lua error: " + e);
        }
    }

    private Globals createGlobals() {
        Globals g = new Globals();
        g.load(new JseBaseLib());
        g.load(new PackageLib());
        g.load(new Bit32Lib());
        g.load(new TableLib());
        g.load(new StringLib());
        g.load(new CoroutineLib());
        g.load(new JseMathLib());
        LoadState.install(g);
        LuaC.install(g);
        g.set("dofile", LuaValue.NIL);
        g.set("loadfile", LuaValue.NIL);

        g.set("print", function(args -> {
            StringJoiner line = new StringJoiner("\t");
            for (int i = 1; i <= args.narg(); i++) {
                line.add(LuaBridge.tostring(args.arg(i)));
            }
            out.accept(line.toString());
            return LuaValue.NONE;
        }));
        g.set("sleep", function(args -> {
            long millis = (long) (args.optdouble(1, 0) * 1000);
            try {
                if (millis > 0) Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw LuaBridge.luaError("Computer shut down");
            }
            return LuaValue.NONE;
        }));

        LuaTable os = new LuaTable();
        os.set("pullEvent", function(this::pullEvent));
        os.set("queueEvent", function(args -> {
            String name = args.checkjstring(1);
            queueEvent(name, bridge.toJava(args.subargs(2)));
            return LuaValue.NONE;
        }));
        os.set("getComputerID", function(args -> LuaValue.valueOf(id)));
        g.set("os", os);

        LuaTable peripheral = new LuaTable();
        peripheral.set("find", function(this::find));
        peripheral.set("wrap", function(args -> {
            Attachment attachment = attachment(args.checkjstring(1));
            return attachment == null ? LuaValue.NIL : bridge.wrap(attachment.peripheral(), attachment.access());
        }));
        peripheral.set("getNames", function(args -> {
            LuaTable names = new LuaTable();
            int index = 1;
            for (Attachment attachment : attachments()) {
                names.rawset(index++, LuaValue.valueOf(attachment.name()));
            }
            return names;
        }));
        peripheral.set("getType", function(this::getType));
        peripheral.set("call", function(args -> {
            String name = args.checkjstring(1);
            String method = args.checkjstring(2);
            Attachment attachment = attachment(name);
            if (attachment == null) throw LuaBridge.luaError("No peripheral attached as " + name);
            LuaMethods.LuaMethod luaMethod = LuaMethods.find(attachment.peripheral().getClass(), method);
            if (luaMethod == null) throw LuaBridge.luaError("No such method " + method);
            return bridge.call(attachment.peripheral(), luaMethod, args.subargs(3), attachment.access());
        }));
        g.set("peripheral", peripheral);

        for (ILuaAPIFactory factory : ComputerCraftAPI.getAPIFactories()) {
            ILuaAPI api = factory.create(system);
            if (api == null) continue;
            LuaTable table = bridge.wrap(api, null);
            for (String name : api.getNames()) {
                g.set(name, table);
            }
        }
        return g;
    }

    private Varargs pullEvent(Varargs args) {
        String filter = args.isnil(1) ? null : args.checkjstring(1);
        while (true) {
            Object[] event;
            try {
                event = events.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw LuaBridge.luaError("Computer shut down");
            }
            if (filter == null || filter.equals(event[0])) return bridge.toLuaValues(event, null);
        }
    }

    /**
     * find(type [, filter]): every peripheral whose type or additional type matches, wrapped, in
     * the order they were attached; filter(name, wrapped) may reject some.
     */
    private Varargs find(Varargs args) {
        String type = args.checkjstring(1);
        LuaValue filter = args.arg(2);
        List<LuaValue> found = new ArrayList<>();
        for (Attachment attachment : attachments()) {
            IPeripheral p = attachment.peripheral();
            if (!type.equals(p.getType()) && !p.getAdditionalTypes().contains(type)) continue;
            LuaValue wrapped = bridge.wrap(p, attachment.access());
            if (!filter.isnil() && !filter.call(LuaValue.valueOf(attachment.name()), wrapped).toboolean()) continue;
            found.add(wrapped);
        }
        return LuaValue.varargsOf(found.toArray(new LuaValue[0]));
    }

    /**
     * getType(name or wrapped peripheral): its type, then its additional types.
     */
    private Varargs getType(Varargs args) {
        IPeripheral p = null;
        if (args.arg1().istable()) {
            p = LuaBridge.unwrap(args.arg1()) instanceof IPeripheral wrapped ? wrapped : null;
        } else {
            Attachment attachment = attachment(args.checkjstring(1));
            if (attachment != null) p = attachment.peripheral();
        }
        if (p == null) return LuaValue.NIL;
        List<LuaValue> types = new ArrayList<>();
        types.add(LuaValue.valueOf(p.getType()));
        for (String extra : p.getAdditionalTypes()) {
            types.add(LuaValue.valueOf(extra));
        }
        return LuaValue.varargsOf(types.toArray(new LuaValue[0]));
    }

    private Attachment attachment(String name) {
        synchronized (peripherals) {
            return peripherals.get(name);
        }
    }

    private List<Attachment> attachments() {
        synchronized (peripherals) {
            return new ArrayList<>(peripherals.values());
        }
    }

    private interface Body {
        Varargs call(Varargs args);
    }

    private static VarArgFunction function(Body body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return body.call(args);
            }
        };
    }

    /**
     * This computer as a peripheral attached under a name sees it.
     */
    private final class Access implements IComputerAccess {
        private final String name;

        Access(String name) {
            this.name = name;
        }

        @Override
        public int getID() {
            return id;
        }

        @Override
        public String getAttachmentName() {
            return name;
        }

        @Override
        public void queueEvent(String event, Object... arguments) {
            StandInComputer.this.queueEvent(event, arguments);
        }
    }
}
