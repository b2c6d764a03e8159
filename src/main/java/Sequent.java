import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * class Sequent: a sequent with its name, rule, main formula and input expression
 */
public class Sequent implements Serializable
{
    ////////////////////////
    //Sequent related data
    ////////////////////////
    protected String name;
    /**
     * seq and name are set together by parse; name is derived from seq.
     */
    protected String seq;
    protected String rule;
    protected String exp;
    protected Boolean leaf;
    protected String mainForm;

    
    /**
     * class constructor: builds an open node from the sequent string
     */
    public Sequent(String seq)
	{
        //construct an empty Sequent
        this.rule = "";
        // An empty rule marks an open node; toString shows "Open node".
        this.leaf = Boolean.FALSE;
        this.mainForm="";
        this.exp="";
        parse(seq);
	}

    /**
     * class constructor with rule and leaf flag
     */
    public Sequent(String in, String rule, Boolean isLeaf)
	{
		// mainForm and exp stay null with this constructor, unlike the one-argument form.
		parse(in);
		this.rule = rule;
		leaf = isLeaf;
	}


    /**
     * get method
     */
    public String getName(){
        return name;
    }

    /**
     * get method
     */
    public String getSeq(){
        return seq;
    }

    /**
     * get method
     */
    public Boolean getLeaf(){
        return leaf;
    }

    /**
     * get method
     */
    public String getRule(){
        return rule;
    }

    /**
     * get method
     */
    public String getMainForm(){
        return mainForm;
    }




    /**
     * get method
     */
    public String getExp(){
        return exp;
    }

    /**
     * set method
     */
    public void setSeq(String in){
        parse(in);
    }

    /**
     * set method
     */
    public void setLeaf(Boolean leaf){
        this.leaf = leaf;
    }

    /**
     * set method
     */
    public void setRule(String rule){
        this.rule = rule;
    }

    /**
     * set method
     */
    public void setMainForm(String mainForm){
        this.mainForm = mainForm;
    }

    /**
     * set method
     */
    public void setExp(String exp){
        this.exp = exp;
    }

    /**
     *  parse a string of sequents separated by '%'
     */
    public static String[] parseSequents(String toParse){
        // "a%b%" gives {"a","b"}, because trailing empty pieces are dropped; a string without '%'
        // gives a one-element array.
        return toParse.split("%");
    }
    
    /**
      * parse the sequent string; the name is the part before the first '.'
      */
    public void parse(String in){
        // \x2E is '.', and limit 2 splits only at the first one: "h1.x.y" gives name "h1". Without
        // a '.', the whole string is the name.
        String [] be = in.split("\\x2E",2);
        if (be.length >= 1) 
            name=be[0];
        else name = "";
        seq = in;        
    }


    /**
     * Writing to the stream; mirror of readObject()
     */
    private void writeObject(ObjectOutputStream out) throws IOException, ClassNotFoundException{
        // The write order must match readObject exactly.
        out.defaultWriteObject();
        out.writeObject(mainForm);
        out.writeObject(rule);
        out.writeObject(exp);
        out.writeObject(leaf);
        out.writeObject(seq);
    }

    /**
     * Reading from the stream
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        mainForm = (String) in.readObject();
        rule = (String) in.readObject();
        exp =  (String) in.readObject();
        leaf = (Boolean) in.readObject();
        seq = (String) in.readObject();
        // name is not written separately; it is rebuilt from seq.
        parse(seq);
    }

    /**
     * rule must not be null here, or equals throws.
     */
    public  String toString(){
        String nodeStr;
        if (this.rule.equals(""))
            nodeStr = "Open node";
        else 
            nodeStr = rule;
        
        return nodeStr;		
    }
}
/**
 ** end of Sequent.java
 */
