package ObroVo;

// Base64 decoder. Bytes outside the alphabet are skipped, and an incomplete
// group of four characters is kept for the next call.
class Base64Decoder {
    private static final byte[] DECODE_TABLE = new byte[128];
    private static final int decodeTableLength = DECODE_TABLE.length;

    static {
        int index = 0; // Table index

        DECODE_TABLE[index++] = -1; // 0: NUL
        DECODE_TABLE[index++] = -1; // 1: SOH
        DECODE_TABLE[index++] = -1; // 2: STX
        DECODE_TABLE[index++] = -1; // 3: ETX
        DECODE_TABLE[index++] = -1; // 4: EOT
        DECODE_TABLE[index++] = -1; // 5: ENQ
        DECODE_TABLE[index++] = -1; // 6: ACK
        DECODE_TABLE[index++] = -1; // 7: BEL
        DECODE_TABLE[index++] = -1; //8: BS
        DECODE_TABLE[index++] = -1; //9: HT
        DECODE_TABLE[index++] = -1; //a: LF
        DECODE_TABLE[index++] = -1; //b: VT
        DECODE_TABLE[index++] = -1; //c: FF
        DECODE_TABLE[index++] = -1; //d: CR
        DECODE_TABLE[index++] = -1; //e: SO
        DECODE_TABLE[index++] = -1; //f: SI
        DECODE_TABLE[index++] = -1; //0: DLE
        DECODE_TABLE[index++] = -1; //1: DC1
        DECODE_TABLE[index++] = -1; //2: DC2
        DECODE_TABLE[index++] = -1; //3: DC3
        DECODE_TABLE[index++] = -1; //4: DC4
        DECODE_TABLE[index++] = -1; //5: NAK
        DECODE_TABLE[index++] = -1; //6: SYN
        DECODE_TABLE[index++] = -1; //7: ETB
        DECODE_TABLE[index++] = -1; //8: CAN
        DECODE_TABLE[index++] = -1; //9: EM
        DECODE_TABLE[index++] = -1; //a: SUB
        DECODE_TABLE[index++] = -1; //b: ESC
        DECODE_TABLE[index++] = -1; //c: FS
        DECODE_TABLE[index++] = -1; //d: GS
        DECODE_TABLE[index++] = -1; //e: RS
        DECODE_TABLE[index++] = -1; //f: US
        DECODE_TABLE[index++] = -1; //0: SPACE
        DECODE_TABLE[index++] = -1; //1: !
        DECODE_TABLE[index++] = -1; //2: "
        DECODE_TABLE[index++] = -1; //3: #
        DECODE_TABLE[index++] = -1; //4: $
        DECODE_TABLE[index++] = -1; //5: %
        DECODE_TABLE[index++] = -1; //6: &
        DECODE_TABLE[index++] = -1; //7: '
        DECODE_TABLE[index++] = -1; //8: (
        DECODE_TABLE[index++] = -1; //9: )
        DECODE_TABLE[index++] = -1; //a: *
        DECODE_TABLE[index++] = 62; //b: +
        DECODE_TABLE[index++] = -1; //c: ,
        DECODE_TABLE[index++] = -1; //d: -
        DECODE_TABLE[index++] = -1; //e: .
        DECODE_TABLE[index++] = 63; //f: /
        DECODE_TABLE[index++] = 52; //0: 0
        DECODE_TABLE[index++] = 53; //1: 1
        DECODE_TABLE[index++] = 54; //2: 2
        DECODE_TABLE[index++] = 55; //3: 3
        DECODE_TABLE[index++] = 56; //4: 4
        DECODE_TABLE[index++] = 57; //5: 5
        DECODE_TABLE[index++] = 58; //6: 6
        DECODE_TABLE[index++] = 59; //7: 7
        DECODE_TABLE[index++] = 60; //8: 8
        DECODE_TABLE[index++] = 61; //9: 9
        DECODE_TABLE[index++] = -1; //a: :
        DECODE_TABLE[index++] = -1; //b: ;
        DECODE_TABLE[index++] = -1; //c: <
        DECODE_TABLE[index++] = 99; //d: = (padding)
        DECODE_TABLE[index++] = -1; //e: >
        DECODE_TABLE[index++] = -1; //f: ?
        DECODE_TABLE[index++] = -1; //0: @
        DECODE_TABLE[index++] = 0; //1: A
        DECODE_TABLE[index++] = 1; //2: B
        DECODE_TABLE[index++] = 2; //3: C
        DECODE_TABLE[index++] = 3; //4: D
        DECODE_TABLE[index++] = 4; //5: E
        DECODE_TABLE[index++] = 5; //6: F
        DECODE_TABLE[index++] = 6; //7: G
        DECODE_TABLE[index++] = 7; //8: H
        DECODE_TABLE[index++] = 8; //9: I
        DECODE_TABLE[index++] = 9; //a: J
        DECODE_TABLE[index++] = 10; //b: K
        DECODE_TABLE[index++] = 11; //c: L
        DECODE_TABLE[index++] = 12; //d: M
        DECODE_TABLE[index++] = 13; //e: N
        DECODE_TABLE[index++] = 14; //f: O
        DECODE_TABLE[index++] = 15; //0: P
        DECODE_TABLE[index++] = 16; //1: Q
        DECODE_TABLE[index++] = 17; //2: R
        DECODE_TABLE[index++] = 18; //3: S
        DECODE_TABLE[index++] = 19; //4: T
        DECODE_TABLE[index++] = 20; //5: U
        DECODE_TABLE[index++] = 21; //6: V
        DECODE_TABLE[index++] = 22; //7: W
        DECODE_TABLE[index++] = 23; //8: X
        DECODE_TABLE[index++] = 24; //9: Y
        DECODE_TABLE[index++] = 25; //a: Z
        DECODE_TABLE[index++] = -1; //b: [
        DECODE_TABLE[index++] = -1; //c: backslash
        DECODE_TABLE[index++] = -1; //d: ]
        DECODE_TABLE[index++] = -1; //e: ^
        DECODE_TABLE[index++] = -1; //f: _
        DECODE_TABLE[index++] = -1; //0: `
        DECODE_TABLE[index++] = 26; //1: a
        DECODE_TABLE[index++] = 27; //2: b
        DECODE_TABLE[index++] = 28; //3: c
        DECODE_TABLE[index++] = 29; //4: d
        DECODE_TABLE[index++] = 30; //5: e
        DECODE_TABLE[index++] = 31; //6: f
        DECODE_TABLE[index++] = 32; //7: g
        DECODE_TABLE[index++] = 33; //8: h
        DECODE_TABLE[index++] = 34; //9: i
        DECODE_TABLE[index++] = 35; //a: j
        DECODE_TABLE[index++] = 36; //b: k
        DECODE_TABLE[index++] = 37; //c: l
        DECODE_TABLE[index++] = 38; //d: m
        DECODE_TABLE[index++] = 39; //e: n
        DECODE_TABLE[index++] = 40; //f: o
        DECODE_TABLE[index++] = 41; //0: p
        DECODE_TABLE[index++] = 42; //1: q
        DECODE_TABLE[index++] = 43; //2: r
        DECODE_TABLE[index++] = 44; //3: s
        DECODE_TABLE[index++] = 45; //4: t
        DECODE_TABLE[index++] = 46; //5: u
        DECODE_TABLE[index++] = 47; //6: v
        DECODE_TABLE[index++] = 48; //7: w
        DECODE_TABLE[index++] = 49; //8: x
        DECODE_TABLE[index++] = 50; //9: y
        DECODE_TABLE[index++] = 51; //a: z
    }

    private byte[] quad = new byte[4];
    private int quadCount = 0;

    public Base64Decoder() {
    }

    public byte[] decode(byte[] t, int offset, int length) {
        int off = offset;
        int end = length + offset;

        // Create a place to hold the decoded data in byte array form.
        BufferedOutput buffer = new BufferedOutput();

        while (off < end) {
            // Collect a group of four table values
            while (this.quadCount < 4){
                // If no more data, then return the decoded version of what we have
                if (off >= end) {
                    return buffer.toByteArray();
                } else if ((t[off] >= 0) && (t[off] < decodeTableLength) && (DECODE_TABLE[t[off]] >= 0)) {
                    this.quad[this.quadCount++] = DECODE_TABLE[t[off]];
                }
                off++;
            }

            if (this.quadCount < 4){
                return buffer.toByteArray();
            }

            // Padding in the group shortens the output to one or two bytes
            final int state = (this.quad[3] == 99) ?
                    ((this.quad[2] == 99) ? 1 : 2) : 3;

            switch (state) {
                case 1:
                    buffer.write((byte)(((0xff & this.quad[0]) << 2 | (0xff & this.quad[1]) >>> 4) & 0xff));
                    break;
                case 2:
                    buffer.write((byte)(((0xff & this.quad[0]) << 2 | (0xff & this.quad[1]) >>> 4) & 0xff));
                    buffer.write((byte)(((0xff & this.quad[1]) << 4 | (0xff & this.quad[2]) >>> 2) & 0xff));
                    break;
                case 3:
                    buffer.write((byte)(((0xff & this.quad[0]) << 2 | (0xff & this.quad[1]) >>> 4) & 0xff));
                    buffer.write((byte)(((0xff & this.quad[1]) << 4 | (0xff & this.quad[2]) >>> 2) & 0xff));
                    buffer.write((byte)(((0xff & this.quad[2]) << 6 | (0xff & this.quad[3])) & 0xff));
                    break;
            }

            this.quadCount = 0;
        }

        return buffer.toByteArray();
    }
}
