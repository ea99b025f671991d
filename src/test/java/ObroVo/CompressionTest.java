package ObroVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompressionTest {

    private static byte[] sample() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4000; i++) {
            text.append("row ").append(i % 97).append(": some repeated text, ").append(i).append('\n');
        }
        byte[] data = text.toString().getBytes(StandardCharsets.US_ASCII);
        Random random = new Random(7);
        for (int i = 0; i < 500; i++) {
            data[random.nextInt(data.length)] = (byte) random.nextInt();
        }
        return data;
    }

    @Test
    void gzipWriterAndExtractorAgreeWithJavaUtilZip(@TempDir Path dir) throws Exception {
        byte[] data = sample();

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        GzipWriter writer = new GzipWriter(written, "", null);
        writer.setFileName("rows.txt");
        writer.write(data, 0, data.length);
        writer.close();
        try (GZIPInputStream jdk = new GZIPInputStream(new ByteArrayInputStream(written.toByteArray()))) {
            assertArrayEquals(data, jdk.readAllBytes());
        }

        Path archive = dir.resolve("rows.txt.gz");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(archive))) {
            out.write(data);
        }
        ArchiveExtractor extractor = new ArchiveExtractor(null, null);
        extractor.setFileName(archive.toString());
        extractor.setOutputFolder(dir.resolve("out").toString());
        extractor.extract();
        assertEquals("rows.txt", extractor.getOutputName());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("out").resolve("rows.txt")));

        byte[] corrupt = written.toByteArray();
        corrupt[corrupt.length - 8] ^= 1;
        GzipInputStream checked = new GzipInputStream(new ByteArrayInputStream(corrupt));
        checked.readHeader("");
        assertEquals("rows.txt", checked.getFileName());
        assertArrayEquals(data, checked.readAllBytes());
        AsnException error = assertThrows(AsnException.class, checked::onClose);
        assertEquals(127, error.getCode());
    }

    @Test
    void bzip2WriterOutputIsExtractedBack(@TempDir Path dir) throws Exception {
        byte[] data = sample();
        Path archive = dir.resolve("rows.txt.bz2");
        try (OutputStream file = Files.newOutputStream(archive)) {
            BufferedOutputWriter writer = new BufferedOutputWriter(file, 1, null);
            writer.write(data, 0, data.length);
            writer.close();
        }
        assertEquals("BZh1", new String(Files.readAllBytes(archive), 0, 4, StandardCharsets.US_ASCII));

        Bzip2Extractor extractor = new Bzip2Extractor(null, null);
        extractor.setFileName(archive.toString());
        extractor.setDirectory(dir.resolve("out").toString());
        extractor.extract();

        assertArrayEquals(data, Files.readAllBytes(dir.resolve("out").resolve("rows.txt")));
    }

    @Test
    void callbackStreamReadsAndClosesItsSource() throws Exception {
        byte[] data = sample();
        boolean[] closed = new boolean[1];
        ByteArrayInputStream source = new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        CallbackInputStream in = new CallbackInputStream(source, new StreamDecoder(), 16, 4096, true);
        assertArrayEquals(data, in.readAllBytes());
        in.close();
        assertTrue(closed[0]);
    }

    @Test
    void checkedStreamClosedBeforeItsEndReportsNoChecksumError() throws Exception {
        byte[] data = sample();
        Crc32 crc = new Crc32();
        crc.update(data, 0, data.length);
        BufferedDecodingInputStream in = new BufferedDecodingInputStream(new ByteArrayInputStream(data),
            new StreamDecoder(), 16, crc.getValue(), true);
        assertEquals(100, in.readNBytes(100).length);
        in.close();
    }

    @Test
    void ppmdDecoderReadsAZipPpmdStream() throws Exception {
        // A ZIP method 98 (PPMd var.I, order 6, 1 MB) entry body made by an independent encoder.
        String hex = "050071fb5c8acb1fc41d32132faea6c6fbf12827711a2398baabdec4db4478b02413440bdd8c98214a43d8e3"
            + "eeef0f769bcb555b2264f9f7837d595f7891ec9db254cc154412ffe35def0ecf3bc1eb257c25de250629073208"
            + "e5a3a8b3c2408b16d9389031d9f09be7e3f748a2705a7d5ba6f2e1a5fdf67155956b0596e9753115d0987578e7"
            + "47870f7457720000";
        byte[] coded = new byte[hex.length() / 2];
        for (int i = 0; i < coded.length; i++) {
            coded[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            expected.append("row ").append(i % 7).append(": the quick brown fox jumps over the lazy dog ")
                .append(i * i % 13).append('\n');
        }

        BufferedDecodingInputStream in = new BufferedDecodingInputStream(new ByteArrayInputStream(coded),
            new PpmdDecoder(1L << 24), 16);
        assertEquals(expected.toString(), new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        assertEquals(0, in.available());
    }
}
