/*
 * Parses the rest of a create statement for a database or a user; the tokenizer must stand just
 * before the DATABASE or USER keyword. It keeps the kind, the name, an if-exists flag and an
 * ordered option list. A user yields one PASSWORD option taken from IDENTIFIED BY. A database
 * yields comma-separated name = value pairs.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

final class CreateUserOrDatabaseStatement extends JoinQueryExpression {
    private ObjectType kind;
    private String name;
    private boolean ifExists = false;
    private ExpressionList<DatabaseOption> options = new ExpressionList<>();

    /**
     * Leaves every field at its default; clone fills them in afterwards.
     */
    public CreateUserOrDatabaseStatement() {
        super(null);
    }

    public CreateUserOrDatabaseStatement(ExpressionTokenizer tokenizer) throws Exception {
        super(null);
        Token tok = tokenizer.nextToken();
        if (tok.matches("DATABASE")) {
            kind = ObjectType.DATABASE;
        } else if (tok.matches("USER")) {
            kind = ObjectType.USER;
        } else {
            throw tokenizer.error(MessageFormatter3.format("Unknown token {0} encountered during parsing at position {1}",
                    new Object[]{tok.text, Integer.valueOf(tokenizer.position())}));
        }
        tok = tokenizer.nextToken();
        // ifExists becomes true for both IF EXISTS and IF NOT EXISTS, because NOT is consumed and
        // not recorded. If EXISTS does not follow, expect throws.
        if (tok.matches("IF")) {
            if (tokenizer.peek().matches("NOT")) {
                tokenizer.nextToken();
            }
            tokenizer.expect("EXISTS");
            tok = tokenizer.nextToken();
            ifExists = true;
        }
        // An end token where the name belongs, for example input that stops right after USER, is
        // reported as an unknown token.
        if (tok.isEnd()) {
            throw tokenizer.error(MessageFormatter3.format("Unknown token {0} encountered during parsing at position {1}",
                    new Object[]{tok.text, Integer.valueOf(tokenizer.position())}));
        }
        name = tok.text;
        if (kind == ObjectType.USER) {
            DatabaseOption passwordOption = new DatabaseOption();
            passwordOption.name = "PASSWORD";
            // Skips an optional host part: a token starting with @ is consumed, and a bare @ also
            // consumes the token after it.
            if (tokenizer.peek().text.startsWith("@")) {
                tok = tokenizer.nextToken();
                if (tok.text.equals("@")) {
                    tok = tokenizer.nextToken();
                }
            }
            tokenizer.expect("IDENTIFIED");
            tokenizer.expect("BY");
            tok = tokenizer.nextToken();
            passwordOption.value = tok.text;
            options.add(passwordOption);
        } else {
            // Each pass reads a name, =, and a value. It stops at end of input or when the next
            // token is not a comma. Example: VERSION = 2, owner = x gives VERSION then owner.
            while (!tokenizer.peek().isEnd()) {
                DatabaseOption option = new DatabaseOption();
                tok = tokenizer.nextToken();
                // Any casing of VERSION is stored upper case; other names keep their spelling.
                if (StringUtils.equalsIgnoreCase("VERSION", tok.text)) {
                    option.name = "VERSION";
                } else {
                    option.name = tok.text;
                }
                tokenizer.expect("=");
                tok = tokenizer.nextToken();
                option.value = tok.text;
                options.add(option);
                if (!tokenizer.peek().matches(",")) {
                    break;
                }
                tokenizer.nextToken();
            }
        }
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public ObjectType getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares names case-insensitively. Among duplicates the first parsed option wins, and null
     * means no match.
     */
    public DatabaseOption findOption(String name) {
        for (DatabaseOption option : options) {
            if (StringUtils.equalsIgnoreCase(option.name, name)) {
                return option;
            }
        }
        return null;
    }

    public List<String> getOptionNames() {
        List<String> names = new ArrayList<>();
        for (DatabaseOption option : options) {
            names.add(option.name);
        }
        return names;
    }

    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
    }

    @Override
    public Object clone() {
        CreateUserOrDatabaseStatement other = new CreateUserOrDatabaseStatement();
        other.kind = kind;
        other.name = name;
        other.ifExists = ifExists;
        // Options go through ExpressionList.clone instead of sharing this instance's list.
        other.options = (ExpressionList<DatabaseOption>) options.clone();
        return other;
    }
}
