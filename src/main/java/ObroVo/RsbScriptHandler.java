/*
 * Turns report callbacks into a script element tree and runs the result. parse creates a
 * ScriptParser given this handler twice, then feeds it the optional wrapper, pre-include text, the
 * source, include text and the closing wrapper, and finishParse takes the root element. While
 * parsing, section titles and buffered text become rsb:print elements under the parser's current
 * node, and failures are collected in errorLog and raised once all input is fed. execute pushes
 * scriptName on the context's scope stack around running the root element.
 */
package ObroVo;

import java.util.Vector;

public class RsbScriptHandler implements ReportSink, ScriptSource {
    public ScriptElement rootNode = null;

    /**
     * Pending text from startSection and addWarning; flushText writes it out, and addEntry and
     * addLink clear it.
     */
    private StringBuffer textBuffer = new StringBuffer();

    private ScriptParser parser;

    /**
     * Tells addEntry and addLink whether to flush the buffer first; set by startSection, addError
     * and addInfo.
     */
    private boolean hasText = false;

    private String scriptName = null;

    private String scriptFileName;

    private String encoding = "";

    /**
     * Parent of the most recent print and its text node; while the parent is unchanged, emitPrint
     * appends to that node instead of creating another element.
     */
    private ScriptElement lastPrintNode;

    private TextNode scriptElement;

    /**
     * Cleared by addLink for restricted names and restored by addEntry and parse; while false,
     * section titles are dropped and nothing is flushed.
     */
    private boolean outputEnabled = true;

    public RootElement rootElement = null;

    /**
     * Collects callback failures; parse resets it to empty and fails if anything was added.
     */
    private String errorLog;

    private boolean validateOnly = false;

    private String namespaceUri = null;

    /**
     * When true, parse surrounds the input with an rsb:script element declaring both the rsb and
     * RSB prefixes.
     */
    public boolean includeWrapper = true;

    public RsbScriptHandler(String script) {
        if (script != null) {
            // The name is derived from the normalized path, not from the argument as given.
            this.scriptFileName = RsbUtils.normalize((ExecutionContext2) null, script);
            this.scriptName = RsbUtils.nameOf(this.scriptFileName);
        }
        this.lastPrintNode = null;
        this.scriptElement = null;
    }

    public RsbScriptHandler(String scriptFilename, String rerportName) {
        this.scriptFileName = scriptFilename;
        this.scriptName = rerportName;
        this.lastPrintNode = null;
        this.scriptElement = null;
    }

    @Override
    public RootElement getRootElement() {
        return rootElement;
    }

    @Override
    public void execute(ExecutionContext2 context) throws ConnectorException2 {
        try {
            if (this.scriptName != null) {
                // Push and pop use the same null test, and the pop sits in finally, so the scope
                // stack stays balanced even when execution throws.
                context.scopeStack.push(this.scriptName);
            }
            if (rootElement != null) {
                rootElement.execute(context);
            }
        } finally {
            if (this.scriptName != null) {
                context.scopeStack.pop();
            }
        }
    }

    private void printText(String text) throws ConnectorException2 {
        String result;
        // Encodes with the default encoding unless namespaceUri is set, then parses the encoded
        // result as source, passing the raw text in the base URI slot.
        if (RsbUtils.isBlank(namespaceUri)) {
            result = RsbUtils.encode(null, text, Encodings.DEFAULT);
        } else {
            result = RsbUtils.encode((EncodeSettings) null, text, namespaceUri);
        }
        this.parse(this.scriptName, text, result, null, null);
    }

    private void flushText() {
        // Keeps only the text before the last newline and drops a carriage return just before it:
        // "ab\r\ncd" emits "ab"; with no newline the whole buffer is emitted.
        int pos = this.textBuffer.lastIndexOf("\n");
        String text = null;
        if (pos != -1) {
            if (pos > 0 && this.textBuffer.charAt(pos - 1) == '\r') {
                pos--;
            }
            text = this.textBuffer.substring(0, pos);
        } else {
            text = this.textBuffer.toString();
        }
        emitPrint(text);
    }

    private void emitPrint(String text) {
        try {
            ScriptElement curParent = this.parser.currentNode;
            // Without a current node there is nowhere to attach the print, so the text is dropped.
            if (curParent == null) {
                return;
            }
            if (this.lastPrintNode == curParent && this.scriptElement != null) {
                this.scriptElement.appendText(text);
                return;
            }
            ScriptElement scriptElement = new ScriptElement(curParent, "http://www.scripting.example/ns?RsbOps/v2/",
                    "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, this.parser,
                    this.parser.nodeCount);
            scriptElement.text.append(text);
            ScriptStack.attach(scriptElement);
            curParent.appendChild(scriptElement);
            this.lastPrintNode = curParent;
            // Remembers the new element's handle so that later text under this parent is appended
            // to it.
            this.scriptElement = (TextNode) scriptElement.handle;
        } catch (ConnectorException2 e) {
            // Failures are only recorded here; parse raises them after all input has been fed.
            errorLog += "Code: " + e.getCode() + "\nMessage: " + ScriptException.format(e) + "\n";
        }
    }

    @Override
    public void startSection(String title) {
        if (!this.outputEnabled || title == null || title.length() == 0) {
            return;
        }
        // The title is emitted at once as its own print, then the buffer is cleared for the text
        // that follows.
        this.textBuffer.append(title);
        emitPrint(this.textBuffer.toString());
        this.hasText = true;
        this.textBuffer.setLength(0);
    }

    @Override
    public void endSection(String title) {
    }

    @Override
    public void addEntry(String type, String key, String value, boolean isJson) {
        if (this.hasText && this.outputEnabled) {
            // Pending text is written out before the reset below would discard it.
            flushText();
        }
        this.outputEnabled = true;
        this.textBuffer.setLength(0);
        this.hasText = false;

        ScriptElement scriptElement = this.parser.currentNode;
        try {
            ScriptStack.attach(scriptElement);
            // Forgetting the remembered text node makes the next print start a new element rather
            // than append to an old one.
            if (this.scriptElement != null) {
                this.scriptElement = null;
            }
        } catch (ConnectorException2 e) {
            errorLog += e.getCode() + " -- " + e.getDetail() + " -- " + ScriptException.format(e) + "\n";
        }
    }

    @Override
    public void addNote(String content) {
    }

    @Override
    public void setLevelText(int level, String text) {
    }

    @Override
    public void addItems(String label, String[] items) {
    }

    @Override
    public void addWarning(String message) {
        // Only buffers the message; hasText is not set, so a later flush writes it only if another
        // call has already set that flag.
        this.textBuffer.append(message);
    }

    @Override
    public void addError(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        ScriptElement curParent = this.parser.currentNode;
        if (curParent == null) {
            return;
        }
        try {
            ScriptElement scriptElement = new ScriptElement(curParent, "http://www.scripting.example/ns?RsbOps/v2/",
                    "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, this.parser,
                    this.parser.nodeCount);
            // Errors are marked as <!message>, and addInfo uses <?message?>; each gets its own
            // print element and is not merged with others.
            scriptElement.text.append("<!" + message + ">");
            ScriptStack.attach(scriptElement);
            curParent.appendChild(scriptElement);
        } catch (ConnectorException2 e) {
            errorLog += "Code: " + e.getCode() + "\nMessage: " + ScriptException.format(e) + "\n";
        }
        this.hasText = true;
    }

    @Override
    public void addInfo(String message) {
        if (message == null || message.length() == 0) {
            return;
        }
        ScriptElement curParent = this.parser.currentNode;
        if (curParent == null) {
            return;
        }
        try {
            ScriptElement scriptElement = new ScriptElement(curParent, "http://www.scripting.example/ns?RsbOps/v2/",
                    "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, this.parser,
                    this.parser.nodeCount);
            scriptElement.text.append("<?" + message + "?>");
            ScriptStack.attach(scriptElement);
            curParent.appendChild(scriptElement);
        } catch (ConnectorException2 e) {
            errorLog += "Code: " + e.getCode() + "\nMessage: " + ScriptException.format(e) + "\n";
        }
        this.hasText = true;
    }

    @Override
    public void setProperty(String key, String value) {
    }

    @Override
    public void addLink(String type, String name, String link, boolean isJson) {
        if (this.hasText && this.outputEnabled) {
            flushText();
        }
        // A restricted name suppresses output until the next addEntry re-enables it.
        if (XmlRules.DEFAULT.isRestricted(name)) {
            this.outputEnabled = false;
        }

        this.textBuffer.setLength(0);
        this.hasText = false;
    }

    @Override
    public void addPair(String key, String value) {
    }

    public boolean isScriptAvailable() {
        if (this.scriptFileName != null && this.scriptFileName.equals("") == false) {
            FileSource fileSource = new DefaultFileSource(null);

            try {
                // Any exception from the existence check counts as the file not being available.
                return fileSource.exists(this.scriptFileName, "");
            } catch (Exception e1) {
                return false;
            }
        }
        return false;
    }

    public void run() throws ConnectorException2 {
        if (this.scriptFileName == null || this.scriptFileName.equals("")) {
            throw new ConnectorException2("rsb:parse", "The script filename should be specified.");
        }
        if (isScriptAvailable() == false) {
            throw new ConnectorException2("rsb:parse", "The file '" + this.scriptFileName + "' does not exist.");
        }
        printText(this.scriptFileName);
    }

    public void parse(String filename, String baseUri, String source, String preInclude, String include)
            throws ConnectorException2 {
        try {
            this.scriptName = filename;
            // A fresh parser is built on every call, so no node state carries over from an earlier
            // parse.
            this.parser = new ScriptParser(this, this);
            this.parser.setValidateOnly(this.validateOnly);
            this.parser.setNamespaceAware(true);
            if (baseUri == null) {
                baseUri = "";
            }
            this.parser.baseUri = baseUri;
            this.parser.sourceName = filename;
            ParserSetup.setup(this.parser);

            // Reset before any text is fed, since callbacks during parsing append to it.
            this.errorLog = "";
            this.encoding = source;
            if (includeWrapper) {
                // open the wrapping script element
                this.parser.parseText(
                        "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns?RsbOps/v2/\" xmlns:RSB=\"http://www.scripting.example/ns?RsbOps/v2/\">");
            }
            if (preInclude != null) {
                // parse the includes
                this.parser.parseText(preInclude);
            }
            // Marks where the parsed content starts: the last node created by the wrapper and
            // pre-include, and the nesting level at that point.
            this.parser.baseIndex = this.parser.nodeCount - 1;
            this.parser.baseLevel = this.parser.level;
            this.outputEnabled = true;
            // parse the contents
            this.parser.parseText(source);
            if (include != null) {
                // parse the includes
                this.parser.parseText(include);
            }
            if (includeWrapper) {
                this.parser.parseText("</rsb:script>");
            }
            // Errors recorded by callbacks fail the parse only after the closing wrapper has been
            // fed.
            if (!this.errorLog.equals("")) {
                throw new ConnectorException2("rsb:parse", "\n" + this.errorLog);
            }
            finishParse();
            if (this.rootElement == null) {
                throw new ConnectorException2("rsb:parse",
                        "The RSBScript being parsed is not a well structured XML document.");
            }

        } catch (Exception e) {
            // Every failure, including the ConnectorException2 thrown above, is rewrapped together
            // with the error log and the formatted cause.
            throw new ConnectorException2("rsb:parse", "\n" + this.errorLog + "\n " + ScriptException.format(e));
        }
    }

    private void finishParse() throws ScriptException {

        // Closing scope "/" leaves the parser's current node at the root; a handle that is not a
        // RootElement raises ClassCastException, which parse rewraps.
        this.parser.closeScope("/");

        this.rootNode = this.parser.currentNode;
        this.rootElement = (RootElement) this.rootNode.handle;
    }
}
