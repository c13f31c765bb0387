/*
 * Wraps the getStructure call inside SignalExternalOutputHandler.getOutput so the child is
 * type-checked before getOutput uses it. A non-null child that is not a LittleSignalOutput
 * produces a CorruptedConnectionException naming the child's class. A null or correctly typed
 * child passes through unchanged.
 */
package net.zalrivik.bettertiles.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.connection.children.StructureChildConnection;
import team.creative.littletiles.common.structure.exception.CorruptedConnectionException;
import team.creative.littletiles.common.structure.exception.NotYetConnectedException;
import team.creative.littletiles.common.structure.signal.output.SignalExternalOutputHandler;
import team.creative.littletiles.common.structure.type.premade.signal.LittleSignalOutput;

/**
 * Makes SignalExternalOutputHandler report a child of the wrong type as a corrupted connection.
 */
@Mixin(value = SignalExternalOutputHandler.class, remap = false)
public class SignalExternalOutputHandlerMixin {

    @Redirect(method = "getOutput",
        at = @At(value = "INVOKE", target = "Lteam/creative/littletiles/common/structure/connection/children/StructureChildConnection;getStructure()Lteam/creative/littletiles/common/structure/LittleStructure;"))
    private LittleStructure bettertiles$safeGetChildStructure(StructureChildConnection conn) throws CorruptedConnectionException, NotYetConnectedException {
        // Exceptions thrown by getStructure itself still propagate to getOutput's callers, since
        // the redirect declares the same checked exceptions.
        LittleStructure child = conn.getStructure();
        if (child != null && !(child instanceof LittleSignalOutput)) {
            // Throw a CorruptedConnectionException instead of letting a ClassCastException occur,
            // so it can be handled cleanly
            throw new CorruptedConnectionException("Expected LittleSignalOutput child but found "
                + child.getClass().getSimpleName());
        }
        // A null child is returned as is; only a child of the wrong type is turned into an
        // exception.
        return child;
    }
}
