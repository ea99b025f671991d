package ObroVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class SshQuicTest {
    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Test
    void quicVarintsFramesAndInitialPacketRoundTrip() {
        // RFC 9000, A.1: variable-length integers.
        ByteBuffer varints = new ByteBuffer();
        varints.writeVarInt(151288809941952652L);
        varints.writeVarInt(494878333);
        varints.writeVarInt(15293);
        varints.writeVarInt(37);
        assertArrayEquals(hex("c2197c5eff14e88c9d7f3e7d7bbd25"), varints.toByteArray());
        varints.rewind();
        assertEquals(151288809941952652L, varints.readVarInt());
        assertEquals(494878333L, varints.readVarInt());

        // RFC 9001, A.1 and A.4: Initial keys and the Retry integrity tag.
        byte[] dcid = hex("8394c8f03e515708");
        final TlsContext client = new TlsContext(null);
        client.deriveInitialKeys(dcid);
        assertArrayEquals(hex("1f369613dd76d5467730efcbe3b1a22d"), client.getKeys(0, true).getKey());
        assertArrayEquals(hex("fa044b2f42a3fd3b46fb255c"), client.getKeys(0, true).getIv());
        assertArrayEquals(hex("9f50449e04a0e810283a1e9933adedd2"), client.getKeys(0, true).getHeaderProtectionKey());
        assertArrayEquals(hex("04a265ba2eff4d829058fb3f0f2496ba"), client.computeRetryIntegrityTag(dcid, hex("ff000000010008f067a5502a4262b5746f6b656e")));

        // An Initial packet with frames, sealed with the client keys and read back as the server reads it.
        Vector ranges = new Vector();
        ranges.add(new long[] { 10, 12 });
        ranges.add(new long[] { 0, 5 });
        InitialPacket packet = new InitialPacket();
        packet.setVersion(1);
        packet.setDestAddress(dcid);
        packet.setSrcAddress(hex("0102030405060708"));
        packet.setPacketNumber(7);
        packet.addFrame(new CryptoFrame(0, "client hello".getBytes()));
        packet.addFrame(new AckFrame(ranges, 3));
        packet.addFrame(new StreamFrame(4, 100, 3, "abc".getBytes(), true));
        packet.addFrame(new PaddingFrame(20));
        ByteBuffer datagram = new ByteBuffer();
        packet.encode(datagram, client);

        TlsContext server = new TlsContext(null) {
            @Override
            public PacketKeys getKeys(int level, boolean write) {
                return client.getKeys(level, true);
            }
        };
        QuicPacket read = QuicPacket.parse(new ByteBuffer(datagram.toByteArray()), server);
        assertTrue(read instanceof InitialPacket);
        assertEquals(7, read.getPacketNumber());
        assertEquals(4, read.getFrameCount());
        assertArrayEquals("client hello".getBytes(), ((CryptoFrame) read.getFrames().get(0)).data);
        AckFrame ack = (AckFrame) read.getFrames().get(1);
        assertTrue(ack.isAcked(11) && ack.isAcked(3) && !ack.isAcked(7));
        StreamFrame stream = (StreamFrame) read.getFrames().get(2);
        assertEquals(100, stream.offset);
        assertTrue(stream.isFinished());
        assertArrayEquals("abc".getBytes(), stream.data);
    }

    @Test
    void qpackHeaderBlockRoundTrip() {
        Http3Connection connection = new Http3Connection(new ConnectionConfig(null, null));
        QpackTableCodec encoder = new QpackTableCodec(connection);
        QpackTableCodec decoder = new QpackTableCodec(connection);
        Vector headers = new Vector(Arrays.asList(":method", "GET", ":scheme", "https", ":path", "/index.html", "user-agent", "test", "x-custom", "1"));
        HeaderBlock instructions = new HeaderBlock();
        HeaderBlock block = new HeaderBlock();
        encoder.encodeHeaders(headers, instructions, block);

        // The block travels in an HTTP/3 HEADERS frame that arrives in two pieces.
        HeadersFrame frame = new HeadersFrame();
        frame.setPayload(block.toByteArray());
        ByteBuffer wire = new ByteBuffer();
        frame.writeTo(wire);
        byte[] bytes = wire.toByteArray();
        ByteBuffer stream = new ByteBuffer(Arrays.copyOf(bytes, 3));
        assertEquals(null, Frame.read(stream));
        stream.setPosition(stream.length());
        stream.write(bytes, 3, bytes.length - 3);
        stream.rewind();
        Frame received = Frame.read(stream);
        assertEquals(0, stream.length());

        Vector decoded = new Vector();
        decoder.decodeHeaders(received.getPayload(), decoded, 0, new HeaderBlock());
        assertEquals(headers, decoded);

        // The peer's encoder stream inserts a field into the dynamic table; a block refers to it and to a Huffman literal.
        decoder.setLimits(true, 4096, 10);
        ByteBuffer encoderStream = new ByteBuffer(hex("3fe11f43666f6f03626172"));
        ByteBuffer acknowledgement = new ByteBuffer();
        decoder.processEncoderInstructions(encoderStream, acknowledgement);
        assertArrayEquals(hex("01"), acknowledgement.toByteArray());
        byte[] huffman = Huffman.encode("www.example.com");
        assertArrayEquals(hex("f1e3c2e5f23a6ba0ab90f4ff"), huffman);
        HeaderBlock section = new HeaderBlock();
        section.append(hex("020080"));
        section.writeByte(0x50);
        section.writeByte(0x80 | huffman.length);
        section.append(huffman);
        Vector fields = new Vector();
        decoder.decodeHeaders(section.toByteArray(), fields, 4, new HeaderBlock());
        assertEquals(Arrays.asList("foo", "bar", ":authority", "www.example.com"), fields);
    }

    @Test
    void gssEllipticCurveKeyExchangeAgreesOnSecret() {
        for (String kex : new String[] { "gss-nistp256-sha256-toWM5Slw5Ew8Mqkay+al2g==", "gss-curve25519-sha256-toWM5Slw5Ew8Mqkay+al2g==" }) {
            SshClient a = new SshClient(null, null);
            SshClient b = new SshClient(null, null);
            a.kexAlgorithm = kex;
            b.kexAlgorithm = kex;
            a.sendEcdhInit();
            b.sendEcdhInit();
            a.setServerPublicBytes(b.localKexPublicKey);
            b.setServerPublicBytes(a.localKexPublicKey);
            a.calculateSharedSecret();
            b.calculateSharedSecret();
            assertEquals(a.sharedSecret, b.sharedSecret);
            a.useDhProvider = true;
            a.calculateSharedSecret();
            assertEquals(b.sharedSecret, a.sharedSecret);
        }
    }

    @Test
    void userKeyWithoutConfiguredAlgorithmsSignsWithItsOwnAlgorithm() throws Exception {
        SshClient client = new SshClient(null, null);
        client.setPubKeyAuthSigAlgorithms("");
        Method select = SshClient.class.getDeclaredMethod("selectSignatureAlgorithm");
        select.setAccessible(true);
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        client.setCurrentKey(new Certificate(Certificate.SSH_PUBLIC_KEY_BLOB, SshTransport.publicKeyBlob(ec.generateKeyPair().getPublic()), "", ""));
        assertEquals("ecdsa-sha2-nistp256", select.invoke(client));
        client.setCurrentKey(new Certificate(Certificate.SSH_PUBLIC_KEY_BLOB,
                SshTransport.publicKeyBlob(KeyPairGenerator.getInstance("Ed25519").generateKeyPair().getPublic()), "", ""));
        assertEquals("ssh-ed25519", select.invoke(client));
    }

    @Test
    void signedHostKeyWithSha2AuthoritySignatureIsVerified() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        RSAPublicKey host = (RSAPublicKey) rsa.generateKeyPair().getPublic();
        KeyPair ca = rsa.generateKeyPair();
        HeaderBlock cert = new HeaderBlock();
        cert.writeString("ssh-rsa-cert-v01");
        cert.writeBytes(new byte[32]);
        cert.writeBytes(host.getPublicExponent().toByteArray());
        cert.writeBytes(host.getModulus().toByteArray());
        cert.append(new byte[8]);
        cert.writeInt(2);
        cert.writeString("host");
        cert.writeBytes(new byte[0]);
        cert.append(hex("0000000000000000ffffffffffffffff"));
        cert.writeBytes(new byte[0]);
        cert.writeBytes(new byte[0]);
        cert.writeBytes(new byte[0]);
        cert.writeBytes(SshTransport.publicKeyBlob(ca.getPublic()));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(ca.getPrivate());
        signer.update(cert.toByteArray());
        HeaderBlock signature = new HeaderBlock();
        signature.writeString("rsa-sha2-256");
        signature.writeBytes(signer.sign());
        cert.writeBytes(signature.toByteArray());
        assertEquals("True", new SshClient(null, null).verifySignedHostKey(cert.toByteArray()).get("Result"));
    }
}
