package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.lua.LuaException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalrivik.bettertiles.signal.WirelessSignalManager;

/**
 * Converts channel values between Lua and the binary strings WirelessSignalManager uses, where
 * character i is bit i (leftmost is bit 0).
 *
 * <p>Formats, chosen to match the peripheral's getInfo keys and getPin results:
 * <ul>
 * <li>binary: the bit string itself, e.g. "1010" (getInfo's "binary" value).</li>
 * <li>decimal: a Lua number; the bit string read as base 2, leftmost digit most significant, as
 * getInfo's "decimal" value is, so "1010" is 10.</li>
 * <li>strdecimal: that number as a string, "10".</li>
 * <li>strlist: a table of "1"/"0" strings keyed from 1, one per bit, since getPin gives a bit as
 * "1"/"0" for this format; on input a comma list such as "1,0,1,0" is accepted too.</li>
 * <li>boolean: a table of booleans keyed from 1, one per bit.</li>
 * </ul>
 * Errors are LuaExceptions, since every caller is a Lua function.
 */
public class ChannelFormatHelper {

    /**
     * Accepts the names list() uses ("channel4"), the command's names ("4channel") and the bare
     * width ("4"), in any case.
     */
    public static int getBandwidth(String type) throws LuaException {
        if (type == null) {
            throw new LuaException("Channel type cannot be empty.");
        }
        return switch (type.trim().toLowerCase(Locale.ROOT)) {
            case "channel1", "1channel", "1" -> 1;
            case "channel4", "4channel", "4" -> 4;
            case "channel16", "16channel", "16" -> 16;
            default -> throw new LuaException("Unknown channel type '" + type + "'. Allowed: channel1, channel4, channel16");
        };
    }

    /**
     * The list() name of the type, e.g. "4channel" gives "channel4".
     */
    public static String normalizeType(String type) throws LuaException {
        return "channel" + getBandwidth(type);
    }

    /**
     * Returns exactly bandwidth characters of '0' and '1'.
     */
    public static String parseInput(int bandwidth, String format, Object data) throws LuaException {
        switch (normalizeFormat(format)) {
            case "binary": {
                if (!(data instanceof String s)) {
                    throw new LuaException("Format 'binary' expects a string of " + bandwidth + " binary digits.");
                }
                return checkBits(bandwidth, s.trim());
            }
            case "decimal": {
                if (!(data instanceof Number n)) {
                    throw new LuaException("Format 'decimal' expects a number.");
                }
                double value = n.doubleValue();
                if (value != Math.floor(value)) {
                    throw new LuaException("Format 'decimal' expects a whole number, got " + value);
                }
                return fromDecimal(bandwidth, (long) value);
            }
            case "strdecimal": {
                if (!(data instanceof String s)) {
                    throw new LuaException("Format 'strdecimal' expects a string holding a number.");
                }
                long value;
                try {
                    value = Long.parseLong(s.trim());
                } catch (NumberFormatException e) {
                    throw new LuaException("Format 'strdecimal' expects a whole number, got '" + s + "'");
                }
                return fromDecimal(bandwidth, value);
            }
            case "strlist": {
                if (data instanceof String s) {
                    return checkBits(bandwidth, s.replace(",", "").replace(" ", ""));
                }
                return fromTable(bandwidth, "strlist", data);
            }
            case "boolean": {
                return fromTable(bandwidth, "boolean", data);
            }
            default:
                throw unknownFormat(format);
        }
    }

    public static Object formatOutput(String binary, int bandwidth, String format) throws LuaException {
        switch (normalizeFormat(format)) {
            case "binary":
                return binary;
            case "decimal":
                return Integer.parseInt(binary, 2);
            case "strdecimal":
                return String.valueOf(Integer.parseInt(binary, 2));
            case "strlist": {
                Map<Integer, String> table = new HashMap<>();
                for (int i = 0; i < bandwidth; i++) {
                    table.put(i + 1, binary.charAt(i) == '1' ? "1" : "0");
                }
                return table;
            }
            case "boolean": {
                Map<Integer, Boolean> table = new HashMap<>();
                for (int i = 0; i < bandwidth; i++) {
                    table.put(i + 1, binary.charAt(i) == '1');
                }
                return table;
            }
            default:
                throw unknownFormat(format);
        }
    }

    private static String normalizeFormat(String format) throws LuaException {
        if (format == null) {
            throw unknownFormat(null);
        }
        return format.trim().toLowerCase(Locale.ROOT);
    }

    private static LuaException unknownFormat(String format) {
        return new LuaException("Unknown format '" + format + "'. Allowed: binary, decimal, strdecimal, strlist, boolean");
    }

    /**
     * WirelessSignalManager.parseBinary's checks, with its message as the Lua error.
     */
    private static String checkBits(int bandwidth, String bits) throws LuaException {
        try {
            WirelessSignalManager.parseBinary(bandwidth, bits);
        } catch (IllegalArgumentException e) {
            throw new LuaException(e.getMessage());
        }
        return bits;
    }

    /**
     * Example at bandwidth 4: 10 gives "1010" and 1 gives "0001".
     */
    private static String fromDecimal(int bandwidth, long value) throws LuaException {
        long max = (1L << bandwidth) - 1;
        if (value < 0 || value > max) {
            throw new LuaException("Value " + value + " out of range. Must be 0 to " + max + " for bandwidth " + bandwidth);
        }
        String bits = Long.toBinaryString(value);
        return "0".repeat(bandwidth - bits.length()) + bits;
    }

    /**
     * Lua tables arrive as maps with Double keys; entry k (from 1) sets bit k-1. Each value may be
     * a boolean, a number (non-zero is 1) or "1"/"0"/"true"/"false".
     */
    private static String fromTable(int bandwidth, String format, Object data) throws LuaException {
        if (!(data instanceof Map<?, ?> table)) {
            throw new LuaException("Format '" + format + "' expects a table of " + bandwidth + " values.");
        }
        if (table.size() != bandwidth) {
            throw new LuaException("Expected " + bandwidth + " values, got " + table.size());
        }
        StringBuilder sb = new StringBuilder(bandwidth);
        for (int i = 1; i <= bandwidth; i++) {
            Object value = table.get((double) i);
            if (value == null) {
                throw new LuaException("Missing value at index " + i);
            }
            sb.append(toBit(value, i) ? '1' : '0');
        }
        return sb.toString();
    }

    private static boolean toBit(Object value, int index) throws LuaException {
        if (value instanceof Boolean b) {
            return b;
        }
        if (value instanceof Number n) {
            return n.doubleValue() != 0;
        }
        if (value instanceof String s) {
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (t.equals("1") || t.equals("true")) return true;
            if (t.equals("0") || t.equals("false")) return false;
        }
        throw new LuaException("Invalid bit value at index " + index + ". Expected boolean, 1/0 or \"1\"/\"0\".");
    }
}
