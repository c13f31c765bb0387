/*
 * Provides a Lua API named texture that loads PNG images by 'namespace:path', decodes them into
 * ARGB pixel arrays and returns pixels as decimal numbers, hex strings or rgb tables.
 * getOrLoadTexture resolves the path and checks a static cache shared by all instances. On a miss
 * it opens the image through an optional client hook or the class path. The Lua functions load
 * through it and then format pixels with formatPixel, with coordinates counted from 1.
 */
package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.ILuaFunction;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public class BetterTilesTextureAPI implements ILuaAPI {
    private final IComputerSystem system;

    /**
     * Holds a decoded image with pixels in row-major order, so pixel (x, y) counted from 1 sits at
     * index (y-1)*width+(x-1).
     */
    public static class ParsedTexture {
        final int width;
        final int height;
        final int[] argbPixels;

        public ParsedTexture(int width, int height, int[] argbPixels) {
            this.width = width;
            this.height = height;
            this.argbPixels = argbPixels;
        }
    }

    /**
     * Static, so one decoded image serves every computer; keyed by the resolved location string,
     * so 'minecraft:a' and 'minecraft:a.png' share an entry.
     */
    private static final Map<String, ParsedTexture> TEXTURE_CACHE = new ConcurrentHashMap<>();

    public BetterTilesTextureAPI(IComputerSystem system) {
        this.system = system;
    }

    @Override
    public String[] getNames() {
        return new String[]{"texture"};
    }

    @LuaFunction
    public final Map<String, Object> get(IArguments args) throws LuaException {
        String path = args.getString(0);
        // Format defaults to decimal and is trimmed and lowercased, so ' HEX ' is accepted as hex.
        String format = args.optString(1, "decimal").trim().toLowerCase();
        // Checked before loading, so a bad format fails without reading the image.
        validateFormat(format);
        ParsedTexture parsed = getOrLoadTexture(path);
        return buildTextureTable(parsed, format);
    }

    @LuaFunction
    public final int getWidth(String path) throws LuaException {
        return getOrLoadTexture(path).width;
    }

    @LuaFunction
    public final int getHeight(String path) throws LuaException {
        return getOrLoadTexture(path).height;
    }

    @LuaFunction
    public final Object getPixel(IArguments args) throws LuaException {
        String path = args.getString(0);
        int px = args.getInt(1);
        int py = args.getInt(2);
        String format = args.optString(3, "decimal").trim().toLowerCase();
        validateFormat(format);

        ParsedTexture parsed = getOrLoadTexture(path);
        // Bounds are checked in 1-based terms; on a 16x16 texture, (16,16) maps to index 255 and
        // (0,1) fails.
        if (px < 1 || px > parsed.width || py < 1 || py > parsed.height) {
            throw new LuaException("Pixel coordinates out of bounds (" + px + ", " + py + ") for texture of size " + parsed.width + "x" + parsed.height);
        }
        
        int argb = parsed.argbPixels[(py - 1) * parsed.width + (px - 1)];
        return formatPixel(argb, format);
    }

    private static void validateFormat(String format) throws LuaException {
        // dec, int and number are accepted as aliases; formatPixel tests only for hex and rgb, so
        // they take its decimal branch.
        if (!format.equals("decimal") && !format.equals("dec") && !format.equals("int") && !format.equals("number") &&
            !format.equals("hex") && !format.equals("rgb")) {
            throw new LuaException("Unknown texture format '" + format + "'. Allowed formats: 'decimal', 'hex', 'rgb'");
        }
    }

    public static ParsedTexture getOrLoadTexture(String rawPath) throws LuaException {
        if (rawPath == null || rawPath.trim().isEmpty()) {
            throw new LuaException("Texture path cannot be empty");
        }

        String cleanPath = rawPath.trim();
        int colonIdx = cleanPath.indexOf(':');
        // Rejects a missing colon, a leading colon or a trailing colon, so 'stone', ':stone' and
        // 'minecraft:' all fail.
        if (colonIdx <= 0 || colonIdx == cleanPath.length() - 1) {
            throw new LuaException("Invalid texture path: '" + cleanPath + "'. Expected explicit 'namespace:path' " +
                    "(e.g. 'minecraft:textures/block/stone.png' or 'minecraft:textures/gui/widgets.png')");
        }

        String namespace = cleanPath.substring(0, colonIdx);
        String subPath = cleanPath.substring(colonIdx + 1);
        // The .png suffix is optional: 'minecraft:textures/block/stone' loads
        // textures/block/stone.png.
        if (!subPath.endsWith(".png")) {
            subPath += ".png";
        }

        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(namespace, subPath);

        ParsedTexture cached = TEXTURE_CACHE.get(loc.toString());
        if (cached != null) {
            return cached;
        }

        InputStream stream = openResourceStream(loc);
        if (stream == null) {
            throw new LuaException("Texture not found: '" + loc + "'");
        }

        try (InputStream is = stream) {
            BufferedImage img = ImageIO.read(is);
            if (img == null) {
                throw new LuaException("Failed to decode image data for '" + loc + "'");
            }
            
            int w = img.getWidth();
            int h = img.getHeight();
            int[] pixels = new int[w * h];
            img.getRGB(0, 0, w, h, pixels, 0, w);
            
            ParsedTexture parsed = new ParsedTexture(w, h, pixels);
            TEXTURE_CACHE.put(loc.toString(), parsed);
            return parsed;
        } catch (LuaException le) {
            throw le;
        } catch (Exception e) {
            throw new LuaException("Error loading texture '" + loc + "': " + e.getMessage());
        }
    }

    /**
     * Optional public hook tried before the class path; a null result falls through to the class
     * path lookups.
     */
    public static Function<ResourceLocation, InputStream> CLIENT_RESOURCE_PROVIDER = null;

    private static InputStream openResourceStream(ResourceLocation loc) {
        if (CLIENT_RESOURCE_PROVIDER != null) {
            InputStream is = CLIENT_RESOURCE_PROVIDER.apply(loc);
            if (is != null) {
                return is;
            }
        }

        // Resource locations map to assets/<namespace>/<path> on the class path, tried first with
        // this class's loader and then with the thread context loader.
        String classPath = "assets/" + loc.getNamespace() + "/" + loc.getPath();
        
        // Try loading via this class's ClassLoader
        InputStream is = BetterTilesTextureAPI.class.getClassLoader().getResourceAsStream(classPath);
        if (is != null) return is;

        // Try context ClassLoader
        is = Thread.currentThread().getContextClassLoader().getResourceAsStream(classPath);
        if (is != null) return is;

        return null;
    }

    private static Object formatPixel(int argb, String format) {
        if ("hex".equals(format)) {
            // Alpha is dropped: 0xFF336699 gives '336699'.
            return String.format("%06X", argb & 0xFFFFFF);
        } else if ("rgb".equals(format)) {
            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;
            int a = (argb >> 24) & 0xFF;
            // Keyed both by name and by 1.0 to 4.0 so Lua can read t.r or t[1]; Double keys match
            // how Lua numbers arrive.
            Map<Object, Object> m = new HashMap<>();
            m.put("r", r);
            m.put("g", g);
            m.put("b", b);
            m.put("a", a);
            m.put(1.0, r);
            m.put(2.0, g);
            m.put(3.0, b);
            m.put(4.0, a);
            return m;
        } else {
            // Decimal also drops alpha: 0xFF336699 gives 3368601.
            return argb & 0xFFFFFF;
        }
    }

    private static Map<String, Object> buildTextureTable(ParsedTexture parsed, String format) {
        int w = parsed.width;
        int h = parsed.height;
        
        // Build it as nested 2D array (Map of Maps) for easy access: pixels[x][y]
        Map<Double, Map<Double, Object>> pixels = new HashMap<>(w);
        for (int x = 1; x <= w; x++) {
            Map<Double, Object> col = new HashMap<>(h);
            for (int y = 1; y <= h; y++) {
                int argb = parsed.argbPixels[(y - 1) * w + (x - 1)];
                col.put((double) y, formatPixel(argb, format));
            }
            pixels.put((double) x, col);
        }

        // Also build a flat array for direct indexing (data[index])
        Map<Double, Object> data = new HashMap<>(w * h);
        for (int i = 0; i < w * h; i++) {
            int argb = parsed.argbPixels[i];
            data.put((double) (i + 1), formatPixel(argb, format));
        }

        Map<String, Object> table = new HashMap<>();
        table.put("width", w);
        table.put("height", h);
        table.put("pixels", pixels);
        table.put("data", data);
        // The function entries capture width, height, the flat data and the format, so they work
        // on the returned table without reloading; get and getData return the same map.
        table.put("getWidth", (ILuaFunction) args -> MethodResult.of(w));
        table.put("getHeight", (ILuaFunction) args -> MethodResult.of(h));
        table.put("get", (ILuaFunction) args -> MethodResult.of(data));
        table.put("getData", (ILuaFunction) args -> MethodResult.of(data));
        table.put("getPixel", (ILuaFunction) args -> {
            // Here x and y are arguments 0 and 1 because no path is passed, unlike the top-level
            // getPixel.
            int px = args.getInt(0);
            int py = args.getInt(1);
            if (px < 1 || px > w || py < 1 || py > h) {
                throw new LuaException("Pixel coordinates out of bounds (" + px + ", " + py + ") for texture of size " + w + "x" + h);
            }
            int argb = parsed.argbPixels[(py - 1) * w + (px - 1)];
            return MethodResult.of(formatPixel(argb, format));
        });

        return table;
    }
}
