/*
 * Drives an external tjsim process through files in the working directory. The setters store the
 * definitions, sequent, main formula and input text, and getHyp or execute_inf write them to
 * .cur.def, .in.seq, .main.fo and .in.fo before handing a rule name to callLProlog. callLProlog
 * writes the rule to .rule, resets .synsvr.txt to "wait", runs tjsim to completion, and counts the
 * query as successful only when the process exits with 0 and .synsvr.txt then starts with "ok". On
 * success the caller reads an output file and splits it into sequent strings with
 * Sequent.parseSequents, while log and result describe the most recent run.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class LPrologInterface{
    /**
     * Input modes for execute_inf: INPUT_MAINFO writes .main.fo, INPUT_EXP writes .in.fo,
     * INPUT_BOTH writes both, and NO_INPUT or any other value writes neither.
     */
    public static final int NO_INPUT = 0;
    public static final int INPUT_MAINFO = 1;
    public static final int INPUT_EXP = 2;
    public static final int INPUT_BOTH = 3;

    private boolean isdebug = false;

    private String def;
    private String seq;
    private String mainFo;
    private String input;
    /**
     * Holds the child's combined output followed by a status line appended by callLProlog.
     */
    private String log;
    /**
     * Set false at the start of getHyp and execute_inf and true only after they parse an output
     * file; callLProlog itself never changes it.
     */
    private boolean result = false;

    /**
      * constructor with empty definition, sequent, main formula and input
      */
    public LPrologInterface(){    
        // Starting from empty strings lets getHyp and execute_inf write their files even if no
        // setter has been called.
        def="";
        seq="";
        mainFo="";
        input="";
        log="";
    }

    /**
      * set the definitions written to .cur.def
      */
    public void setDefinition(String def){
        this.def = def;
    }

    /**
      * set the sequent for L-Prolog Program
      */
    public void setSequent(String seq){
        this.seq = seq;
    }

    /**
      * set the Main Formula of the sequent
      */
    public void setMainForm(String mainFo){
        this.mainFo = mainFo;
    }

    /**
      * set the user input expression
      */
    public void setInput(String input){
        this.input = input;
    }

    /**
      * set the debug mode flag
      */
    public void setDebugMode(boolean isdebug){
        this.isdebug = isdebug;
    }

    public String getLog(){
        return log;
    }
    
    public boolean isQueryOK(){
        return result;
    }

    /**
     * Returns whether the rule succeeded; every exception is turned into false plus a message on
     * standard error, so callers only see the boolean.
     */
    public boolean callLProlog(String rule){
        try{
            FileWriter fosrule=new FileWriter(".rule");      //to write to .rule
            fosrule.write(rule+"\n");	
            fosrule.close();
            // Writing "wait" first means a status file left over from an earlier run cannot be
            // read as success for this one.
            FileWriter fosw=new FileWriter(".synsvr.txt");   //to see if program is done
            fosw.write("wait");
            fosw.close();

           Process tjs;
           // Arguments are passed as separate array elements, so no shell parses them; waitFor
           // below has no timeout, so this call blocks until the process ends.
           tjs = new ProcessBuilder(new String[] {
                                                "tjsim",
                                                "-b",
                                                "--solve",
                                                "serve.",
                                                "lincserver"
                                                        }).redirectErrorStream(true).start();
            // All output, the error stream merged in, is drained before waitFor, so the child
            // cannot block on a full output pipe.
            InputStream in = tjs.getInputStream();
            int c; 
            // The log is cleared only here, after the process has started, so if an earlier step
            // throws, the previous run's log is still returned by getLog.
            log = "";
            // Each byte becomes one char, so only single-byte text comes through unchanged.
            while ((c = in.read()) != -1)
                log += (char)c;
            tjs.waitFor();
            if (tjs.exitValue() == 0){
                FileReader status = new FileReader(".synsvr.txt");
                // Only the first two characters are checked: "ok" or "okay" succeed, while "wait"
                // (the file was not rewritten) or an empty file (read returns -1) fail.
                if (status.read()=='o'
                    && status.read()=='k'){//Checks whether the rule succeeded                   
                    log+="\nQuery succeeded\n";
		    status.close();
                    return true;
                }
                else {
                    log +="\nQuery failed\n";
		    status.close();
                    return false;
                }
            }
            else {
                // A nonzero exit skips the status file entirely, whatever it contains.
                log +="\nServer terminated abnormally\n";
                return false;
            }
        }
        catch (FileNotFoundException e){
            System.err.println("File .in.seq missing\n");
            return false;
        }
        catch (IOException e){
            System.err.println("IOException starting process!");
            return false;
        }
        catch (InterruptedException ex){
            System.err.println("Interrupted waiting for process!");
            return false;
        }
    }

    /**
      *  execute the hyp rule for the given hypothesis name
      */
    public String[] getHyp(String hypName){
        boolean isSucc;
        String[] sequents=null;
        // Cleared first so isQueryOK reports false whenever any later step fails.
        result = false;
        try{        
            //write sequent into file
            FileWriter fosinseq=new FileWriter(".in.seq");   //to write .in.seq
            fosinseq.write(seq);	
            fosinseq.close();
            FileWriter fosw=new FileWriter(".synsvr.txt");   //to see if program is done
            fosw.write("wait");
            fosw.close();
            FileWriter fosdef=new FileWriter(".cur.def");   //to write .cur.def
            // Carriage returns become spaces, so "a.\r\nb." is written as "a. \nb.".
            String defTxt= def.replaceAll("\\r"," ");
	    fosdef.write(defTxt);	
            fosdef.close();

            // The rule name is "hyp-" followed by the hypothesis name, e.g. "hyp-H1".
            isSucc = callLProlog("hyp" + "-" + hypName);
            if (isSucc){
                //get output file .out.seq
                String out="";
                FileInputStream fin;
                fin = new FileInputStream(".out.seq");        
                int c; 
                while ((c = fin.read()) != -1)
                    out += (char)c;
                fin.close();

                // Splitting on '%' turns "s1%s2" into two sequents; an empty file still yields one
                // empty string.
                sequents = Sequent.parseSequents(out);
                
                result = true;
                return sequents;
            }
        }
        catch (FileNotFoundException e){
            System.err.println("Missing files\n");
        }
        catch (IOException e){
            System.err.println("IOException starting process!");
        }
        // Null comes back when the rule failed or an exception was caught, so callers must check
        // for it.
        return sequents;
    }
    /**
      *  execute the given rule and read the resulting sequents from outFile
      */
    public String[] execute_inf(String rule, int inputMode, String outFile){
        boolean isSucc;
        String[] sequents=null;
        result = false;
        try{        
            //write sequent into file
            FileWriter fosinseq=new FileWriter(".in.seq");   //to write .in.seq
            fosinseq.write(seq);	
            fosinseq.close();
            FileWriter fosw=new FileWriter(".synsvr.txt");   //to see if program is done
            fosw.write("wait");
            fosw.close();
            FileWriter fosdef=new FileWriter(".cur.def");   //to write .cur.def
            String defTxt= def.replaceAll("\\r"," ");
	    fosdef.write(defTxt);	
            fosdef.close();
            // Newlines and carriage returns become spaces and the text is wrapped in parentheses,
            // so "a\nb" is written as "(a b)" plus a newline.
            if (inputMode == INPUT_MAINFO || inputMode == INPUT_BOTH){
                char [] cmainFo = mainFo.toCharArray();
                for (int i=0; i<cmainFo.length;++i){
                    if (cmainFo[i] == '\n' ||  cmainFo[i] == '\r')
                        cmainFo[i] = ' ';
                }
                String f0 =new String(cmainFo);
                String wrMainFo = "(" + f0 +")"+"\n";
                FileWriter fosmainFo=new FileWriter(".main.fo");   //to write .main.fo
                fosmainFo.write(wrMainFo);	
                fosmainFo.close();
            }

            if (inputMode == INPUT_EXP || inputMode == INPUT_BOTH){
                char [] cinput = input.toCharArray();
                for (int i=0; i<cinput.length;++i){
                    if (cinput[i] == '\n' ||  cinput[i] == '\r')
                        cinput[i] = ' ';
                }
                String f0 =new String(cinput);
                String wrInput = "(" + f0 +")"+"\n";
                FileWriter fosinfo=new FileWriter(".in.fo");   //to write .in.fo
                fosinfo.write(wrInput);	
                fosinfo.close();
            }

            // The rule string goes to tjsim unchanged; outFile must name the file that this rule's
            // run leaves behind.
            isSucc = callLProlog(rule);
            if (isSucc){
                //get output file
                String out="";
                FileInputStream fin;
                // If outFile is missing after a successful run, the exception is caught below,
                // result stays false and null is returned.
                fin = new FileInputStream(outFile);        
                int c; 
                while ((c = fin.read()) != -1)
                    out += (char)c;
                fin.close();

                sequents = Sequent.parseSequents(out);
                
                result = true;
                return sequents;
            }
        }
        catch (FileNotFoundException e){
            System.err.println("File .in.seq missing\n");
        }
        catch (IOException e){
            System.err.println("IOException starting process!");
        }
        return sequents;
    }
}
