package ObroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MessagingTest {

    private static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       "
        + "*240101*1200*U*00401*000000001*0*T*>~";

    private static String interchange(String seCount) {
        return ISA + "\r\nGS*PO*SENDER*RECEIVER*20240101*1200*1*X*004010~\r\nST*850*0001~\r\n"
            + "BEG*00*SA*PO123**20240101~\r\nN1*ST*ACME~\r\nPO1*1*10*EA*9.99**VP*ABC~\r\nCTT*1~\r\n"
            + "SE*" + seCount + "*0001~\r\nGE*1*1~\r\nIEA*1*000000001~";
    }

    private static X12EventListener recorder(final List<String> events) {
        return new X12EventListener() {
            public void onStartInterchange(String tag, String control, String extra) { events.add("start " + tag + " " + control); }
            public void onEndInterchange(String tag, String control, String extra) { events.add("end " + tag + " " + control); }
            public void onStartFunctionalGroup(String tag, String control, String extra) { events.add("start " + tag + " " + control); }
            public void onEndFunctionalGroup(String tag, String control, int count, String extra) { events.add("end " + tag + " " + count); }
            public void onStartTransaction(String tag, String code, String version, String extra) { events.add("start " + tag + " " + code); }
            public void onEndTransaction(String tag, String control, int count, String extra) { events.add("end " + tag + " " + count); }
            public void onStartLoop(String name) { events.add("loop " + name); }
            public void onEndLoop() { events.add("end loop"); }
            public void onSegment(String tag, String name, String data, String extra) { events.add(data); }
            public void onError(int code, String description) { events.add("error " + code); }
            public void onNotification(String name, String data) { events.add("note " + name); }
            public void onValidationError(int code, String message, int position, String tag, String error,
                String segmentError, String elementError, int element) { events.add("invalid " + tag + " " + element); }
        };
    }

    @Test
    void x12InterchangeIsParsedIntoEventsAndTree() {
        List<String> events = new ArrayList<String>();
        X12Parser parser = new X12Parser(recorder(events), null);
        parser.parse(interchange("6"));

        assertEquals("start ISA 000000001", events.get(0));
        assertEquals("start GS 1", events.get(1));
        assertTrue(events.contains("start ST 850"));
        assertTrue(events.contains("BEG*00*SA*PO123**20240101"));
        assertTrue(events.contains("end SE 6"));
        assertEquals("end IEA 000000001", events.get(events.size() - 1));
        assertFalse(events.toString().contains("invalid"), events.toString());

        parser.setXPath("/ISA/GS/ST/PO1");
        assertEquals("true", parser.config("HasXPath=/ISA/GS/ST/N1"));
        assertEquals("false", parser.config("HasXPath=/ISA/GS/ST/N9"));
        assertTrue(parser.printXml().contains("PO104=\"9.99\""));

        // a transaction whose SE count is wrong is reported on its SE01 element
        events.clear();
        parser.parse(interchange("9"));
        assertTrue(events.contains("invalid SE 1"), events.toString());
    }

    @Test
    void amqpPerformativesRoundTripThroughTheWireFormat() {
        ProtocolSettings attach = new ProtocolSettings();
        attach.setName("link-1");
        attach.setTimeout(3);
        attach.setEnabled(true);
        attach.setDeadline(1L << 40);
        byte[] wire = attach.toBytes();
        // a described list: 0x00, the ulong descriptor 0x12 (attach), then list8
        assertEquals(0x00, wire[0]);
        assertEquals(0x53, wire[1] & 0xff);
        assertEquals(0x12, wire[2]);
        assertEquals(0xc0, wire[3] & 0xff);

        ColumnDefinition decoded = new ColumnDefinition();
        assertEquals(wire.length, decoded.decode(wire, 0));
        ProtocolSettings back = new ProtocolSettings();
        back.copyFrom(decoded);
        assertEquals(18L, back.getDescriptorCode());
        assertEquals("link-1", back.getName());
        assertEquals(3L, back.getTimeout());
        assertTrue(back.isEnabled());
        assertEquals(1L << 40, back.getDeadline());
        assertFalse(back.isSecure());

        NameValueMessage error = new NameValueMessage("amqp:not-found", "no such node");
        ColumnDefinition read = new ColumnDefinition();
        read.decode(error.toBytes(), 0);
        NameValueMessage copy = NameValueMessage.fromBase(read);
        assertEquals("amqp:not-found", copy.getName());
        assertEquals("no such node", copy.getValue());
    }
}
