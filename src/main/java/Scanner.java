import java.util.Vector;

/**
 ** Finds the tokens that LincDoc colours in a chunk of text: keywords (category 0), operators
 ** (category 1) and comments (category 2). Positions are relative to the chunk.
 */
public class Scanner
{
    static final String[] KEYWORDS = { "seq", "hyp", "goal", "pi", "sigma", "true", "false" };
    // Longer operators first, so ":=" and "=>" are not taken as "=".
    static final String[] OPERATORS = { ":=", "=>", "&", ";", "=", "\\" };

    public Vector pos = new Vector();
    public Vector len = new Vector();
    public Vector cat = new Vector();

    static boolean isIdentChar(char c){
        return Character.isLetterOrDigit(c) || c == '_' || c == '\'';
    }

    /**
     * Scans the chunk and records each token's position, length and category.
     */
    public void scanString(String text){
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '%') {
                // A comment runs to the end of its line; the chunk may hold more lines.
                int j = text.indexOf('\n', i);
                if (j < 0) j = text.length();
                add(i, j - i, 2);
                i = j;
                continue;
            }
            if (isIdentChar(c)) {
                int j = i;
                while (j < text.length() && isIdentChar(text.charAt(j))) ++j;
                String word = text.substring(i, j);
                for (int k = 0; k < KEYWORDS.length; ++k)
                    if (KEYWORDS[k].equals(word)) add(i, j - i, 0);
                i = j;
                continue;
            }
            int opLen = 1;
            for (int k = 0; k < OPERATORS.length; ++k)
                if (text.startsWith(OPERATORS[k], i)) {
                    add(i, OPERATORS[k].length(), 1);
                    opLen = OPERATORS[k].length();
                    break;
                }
            i += opLen;
        }
    }

    private void add(int p, int l, int c){
        pos.addElement(Integer.valueOf(p));
        len.addElement(Integer.valueOf(l));
        cat.addElement(Integer.valueOf(c));
    }
}
