/*
 * Stand-in for the prover server: the L-Prolog simulator tjsim running the lincserver module,
 * which cannot be had here. stubs/tjsim runs this file with java. Like the server, it reads the
 * dot-files in the current folder (.rule, .in.seq, .cur.def, .main.fo, .in.fo), applies the rule
 * for real, writes the premises to .out.seq (def-r-clause: its clauses to .in.fo) and "ok" to
 * .synsvr.txt, and says on standard output what it did or why the rule failed.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class LincServer {

    /** An expression: op is "id", "app" (l applied to r), "lam" (name\ r) or one of OPS. */
    record E(String op, String name, E l, E r) {}

    record Seq(String name, List<E> hyps, E goal) {}

    /** A definition clause HEAD := BODY; vars are its variables, in order of appearance. */
    record Clause(E head, E body, List<String> vars) {}

    static final class Fail extends RuntimeException {
        Fail(String why) { super(why); }
    }

    /** Binary operators from the loosest: =>, ; and & group to the right, = not at all. */
    static final List<String> OPS = List.of("=>", ";", "&", "=");
    static final E TRUE = id("true"), FALSE = id("false");
    static final Map<String, String> SHAPE = Map.of("&", "A & B", ";", "A ; B", "=>", "A => B",
            "=", "S = T", "pi", "pi x\\ A", "sigma", "sigma x\\ A");
    /** The shape each rule works on, on the goal (-r) or on the hypothesis (-l). */
    static final Map<String, String> RULE_SHAPE = Map.ofEntries(Map.entry("and-r", "&"),
            Map.entry("or-r1", ";"), Map.entry("or-r2", ";"), Map.entry("imp-r", "=>"),
            Map.entry("pi-r", "pi"), Map.entry("sigma-r", "sigma"), Map.entry("and-l", "&"),
            Map.entry("or-l", ";"), Map.entry("imp-l", "=>"), Map.entry("sigma-l", "sigma"),
            Map.entry("pi-l", "pi"), Map.entry("eq-l", "="));
    static final List<String> CLOSING = List.of("top", "bot", "init", "eq-r");
    static final List<String> FOCUS_LEFT = List.of("and-l", "or-l", "sigma-l");
    static final List<String> FOCUS_RIGHT = List.of("imp-r", "and-r", "pi-r");

    static E id(String n) { return new E("id", n, null, null); }
    static E app(E f, E a) { return new E("app", null, f, a); }
    static E lam(String x, E b) { return new E("lam", x, null, b); }
    static E op(String o, E l, E r) { return new E(o, null, l, r); }

    // ---------------------------------------------------------------- syntax

    static boolean identChar(char c) { return Character.isLetterOrDigit(c) || c == '_' || c == '\''; }

    static boolean isIdent(String s) { return !s.isEmpty() && s.chars().allMatch(c -> identChar((char) c)); }

    /** A name that is a variable where it is not bound. */
    static boolean isVarName(String n) { return Character.isUpperCase(n.charAt(0)) || n.charAt(0) == '_'; }

    static List<String> lex(String s) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < s.length();) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '%') {
                while (i < s.length() && s.charAt(i) != '\n') i++;
            } else if (identChar(c)) {
                int j = i;
                while (j < s.length() && identChar(s.charAt(j))) j++;
                t.add(s.substring(i, j));
                i = j;
            } else if (s.startsWith(":=", i) || s.startsWith("=>", i)) {
                t.add(s.substring(i, i + 2));
                i += 2;
            } else if ("()\\&;=.".indexOf(c) >= 0) {
                t.add(String.valueOf(c));
                i++;
            } else {
                throw new Fail("unexpected character '" + c + "'");
            }
        }
        return t;
    }

    static final class Parser {
        final List<String> tokens;
        int at;

        Parser(String text) { tokens = lex(text); }

        String peek() { return at < tokens.size() ? tokens.get(at) : ""; }

        boolean eat(String s) {
            if (!peek().equals(s)) return false;
            at++;
            return true;
        }

        void expect(String s) {
            if (!eat(s)) throw new Fail("expected '" + s + "' but found " + found());
        }

        String found() { return peek().isEmpty() ? "the end" : "'" + peek() + "'"; }

        void end() {
            if (!peek().isEmpty()) throw new Fail("unexpected " + found());
        }

        String ident() {
            if (!isIdent(peek())) throw new Fail("expected a name but found " + found());
            return tokens.get(at++);
        }

        /** Level 0 to 3 are the operators of OPS, level 4 application. */
        E expr(int level) {
            if (level == OPS.size()) {
                E f = atom();
                while (peek().equals("(") || isIdent(peek())) f = app(f, atom());
                return f;
            }
            E left = expr(level + 1);
            String o = OPS.get(level);
            if (!eat(o)) return left;
            return op(o, left, expr(o.equals("=") ? level + 1 : level));
        }

        E atom() {
            if (eat("(")) {
                E e = expr(0);
                expect(")");
                return e;
            }
            String n = ident();
            // The body of x\ runs as far right as it can.
            return eat("\\") ? lam(n, expr(0)) : id(n);
        }
    }

    static E parse(String text) {
        Parser p = new Parser(text);
        E e = p.expr(0);
        p.end();
        return e;
    }

    static Seq parseSeq(String text) {
        Parser p = new Parser(text);
        p.expect("seq");
        String name = p.ident();
        p.expect(".");
        List<E> hyps = new ArrayList<>();
        while (p.eat("hyp")) {
            hyps.add(p.expr(0));
            p.expect(".");
        }
        p.expect("goal");
        E goal = p.expr(0);
        p.expect(".");
        p.end();
        return new Seq(name, hyps, goal);
    }

    static List<Clause> parseDef(String text) {
        Parser p = new Parser(text);
        List<Clause> def = new ArrayList<>();
        while (!p.peek().isEmpty()) {
            E head = p.expr(0);
            if (pred(head) == null) throw new Fail("a clause head must be an atom p T1 .. Tn");
            E body = p.eat(":=") ? p.expr(0) : TRUE;
            p.expect(".");
            Set<String> vars = new LinkedHashSet<>();
            free(head, Set.of(), vars);
            free(body, Set.of(), vars);
            vars.removeIf(v -> !isVarName(v));
            def.add(new Clause(head, body, new ArrayList<>(vars)));
        }
        return def;
    }

    static String print(E e) { return print(e, 0, true); }

    /**
     * Prints e where an expression of the given level may stand, with parentheses only where it
     * would read back otherwise; last says that nothing follows e, so a lambda needs none.
     */
    static String print(E e, int level, boolean last) {
        if (e.op.equals("id")) return e.name;
        if (e.op.equals("lam")) {
            String s = e.name + "\\ " + print(e.r, 0, true);
            return last ? s : "(" + s + ")";
        }
        boolean isApp = e.op.equals("app");
        int own = isApp ? OPS.size() : OPS.indexOf(e.op);
        boolean paren = level > own;
        boolean rightLast = paren || last;
        String s;
        if (isApp) {
            s = print(e.l, own, false) + " " + print(e.r, own + 1, rightLast);
        } else {
            int right = e.op.equals("=") ? own + 1 : own;
            s = print(e.l, own + 1, false) + " " + e.op + " " + print(e.r, right, rightLast);
        }
        return paren ? "(" + s + ")" : s;
    }

    static String show(Seq q) {
        StringBuilder b = new StringBuilder("seq " + q.name + ".\n");
        for (E h : q.hyps) b.append("hyp ").append(print(h)).append(".\n");
        return b.append("goal ").append(print(q.goal)).append(".\n").toString();
    }

    static String show(Clause c) {
        return c.body.equals(TRUE) ? print(c.head) : print(c.head) + " := " + print(c.body);
    }

    // ---------------------------------------------------------------- terms

    /** The predicate of an atom p T1 .. Tn, or null. */
    static String pred(E e) {
        while (e.op.equals("app")) e = e.l;
        if (!e.op.equals("id") || isVarName(e.name)) return null;
        return List.of("pi", "sigma", "true", "false").contains(e.name) ? null : e.name;
    }

    static List<E> args(E e) {
        List<E> a = new ArrayList<>();
        for (; e.op.equals("app"); e = e.l) a.add(0, e.r);
        return a;
    }

    /** The abstraction x\ A of pi x\ A or sigma x\ A, or null. */
    static E quantified(E e, String q) {
        return e.op.equals("app") && e.l.equals(id(q)) && e.r.op.equals("lam") ? e.r : null;
    }

    static boolean hasShape(E e, String shape) {
        return shape.equals("pi") || shape.equals("sigma") ? quantified(e, shape) != null : e.op.equals(shape);
    }

    /** Adds the names that occur free in e, in order. */
    static void free(E e, Set<String> bound, Set<String> out) {
        if (e.op.equals("id")) {
            if (!bound.contains(e.name)) out.add(e.name);
        } else if (e.op.equals("lam")) {
            Set<String> b = new HashSet<>(bound);
            b.add(e.name);
            free(e.r, b, out);
        } else {
            free(e.l, bound, out);
            free(e.r, bound, out);
        }
    }

    /** Every name in e, bound ones too. */
    static void names(E e, Set<String> out) {
        if (e.name != null) out.add(e.name);
        if (e.l != null) names(e.l, out);
        if (e.r != null) names(e.r, out);
    }

    static Set<String> names(Seq q) {
        Set<String> out = new HashSet<>(Set.of(q.name));
        for (E h : q.hyps) names(h, out);
        names(q.goal, out);
        return out;
    }

    /** base, or base with the first number that makes it new; the name is then taken. */
    static String fresh(String base, Set<String> taken) {
        String n = base;
        for (int i = 1; taken.contains(n); i++) n = base + i;
        taken.add(n);
        return n;
    }

    /** Replaces the free names of e by m, renaming a binder that would capture. */
    static E subst(E e, Map<String, E> m) {
        if (m.isEmpty()) return e;
        if (e.op.equals("id")) return m.getOrDefault(e.name, e);
        if (!e.op.equals("lam")) return new E(e.op, null, subst(e.l, m), subst(e.r, m));
        Map<String, E> inner = new HashMap<>(m);
        inner.remove(e.name);
        Set<String> used = new HashSet<>();
        for (E v : inner.values()) free(v, Set.of(), used);
        if (!used.contains(e.name)) return lam(e.name, subst(e.r, inner));
        names(e.r, used);
        used.addAll(inner.keySet());
        String y = fresh(e.name, used);
        return lam(y, subst(subst(e.r, Map.of(e.name, id(y))), inner));
    }

    static Seq subst(Seq q, Map<String, E> m) {
        return new Seq(q.name, q.hyps.stream().map(h -> subst(h, m)).toList(), subst(q.goal, m));
    }

    /** body with xs replaced by ts, for an invariant x1\ .. xn\ body. */
    static E instantiate(List<String> xs, E body, List<E> ts) {
        Map<String, E> m = new HashMap<>();
        for (int i = 0; i < xs.size(); i++) m.put(xs.get(i), ts.get(i));
        return subst(body, m);
    }

    /**
     * First-order unification with occurs check, extending the substitution s, which stays
     * applied through. Only free names that var accepts are bound; binders match the same name.
     */
    static boolean unify(E a, E b, Map<String, E> s, Predicate<String> var, Set<String> bound) {
        a = subst(a, s);
        b = subst(b, s);
        if (a.equals(b)) return true;
        if (a.op.equals("id") && var.test(a.name) && !bound.contains(a.name)) return bind(a.name, b, s, bound);
        if (b.op.equals("id") && var.test(b.name) && !bound.contains(b.name)) return bind(b.name, a, s, bound);
        if (!a.op.equals(b.op) || a.op.equals("id")) return false;
        if (a.op.equals("lam")) {
            if (!a.name.equals(b.name)) return false;
            Set<String> inner = new HashSet<>(bound);
            inner.add(a.name);
            return unify(a.r, b.r, s, var, inner);
        }
        return unify(a.l, b.l, s, var, bound) && unify(a.r, b.r, s, var, bound);
    }

    static boolean bind(String x, E t, Map<String, E> s, Set<String> bound) {
        Set<String> fv = new HashSet<>();
        free(t, Set.of(), fv);
        if (fv.contains(x) || fv.stream().anyMatch(bound::contains)) return false;
        Map<String, E> one = Map.of(x, t);
        s.replaceAll((k, v) -> subst(v, one));
        s.put(x, t);
        return true;
    }

    // ---------------------------------------------------------------- the server

    final Seq seq;
    List<Clause> def;

    LincServer(Seq seq) { this.seq = seq; }

    static String read(String file) {
        try {
            return Files.readString(Path.of(file));
        } catch (IOException e) {
            throw new Fail("cannot read " + file);
        }
    }

    List<Clause> def() {
        if (def == null) {
            try {
                def = parseDef(read(".cur.def"));
            } catch (Fail f) {
                throw new Fail("the definition: " + f.getMessage());
            }
        }
        return def;
    }

    List<Clause> clausesOf(String p) {
        return def().stream().filter(c -> p.equals(pred(c.head))).toList();
    }

    boolean defined(E e) {
        return pred(e) != null && !clausesOf(pred(e)).isEmpty();
    }

    /** The term typed in, from .in.fo. */
    static E term() {
        String t = read(".in.fo").trim();
        if (t.replaceAll("[()\\s]", "").isEmpty()) throw new Fail("no term was given");
        try {
            return parse(t);
        } catch (Fail f) {
            throw new Fail("the term " + t + ": " + f.getMessage());
        }
    }

    /** The invariant x1\ .. xn\ F typed in for q: xs, F, and the names that q and it take. */
    record Invariant(List<String> xs, E f, Set<String> taken) {}

    /** The invariant typed in, which must bind n variables. */
    static Invariant invariant(int n, Seq q) {
        E inv = term();
        List<String> xs = new ArrayList<>();
        E f = inv;
        for (; f.op.equals("lam"); f = f.r) xs.add(f.name);
        need(xs.size() == n, "the invariant " + print(inv) + " must bind " + n + " variable(s)");
        Set<String> taken = names(q);
        names(inv, taken);
        return new Invariant(xs, f, taken);
    }

    /** e with every atom p V1 .. Vn in it replaced by the invariant's body at V1 .. Vn. */
    static E replacePred(E e, String p, List<String> xs, E f) {
        if (p.equals(pred(e)) && args(e).size() == xs.size()) return instantiate(xs, f, args(e));
        if (e.op.equals("id")) return e;
        return new E(e.op, e.name, e.l == null ? null : replacePred(e.l, p, xs, f), replacePred(e.r, p, xs, f));
    }

    static E disjunction(List<E> fs) {
        E d = fs.get(fs.size() - 1);
        for (int i = fs.size() - 2; i >= 0; i--) d = op(";", fs.get(i), d);
        return d;
    }

    static E sigmas(List<String> vars, E body) {
        for (int i = vars.size() - 1; i >= 0; i--) body = app(id("sigma"), lam(vars.get(i), body));
        return body;
    }

    static Clause renamed(Clause c, Set<String> taken) {
        Map<String, E> m = new HashMap<>();
        List<String> vars = new ArrayList<>();
        for (String v : c.vars) {
            vars.add(fresh(v, taken));
            m.put(v, id(vars.get(vars.size() - 1)));
        }
        return new Clause(subst(c.head, m), subst(c.body, m), vars);
    }

    static Seq withGoal(Seq q, E goal) { return new Seq(q.name, q.hyps, goal); }

    static Seq withHyps(Seq q, int i, E... by) {
        List<E> hyps = new ArrayList<>(q.hyps.subList(0, i));
        hyps.addAll(Arrays.asList(by));
        hyps.addAll(q.hyps.subList(i + 1, q.hyps.size()));
        return new Seq(q.name, hyps, q.goal);
    }

    static void need(boolean ok, String why) {
        if (!ok) throw new Fail(why);
    }

    boolean closes(String rule, Seq q) {
        switch (rule) {
            case "top": return q.goal.equals(TRUE);
            case "bot": return q.hyps.contains(FALSE);
            case "init": return q.hyps.contains(q.goal);
            default: return q.goal.op.equals("=") && q.goal.l.equals(q.goal.r);
        }
    }

    /** Whether the left rule can take the hypothesis h. */
    boolean fits(String rule, E h) {
        if (rule.equals("weak-l") || rule.equals("contr-l")) return true;
        if (rule.equals("def-l") || rule.equals("ind-l")) return defined(h);
        if (!RULE_SHAPE.containsKey(rule) || !rule.endsWith("-l")) throw new Fail("unknown rule " + rule);
        return hasShape(h, RULE_SHAPE.get(rule));
    }

    /** The index of the chosen hypothesis in .main.fo, which the rule must take. */
    int chosen(String rule) {
        E h = parse(read(".main.fo"));
        int i = seq.hyps.indexOf(h);
        need(i >= 0, "the hypothesis " + print(h) + " is not in the sequent");
        if (!fits(rule, h)) {
            String shape = RULE_SHAPE.get(rule);
            throw new Fail("the hypothesis " + print(h)
                    + (shape == null ? " is not an atom of a defined predicate" : " is not of the form " + SHAPE.get(shape)));
        }
        return i;
    }

    /** The body of pi x\ A or sigma x\ A in q, with x a fresh eigenvariable or the term typed in. */
    static E open(E quantified, boolean eigen, Seq q) {
        E a = quantified.r;
        E t = eigen ? id(fresh(a.name.toUpperCase(), names(q))) : term();
        return subst(a.r, Map.of(a.name, t));
    }

    /** The rules that work on the goal. */
    List<Seq> right(String rule, Seq q) {
        if (CLOSING.contains(rule)) {
            need(closes(rule, q), "the sequent is not closed by " + rule);
            return List.of();
        }
        E g = q.goal;
        need(hasShape(g, RULE_SHAPE.get(rule)), "the goal is not of the form " + SHAPE.get(RULE_SHAPE.get(rule)));
        switch (rule) {
            case "and-r": return List.of(withGoal(q, g.l), withGoal(q, g.r));
            case "or-r1": return List.of(withGoal(q, g.l));
            case "or-r2": return List.of(withGoal(q, g.r));
            case "imp-r": {
                List<E> hyps = new ArrayList<>(q.hyps);
                hyps.add(g.l);
                return List.of(new Seq(q.name, hyps, g.r));
            }
            default: return List.of(withGoal(q, open(g, rule.equals("pi-r"), q)));
        }
    }

    /** The rules that work on the hypothesis i of q. */
    List<Seq> left(String rule, Seq q, int i) {
        E h = q.hyps.get(i);
        switch (rule) {
            case "and-l": return List.of(withHyps(q, i, h.l, h.r));
            case "or-l": return List.of(withHyps(q, i, h.l), withHyps(q, i, h.r));
            case "imp-l": return List.of(withGoal(withHyps(q, i), h.l), withHyps(q, i, h.r));
            case "weak-l": return List.of(withHyps(q, i));
            case "contr-l": return List.of(withHyps(q, i, h, h));
            case "eq-l": {
                Map<String, E> s = new HashMap<>();
                if (!unify(h.l, h.r, s, LincServer::isVarName, Set.of())) return List.of();
                return List.of(subst(withHyps(q, i), s));
            }
            case "def-l": return defLeft(q, i);
            case "ind-l": return induction(q, i);
            default: return List.of(withHyps(q, i, open(h, rule.equals("sigma-l"), q)));
        }
    }

    /** The goal of q unfolded by the clause, if its head matches the goal, else null. */
    static E unfold(Seq q, Clause c) {
        Clause r = renamed(c, names(q));
        Map<String, E> s = new HashMap<>();
        if (!unify(r.head, q.goal, s, r.vars::contains, Set.of())) return null;
        List<String> rest = new ArrayList<>(r.vars);
        rest.removeAll(s.keySet());
        return sigmas(rest, subst(r.body, s));
    }

    List<Seq> defLeft(Seq q, int i) {
        E h = q.hyps.get(i);
        List<Seq> premises = new ArrayList<>();
        for (Clause c : clausesOf(pred(h))) {
            Clause r = renamed(c, names(q));
            Map<String, E> s = new HashMap<>();
            if (unify(r.head, h, s, LincServer::isVarName, Set.of())) premises.add(subst(withHyps(q, i, r.body), s));
        }
        return premises;
    }

    List<Seq> induction(Seq q, int i) {
        E h = q.hyps.get(i);
        String p = pred(h);
        Invariant inv = invariant(args(h).size(), q);
        List<String> xs = inv.xs;
        E f = inv.f;
        List<Seq> premises = new ArrayList<>();
        for (Clause c : clausesOf(p)) {
            Clause r = renamed(c, new HashSet<>(inv.taken));
            premises.add(new Seq(q.name, List.of(replacePred(r.body, p, xs, f)), instantiate(xs, f, args(r.head))));
        }
        premises.add(withHyps(q, i, instantiate(xs, f, args(h))));
        return premises;
    }

    List<Seq> coinduction(Seq q) {
        String p = pred(q.goal);
        need(p != null && defined(q.goal), "the goal is not an atom of a defined predicate");
        Invariant inv = invariant(args(q.goal).size(), q);
        List<String> xs = inv.xs;
        E f = inv.f;
        Set<String> taken = inv.taken;
        List<E> fresh = new ArrayList<>();
        for (String x : xs) fresh.add(id(fresh(x.toUpperCase(), taken)));
        List<E> cases = new ArrayList<>();
        for (Clause c : clausesOf(p)) {
            Clause r = renamed(c, new HashSet<>(taken));
            List<E> us = args(r.head);
            E conj = replacePred(r.body, p, xs, f);
            for (int k = xs.size() - 1; k >= 0; k--) conj = op("&", op("=", fresh.get(k), us.get(k)), conj);
            cases.add(sigmas(r.vars, conj));
        }
        return List.of(withGoal(q, instantiate(xs, f, args(q.goal))),
                new Seq(q.name, List.of(instantiate(xs, f, fresh)), disjunction(cases)));
    }

    /** One step of focusing: the premises of the first rule that applies, or null. */
    List<Seq> focusStep(Seq q, boolean eql) {
        for (String r : CLOSING) if (closes(r, q)) return List.of();
        for (String r : eql ? List.of("and-l", "or-l", "sigma-l", "eq-l") : FOCUS_LEFT)
            for (int i = 0; i < q.hyps.size(); i++) if (fits(r, q.hyps.get(i))) return left(r, q, i);
        for (String r : FOCUS_RIGHT) if (hasShape(q.goal, RULE_SHAPE.get(r))) return right(r, q);
        return null;
    }

    void focus(Seq q, boolean eql, List<Seq> open) {
        List<Seq> premises = focusStep(q, eql);
        if (premises == null) open.add(q);
        else for (Seq p : premises) focus(p, eql, open);
    }

    /** Applies the rule: the premises, or for hyp-R and def-r-clause the printed list. */
    String apply(String rule) {
        if (rule.startsWith("hyp-")) {
            String r = rule.substring(4);
            List<String> hyps = new ArrayList<>();
            for (E h : seq.hyps) if (fits(r, h)) hyps.add(print(h));
            need(!hyps.isEmpty(), "no hypothesis fits " + r);
            return String.join("%", hyps);
        }
        List<Seq> premises;
        switch (rule) {
            case "def-r": case "def-r-inst": case "def-r-clause": {
                String p = pred(seq.goal);
                need(p != null, "the goal is not an atom");
                List<Clause> cs = clausesOf(p);
                need(!cs.isEmpty(), p + " is not defined");
                List<E> bodies = new ArrayList<>();
                List<String> shown = new ArrayList<>();
                for (Clause c : cs) {
                    E body = unfold(seq, c);
                    if (body == null) continue;
                    bodies.add(body);
                    shown.add(show(c));
                }
                need(!bodies.isEmpty(), "no clause matches the goal " + print(seq.goal));
                if (rule.equals("def-r-clause")) return String.join("%", shown);
                premises = List.of(withGoal(seq, disjunction(bodies)));
                break;
            }
            case "def-r-select": case "def-r-one": {
                String text = read(".main.fo").trim();
                while (text.startsWith("(") && text.endsWith(")")) text = text.substring(1, text.length() - 1).trim();
                E body = unfold(seq, parseDef(text + ".").get(0));
                need(body != null, "the clause " + text + " does not match the goal");
                premises = List.of(withGoal(seq, body));
                break;
            }
            case "coind-r": premises = coinduction(seq); break;
            case "focus": case "focus-eql": {
                boolean eql = rule.equals("focus-eql");
                List<Seq> first = focusStep(seq, eql);
                need(first != null, "no rule applies");
                premises = new ArrayList<>();
                for (Seq p : first) focus(p, eql, premises);
                break;
            }
            default:
                if (rule.endsWith("-l")) premises = left(rule, seq, chosen(rule));
                else if (CLOSING.contains(rule) || RULE_SHAPE.containsKey(rule)) premises = right(rule, seq);
                else throw new Fail("unknown rule " + rule);
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < premises.size(); i++) {
            Seq p = premises.get(i);
            out.add(show(new Seq(seq.name + "_" + (i + 1), p.hyps, p.goal)));
        }
        return String.join("%", out);
    }

    public static void main(String[] args) throws IOException {
        String rule = "";
        try {
            rule = read(".rule").trim();
            Seq seq;
            try {
                seq = parseSeq(read(".in.seq"));
            } catch (Fail f) {
                throw new Fail("the sequent: " + f.getMessage());
            }
            String result = new LincServer(seq).apply(rule);
            Files.writeString(Path.of(rule.equals("def-r-clause") ? ".in.fo" : ".out.seq"), result);
            Files.writeString(Path.of(".synsvr.txt"), "ok");
            int n = result.isEmpty() ? 0 : result.split("%").length;
            String what = rule.startsWith("hyp-") ? " hypothesis(es)" : rule.equals("def-r-clause") ? " clause(s)" : " premise(s)";
            System.out.println(rule + ": " + (n == 0 ? "proved" : n + what));
        } catch (Fail f) {
            System.out.println(rule + " failed: " + f.getMessage());
        }
    }
}
