// Stand-in for the school's web server: builds the zips it serves from the sample content folders in stubs/server/data.
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Zips {

    private static final long ENTRY_TIME = 1704067200000L; // fixed, so a resumed download gets the same bytes
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Zips() {
    }

    /**
     * Product content under a top folder named after the id. A folder is copied as it is; a single
     * file becomes "id/id.ext". With a hex key, .xhtml pages are stored as the hex of their cipher
     * text and a single media file as cipher bytes, which is how the app's FileDecryptionManager reads them.
     */
    static byte[] content(Store store, String contentPath, String id, String hexKey) throws IOException {
        String cacheKey = store.dataDir + "|" + contentPath + "|" + id + "|" + hexKey;
        byte[] cached = CACHE.get(cacheKey);
        if (cached != null) return cached;
        Path src = store.dataDir.resolve(contentPath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            dir(zip, id + "/");
            if (Files.isDirectory(src)) {
                for (Path f : files(src)) {
                    String rel = src.relativize(f).toString().replace('\\', '/');
                    if (rel.contains("/")) dir(zip, id + "/" + rel.substring(0, rel.lastIndexOf('/') + 1));
                    byte[] data = Files.readAllBytes(f);
                    if (hexKey != null && rel.endsWith(".xhtml")) {
                        data = Crypto.toHex(Crypto.encryptContent(data, hexKey)).getBytes(StandardCharsets.US_ASCII);
                    }
                    file(zip, id + "/" + rel, data);
                }
            } else {
                String name = src.getFileName().toString();
                byte[] data = Files.readAllBytes(src);
                if (hexKey != null) data = Crypto.encryptContent(data, hexKey);
                file(zip, id + "/" + id + name.substring(name.lastIndexOf('.')), data);
            }
        }
        CACHE.put(cacheKey, bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** A folder's files at the root of the zip (reader themes, the assessment player). */
    static byte[] flat(Store store, String folder) throws IOException {
        Path src = store.dataDir.resolve(folder);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files(src)) file(zip, src.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
        }
        return bytes.toByteArray();
    }

    private static List<Path> files(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static void dir(ZipOutputStream zip, String name) throws IOException {
        try {
            ZipEntry e = new ZipEntry(name);
            e.setTime(ENTRY_TIME);
            zip.putNextEntry(e);
            zip.closeEntry();
        } catch (java.util.zip.ZipException duplicate) {
            // already added for an earlier file of the same folder
        }
    }

    private static void file(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(ENTRY_TIME);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
