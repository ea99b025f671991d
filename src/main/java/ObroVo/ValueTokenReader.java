/*
 * Reads column values from JSON text for the grouped cursor. parseFlags must run first: it builds
 * a lenient JsonValueParser, reads the top-level token, positions the parser at the path and
 * records whether that token is type 1. The other methods query that parser, and a dirty
 * resetSource drops it so that the next parseFlags rebuilds it.
 */
package ObroVo;

//this class is responsible for doing text specific work such as handling
//quoted columns and scalar "$" values.
//
class ValueTokenReader extends AbstractGroupedCursor {

    private JsonValueParser parser;
    private boolean quoted;


    public ValueTokenReader(ColumnAlterSpec columns, int offset, TableDescriptor options) throws Exception {
        super(columns, offset, options);
    }

    private String readValue(String value){
        if (value == null || value.length() == 0) {
            return value;
        }

        // Drops the first and last character, so a quoted abc comes back as abc.
        return value.substring(1, value.length()-1);
    }

    @Override
    protected String normalizeName(String name){
        return (StringTools.isNullOrEmpty(name)) ? "$" : name;
    }

    @Override
    protected void resetSource(boolean isDirty) throws Exception {
        if (!isDirty) {
            return;
        }

        parser = null;
    }

    //verifies if a given value token matches a particular column key.
    @Override
    protected boolean matchesKey(String key, int index) {

        // Uses index-1 and the quoted flag from the last parseFlags; returns false before any
        // parse.
        return parser != null && parser.findKey(formatKey(key, index-1, quoted));

    }

    @Override
    protected String lookup(String key){

        return (parser == null) ? null : super.lookup(key);

    }

    @Override
    protected String readSourceValue(String key) throws Exception {

        // When the key is missing, only a childless node asked for "##value" goes on to read its
        // own token.
        if(!parser.findKey(key)){
            if(parser.childCount() > 0)
                return null;

            if(!StringTools.equalsText("##value", key))
                return null;
        }

        String value = null;

        switch(parser.tokenType()){
            case 2:
               value = readValue(parser.getText()); //removes quotes
                break;
            case 3:
            case 4:
                value = parser.getText();
                break;
        }

        return value;
    }

    @Override
    protected int columnCount() {
        return parser.childCount();
    }

    @Override
    protected String columnNameAt(int index) {
        return parser.childNameAt(index);
    }

    @Override
    protected boolean[] parseFlags(String key, String value) {

        boolean[] flags;

        parser = new JsonValueParser();
        parser.setLenient(true);
        // The key argument is the text that is parsed; value is the path.
        parser.setInput(key);
        parser.nextToken(); //read the top level token
        parser.setPath(value);

        quoted = parser.tokenType() == 1;

        flags = new boolean[]{quoted, parser.childCount() == 0};

        return flags;

    }

}
