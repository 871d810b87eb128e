/*
 * Splits a Firebird SQL script into single commands, each returned as a RetSql with its text, its
 * kind and the script line where it starts. convert stores the script and an uppercase copy, then
 * start walks the script one pass at a time. Each pass skips whitespace and comments, reads up to
 * five leading words with getNext5Words, classifies them against paternTab and cuts the command by
 * the end rule for its kind. findProcTrigEnd, countWord and checkIfNotCommentedOut together find
 * where a command really ends outside comments and quoted text. Problems go to errorMsgTab, which
 * getErrorMsg reads, and the first problem stops the splitting.
 */
package com.zenreren.dbfc.server.common;

import java.util.ArrayList;

/**
 * <code>
 * Dzieli skrypt SQL Firebird na pojedyncze komendy.
 * Format wyniku to tablica RetSql zawierająca strukturę RetSql:
 * 	-sql - fragment kodu sql typu komenda sql
 * 	-type - typ komendy sql
 * 	-lineNo - numer linii w pierwotnym skrypcie
 * </code>
 */
public class FirebirdUtilsScriptToSqlTab{

    /**
     * Kind of a recognised command; for statement kinds it also picks how start finds the end of
     * the command. The numeric ids run from 0 for unknown to 6.
     */
    public enum Type{
        /**
         * Nierozpoznany typ komendy / błąd przetwarzania
         */
        unknown(0),
        /**
         * Komenda typu BEGIN ... END
         */
        BEGIN_END(1),
        /**
         * Komenda z zakończeniem ;
         */
        SEMICOLON(2),
        /**
         * Komenda COMMIT
         */
        COMMIT(3),
        /**
         * Komenda SET TERM
         */
        SET_TERM(4),
        /**
         * Komenda SET NAMES
         */
        SET_NAMES(5),
        /**
         * Komenda SET SQL DIALECT
         */
        SET_SQL_DIALECT(6);
        private final int id;
        Type(int id) { this.id = id; }
        public final int id() { return id; }
    }

    /**
     * Script being split and its uppercase copy; convert sets both and start sets both to null
     * when it finishes.
     */
    private String sqlScript="";
    private String sqlScriptUC = "";
    /**
     * Length of the script, the exclusive limit of every scan.
     */
    private int end=-1;
    /**
     * Line number (1-based) at the current scan position; each command records the value it had
     * where the command starts.
     */
    private int lineNo=1;
    /**
     * The same list object is returned by every convert call and cleared at the start of the next
     * one, so a caller that keeps a result across calls must copy it.
     */
    private final ArrayList<RetSql> retTab=new ArrayList<RetSql>();
    /**
     * Filled by error(); start leaves its loop as soon as this list is non-empty.
     */
    private final ArrayList<String> errorMsgTab=new ArrayList<String>();

    /**
     * Fixed result entry whose text includes the terminator: the ';' for statements, a ';' put in
     * place of the ';' or '^' after END for BEGIN_END bodies, and the line feed for SET TERM.
     */
    public static class RetSql{
        private String sql = "";
        private Type type = Type.unknown;
        private int lineNo=-1;

        /**
         * @param sql -  fragment kodu sql typu komenda sql
         * @param type - typ kodu komendy sql
         * @param lineNo - numer linii w pierwotnym skrypcie
         */
        public RetSql(final String sql, final Type type, final int lineNo){
            this.sql = sql;
            this.type = type;
            this.lineNo = lineNo;
        }

        public String getSql(){
            return this.sql;
        }

        public Type getType(){
            return this.type;
        }

        public int getLineNo(){
            return this.lineNo;
        }
    }

    /**
     * Resets all per-run state before start, so one instance can split several scripts in turn,
     * but calls must not overlap because they share these fields. An exception thrown by start is
     * recorded as an error, and the commands found before it are still returned.
     */
    public ArrayList<RetSql> convert(String sqlScript) {
        this.sqlScript=sqlScript;
        this.sqlScriptUC = stringToUpperCaseOnlyAscii(this.sqlScript);
        end=sqlScript.length();
        lineNo=1;
        retTab.clear();
        errorMsgTab.clear();

        try {
            start();
        } catch(Exception e) {
            error(e);
        }

        sqlScript=null;
        return retTab;
    }

    /**
     * Uppercases only a to z, the range between '`' and '{', and copies every other char
     * unchanged, so the result has the input's length and each index means the same character in
     * both strings. String.toUpperCase can change the length, for example 'ß' becomes "SS", and
     * then positions found in sqlScriptUC could not be used on sqlScript.
     */
    private String stringToUpperCaseOnlyAscii(final String inVal){
        char ch;
        final StringBuilder out = new StringBuilder();
        for(int i=0;i<inVal.length();i++){
            ch = inVal.charAt(i);
            if(ch>'`' && ch<'{'){
                switch(ch){
                case 'a': ch='A';break;
                case 'b': ch='B';break;
                case 'c': ch='C';break;
                case 'd': ch='D';break;
                case 'e': ch='E';break;
                case 'f': ch='F';break;
                case 'g': ch='G';break;
                case 'h': ch='H';break;
                case 'i': ch='I';break;
                case 'j': ch='J';break;
                case 'k': ch='K';break;
                case 'l': ch='L';break;
                case 'm': ch='M';break;
                case 'n': ch='N';break;
                case 'o': ch='O';break;
                case 'p': ch='P';break;
                case 'q': ch='Q';break;
                case 'r': ch='R';break;
                case 's': ch='S';break;
                case 't': ch='T';break;
                case 'u': ch='U';break;
                case 'v': ch='V';break;
                case 'w': ch='W';break;
                case 'x': ch='X';break;
                case 'y': ch='Y';break;
                case 'z': ch='Z';break;
                default: break;
                }
            }
            out.append(ch);
        }
        return out.toString();
    }

    /**
     * Wzorzec typu komendy sql
     */
    public static class Patern{
        /**
         * Always four entries, so getTypeForPatern can index all of them; patLen counts the
         * non-empty ones, and only that many leading words are compared.
         */
        public String[] patern;
        int patLen=-1;
        public Type type=Type.unknown;
        /**
         * @param patern - wzorzec 1-4 elementowa typu komendy sql
         * @param type - typ komendy sql
         */
        public Patern(final String[] patern, final Type type){
            // The fall-through switch copies the first n entries of an array of 1 to 4 entries; an
            // array of any other length copies nothing and leaves all four empty.
            this.patern=new String[]{"","","",""};
            switch(patern.length){
            case 4: this.patern[3]=patern[3];
            case 3: this.patern[2]=patern[2];
            case 2: this.patern[1]=patern[1];
            case 1: this.patern[0]=patern[0];
            }
            // Null entries become empty so that equals and length never see null.
            if(this.patern[0]==null) this.patern[0]="";
            if(this.patern[1]==null) this.patern[1]="";
            if(this.patern[2]==null) this.patern[2]="";
            if(this.patern[3]==null) this.patern[3]="";

            patLen=0;
            if(this.patern[0].length()>0) patLen++;
            if(this.patern[1].length()>0) patLen++;
            if(this.patern[2].length()>0) patLen++;
            if(this.patern[3].length()>0) patLen++;
            this.type=type;
        }
    }
    /**
     * Order matters: getTypeForPatern returns the first entry whose words match, so an entry
     * listed before a longer one with the same leading words wins, as "COMMIT" does over "COMMIT
     * WORK".
     */
    private final Patern[] paternTab = new Patern[]{
        new Patern(new String[]{"ALTER","CHARACTER","SET"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","COLLATION"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","COLLATION"},Type.SEMICOLON),
        new Patern(new String[]{"COMMENT","ON"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","DATABASE"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","DATABASE"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","DOMAIN"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","DOMAIN"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","DOMAIN"},Type.SEMICOLON),
        new Patern(new String[]{"DECLARE","EXTERNAL","FUNCTION"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","EXTERNAL","FUNCTION"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","EXCEPTION"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","EXCEPTION"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","OR","ALTER","EXCEPTION"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","EXCEPTION"},Type.SEMICOLON),
        new Patern(new String[]{"DECLARE","FILTER"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","GENERATOR"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","SEQUENCE"},Type.SEMICOLON),
        new Patern(new String[]{"SET","GENERATOR"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","SEQUENCE"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","GENERATOR"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","SEQUENCE"},Type.SEMICOLON),
        new Patern(new String[]{"GRANT"},Type.SEMICOLON),
        new Patern(new String[]{"REVOKE"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","ASC","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","DESC","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","ASCENDING","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","DESCENDING","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","UNIQUE","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","UNIQUE","ASC","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","UNIQUE","DESC","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","UNIQUE","ASCENDING","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","UNIQUE","DESCENDING","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","INDEX"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","PROCEDURE"},Type.BEGIN_END),
        new Patern(new String[]{"ALTER","PROCEDURE"},Type.BEGIN_END),
        new Patern(new String[]{"CREATE","OR","ALTER","PROCEDURE"},Type.BEGIN_END),
        new Patern(new String[]{"RECREATE","PROCEDURE"},Type.BEGIN_END),
        new Patern(new String[]{"DROP","PROCEDURE"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","ROLE"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","ROLE"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","ROLE"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","TABLE"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","TABLE"},Type.SEMICOLON),
        new Patern(new String[]{"RECREATE","TABLE"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","TABLE"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","TRIGGER"},Type.BEGIN_END),
        new Patern(new String[]{"ALTER","TRIGGER"},Type.BEGIN_END),
        new Patern(new String[]{"CREATE","OR","ALTER","TRIGGER"},Type.BEGIN_END),
        new Patern(new String[]{"RECREATE","TRIGGER"},Type.BEGIN_END),
        new Patern(new String[]{"DROP","TRIGGER"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","VIEW"},Type.SEMICOLON),
        new Patern(new String[]{"ALTER","VIEW"},Type.SEMICOLON),
        new Patern(new String[]{"CREATE","OR","ALTER","VIEW"},Type.SEMICOLON),
        new Patern(new String[]{"RECREATE","VIEW"},Type.SEMICOLON),
        new Patern(new String[]{"DROP","VIEW"},Type.SEMICOLON),
        new Patern(new String[]{"COMMIT"},Type.COMMIT),
        new Patern(new String[]{"COMMIT","WORK"},Type.COMMIT),
        new Patern(new String[]{"SET","TERM"},Type.SET_TERM),
        new Patern(new String[]{"SET","NAMES"},Type.SET_NAMES),
        new Patern(new String[]{"SET","SQL","DIALECT"},Type.SET_SQL_DIALECT),
        new Patern(new String[]{"DELETE"},Type.SEMICOLON),
        new Patern(new String[]{"EXECUTE","BLOCK"},Type.BEGIN_END),
        new Patern(new String[]{"EXECUTE","PROCEDURE"},Type.SEMICOLON),
        new Patern(new String[]{"INSERT"},Type.SEMICOLON),
        new Patern(new String[]{"MERGE","INTO"},Type.SEMICOLON),
        new Patern(new String[]{"SELECT"},Type.SEMICOLON),
        new Patern(new String[]{"UPDATE"},Type.SEMICOLON),
        new Patern(new String[]{"UPDATE","OR","INSERT","INTO"},Type.SEMICOLON),
    };

    /**
     * Zwraca typ rozpoznanej komendy sql
     * @param patern - wzorzec 5 elementowa typu komendy sql
     * @return Typ komendy/błąd przetwarzania (wzorzec nierozpoznany)
     */
    private Type getTypeForPatern(final String[] patern){
        // Word 0 is always compared, and words 1 to 3 only up to patLen; the fifth word read by
        // getNext5Words never takes part. Example: [CREATE, OR, ALTER, PROCEDURE, P1] fails CREATE
        // COLLATION on word 1, fails CREATE OR ALTER EXCEPTION on word 3, fails CREATE PROCEDURE
        // on word 1, and matches CREATE OR ALTER PROCEDURE, giving BEGIN_END.
        for(int i=0;i<paternTab.length;i++){
            if( paternTab[i].patern[0].equals(patern[0]) &&
                    (paternTab[i].patern[1].equals(patern[1]) || paternTab[i].patLen<2) &&
                    (paternTab[i].patern[2].equals(patern[2]) || paternTab[i].patLen<3) &&
                    (paternTab[i].patern[3].equals(patern[3]) || paternTab[i].patLen<4) ) return paternTab[i].type;
        }
        // No entry matched; start turns this into an error that stops splitting.
        return Type.unknown;
    }

    private void start(){
        // A null or empty script, or copies of different length, ends the run with an error and no
        // commands.
        if(sqlScript==null){
            error("sqlScript==null");
            return;
        }else if(sqlScript.length()==0){
            error("sqlScript.length()==0");
            return;
        }else if(sqlScript.length()!=sqlScriptUC.length()){
            error("sqlScript.length()!=sqlScriptUC.length()::len="+sqlScript.length()+"::lenUC="+sqlScriptUC.length()+" ");
            for(int i=0;i<sqlScript.length();i++){
                if(Character.toUpperCase(sqlScript.charAt(i))!=sqlScriptUC.charAt(i)){
                    error(""+i+")_|"+sqlScript.charAt(i)+"|_|"+sqlScriptUC.charAt(i)+"|_");
                    error("_|"+sqlScript.substring(i-10,i+10)+"|_|"+sqlScriptUC.substring(i-10,i+10)+"|_");
                    break;
                }
            }
            return;
        }

        int pos=0;
        int p=-1;
        int passStartPos=-1;
        char ch=' ';
        String str="";
        // Each pass must move pos forward. passStartPos holds the position at the start of the
        // pass, so each later step runs only when no earlier step consumed anything.
        while(pos<end){
            passStartPos=pos;
            ch=sqlScript.charAt(pos);
            // The line feed is counted here because whitespace is consumed one char at a time and
            // never passes through lineNoCalc.
            if(ch=='\n') lineNo++;

            if(ch==' ' || ch=='\n' || ch=='\t' || ch=='\r') pos++;
            if(passStartPos==pos){
                if((ch=='/' || ch=='-') && pos<end-1){
                    str=sqlScript.substring(pos,pos+2);
                    if(str.equals("--")){
                        if((p=sqlScript.indexOf((char) 0x0A,pos+2))>=0){
                            lineNoCalc(pos,p+1);
                            pos=p+1;
                        }
                    }else if(str.equals("/*")){
                        if((p=sqlScript.indexOf("*/",pos+2))>=0){
                            lineNoCalc(pos,p+2);
                            pos=p+2;
                        }
                    }
                }
            }

            if(passStartPos==pos){
                // Only the leading keywords decide how the command ends; they are read ahead from
                // pos without moving it.
                final String[] words=getNext5Words(pos);
                final Type type=getTypeForPatern(words);
                if(type==Type.BEGIN_END){
                    // findProcTrigEnd returns the index of the ';' or '^' after the final END.
                    // That char is left out and ';' is appended, so "...END^" is stored as
                    // "...END;".
                    if((p=findProcTrigEnd(pos))>0){
                        retTab.add(new RetSql(sqlScript.substring(pos,p)+";",type,lineNo));
                        lineNoCalc(pos,p+1);
                        pos=p+1;
                    }else{
                        // Without a closing END the scan moves one char and records an error,
                        // which ends the loop at the bottom of this pass.
                        lineNoCalc(pos,pos+1);
                        pos++;
                        error("Brak zakończenia ciała procedury/trigger'a "+words[0]+" "+words[1]+" "+words[2]+" "+words[3]+" "+words[4]);
                    }
                }else if(type==Type.SEMICOLON){
                    // Looks for the first ';' that lies outside comments and quoted text, counted
                    // from the command start. In INSERT INTO t VALUES ('a;b'); the first ';' is
                    // inside the string, so from moves past it and the ';' after ')' ends the
                    // command.
                    int from=pos;
                    while(true){
                        if((p=sqlScript.indexOf(';',from))>=0){
                            if(checkIfNotCommentedOut(pos, p)){
                                retTab.add(new RetSql(sqlScript.substring(pos,p+1),type,lineNo));
                                lineNoCalc(pos,p+1);
                                pos=p+1;
                                break;
                            }else{
                                from=p+1;
                            }
                        }else{
                            // Nothing is consumed here; the recorded error ends the loop at the
                            // bottom of this pass.
                            error("Brak zakończenia (;) dla: "+sqlScript.substring(pos));
                            break;
                        }
                    }
                }else if(type==Type.SET_NAMES || type==Type.SET_SQL_DIALECT || type==Type.COMMIT){
                    // These short commands take the first ';' without the comment and string
                    // check.
                    if((p=sqlScript.indexOf(';',pos))>=0){
                        retTab.add(new RetSql(sqlScript.substring(pos,p+1),type,lineNo));
                        lineNoCalc(pos,p+1);
                        pos=p+1;
                    }else{
                        error("Brak zakończenia (;) dla: "+sqlScript.substring(pos));
                    }
                }else if(type==Type.SET_TERM){
                    // SET TERM takes the rest of its line, line feed included; with no line feed
                    // after it, nothing is consumed. Whatever terminator it names, findProcTrigEnd
                    // accepts only ';' or '^' after END.
                    if((p=sqlScript.indexOf(10,pos))>=0){
                        retTab.add(new RetSql(sqlScript.substring(pos,p+1),type,lineNo));
                        lineNoCalc(pos,p+1);
                        pos=p+1;
                    }
                }else if(type==Type.unknown){
                    error("Brak sposobu postępowania dla: ["+words[0]+"] ["+words[1]+"] ["+words[2]+"] ["+words[3]+"] ["+words[4]+"]");
                }else{
                    error("Błąd krytyczny nr 883jfu83::");
                }
            }

            // Fallback when this pass moved nothing: the text up to and including the next ';' is
            // dropped with an error, so a pass does not restart at the same position while a ';'
            // remains.
            if(passStartPos==pos){
                if((p=sqlScript.indexOf(';',pos))>=0){
                    error("Brak przesuniecia.Przesuniecie o: "+(p-pos)+" ["+sqlScript.substring(pos,p+1)+"]");
                    lineNoCalc(pos,p+1);
                    pos=p+1;
                }
            }

            // The first error of any kind stops splitting; the commands added before it stay in
            // retTab.
            if(errorMsgTab.size()>0) break;
        }

        // Drops the script text; convert sets both copies again before the next run.
        sqlScript=null;
        sqlScriptUC=null;
    }
    /**
     * Adds one to lineNo for each line feed (char 10) at an index from from up to to, exclusive.
     * Example: from 5 and to 20, with line feeds at 8 and 19, adds 2.
     */
    private void lineNoCalc(final int from, final int to){
        int p,from1=from;
        while((p=sqlScript.indexOf(10,from1))>=0 && p<to){
            lineNo++;
            from1=p+1;
        }
    }
    /**
     * Takes only an END that is preceded by whitespace and followed, after optional whitespace, by
     * ';' or '^'. That END must also lie outside comments and strings, counted from the command
     * start, and close the outermost BEGIN, so ENDs of CASE and inner blocks are not taken. Any
     * other END moves the search on, and an END at index 0 is never taken. Returns the
     * terminator's index, or -1 when there is none.
     */
    private int findProcTrigEnd(final int pos){
        int p=0;
        int from=pos;
        char ch=' ';

        while(true){
            // Searches the uppercase copy, so end, End and END all match.
            if((p=sqlScriptUC.indexOf("END",from))>0){
                int p0=p;
                ch=sqlScript.charAt(p-1);
                // An END joined to a preceding char, as in APPEND, is passed over by resuming
                // three chars later.
                if(ch==' ' || ch=='\n' || ch=='\r' || ch=='\t'){
                    p+=3;
                    // Skips the whitespace after END; any other char, as in ENDING or END IF,
                    // makes the search resume from there.
                    while(p<end){
                        ch=sqlScript.charAt(p);
                        if(ch==';' || ch=='^'){
                            // The counts run from the command start up to this END, not counting
                            // it. Example: in BEGIN x = CASE WHEN a THEN 1 END; END^ the first END
                            // has 1 BEGIN + 1 CASE = 2 against 0 + 1 = 1 and is skipped; the
                            // second has 2 against 1 + 1 = 2, and the index of its '^' is
                            // returned.
                            if(checkIfNotCommentedOut(pos, p0) && countWord("BEGIN",pos,p0)+countWord("CASE",pos,p0)==countWord("END",pos,p0)+1){
                                return p;
                            }else{
                                // from moves to the terminator, so the next search starts after
                                // this END.
                                from=p;
                                break;
                            }
                        }else if(ch!=' ' && ch!='\n' && ch!='\r' && ch!='\n' && ch!='\t'){
                            from=p;
                            break;
                        }else{
                            p++;
                        }
                    }
                    /* END bez terminatora do końca skryptu */
                    if(p>=end){
                        return -1;
                    }
                }else{
                    from=p+3;
                }
            }else{
                return -1;
            }
            if(from>=end){
                return -1;
            }
        }
    }
    /**
     * Counts whole-word occurrences of word that start in [from, to), searched in the uppercase
     * copy. An occurrence counts only when the chars on both sides are not word chars and when
     * checkIfNotCommentedOut, replaying from from, finds it outside comments and quotes. Example:
     * for BEGIN, neither BEGIN_X nor a BEGIN after -- on the same line is counted. p moves past
     * every match, counted or not, so the search never stalls.
     */
    private int countWord(final String word, final int from, final int to){
        int n=0,p=from;
        while((p=sqlScriptUC.indexOf(word,p))>=0 && p<to){
            if(!isWordChar(p-1) && !isWordChar(p+word.length()) && checkIfNotCommentedOut(from,p)) n++;
            p+=word.length();
        }
        return n;
    }
    /**
     * True for ASCII digits, ASCII letters, '$' and '_'. An index outside the script gives false,
     * so the script's start and end act as word boundaries.
     */
    private boolean isWordChar(final int i){
        if(i<0 || i>=end) return false;
        final char ch=sqlScript.charAt(i);
        return (ch>'/' && ch<':') || (ch>'@' && ch<'[') || (ch>'`' && ch<'{') || ch=='$' || ch=='_';
    }
    /**
     * Replays the text from from up to to, exclusive, tracking whether a block comment, a line
     * comment, a single-quoted string or a double-quoted name is open, and returns true only if
     * none is open at to. from must itself lie outside all four, which holds for a command start.
     * Each opener is ignored inside the other three, and a doubled quote as in 'it''s' toggles
     * twice and stays inside the string.
     */
    private boolean checkIfNotCommentedOut(final int from, final int to){
        boolean exCommBody=false;
        boolean exCommLine=false;
        boolean exString=false;
        boolean exDblQuote=false;
        char ch1=' ',ch0=' ';

        for(int p=from;p<to;p++){
            ch0=ch1;
            ch1=sqlScript.charAt(p);
            if(ch0=='/' && ch1=='*'){
                if(exCommBody || exString || exCommLine || exDblQuote) continue;
                exCommBody=true;
            }else if(ch0=='*' && ch1=='/'){
                if(exCommBody) exCommBody=false;
            }else if(ch0=='-' && ch1=='-'){
                if(exCommLine || exString || exCommBody || exDblQuote) continue;
                exCommLine=true;
            }else if(ch1==(char)0x0A){
                if(exCommLine) exCommLine=false;
            }else if(ch1=='\''){
                if(exCommLine || exCommBody || exDblQuote) continue;
                if(!exString) exString=true;
                else exString=false;
            }else if(ch1=='"'){
                if(exCommLine || exCommBody || exString) continue;
                if(!exDblQuote) exDblQuote=true;
                else exDblQuote=false;
            }
        }

        if(exCommBody || exString || exCommLine || exDblQuote) return false;

        return true;
    }
    /**
     * Reads up to five words from pos using isWordChar; a double-quoted name is one word with its
     * quotes and everything between them, and any other char ends the current word. Reading stops
     * after the fifth word, or at a ';' or '^' outside quotes once a first word exists. Unused
     * words stay empty. Example: create table t1 (id int); gives CREATE, TABLE, T1, ID, INT.
     */
    private String[] getNext5Words(final int pos){
        int _p=pos,word=0;
        char ch;
        String[] ret={"","","","",""};
        boolean inQuotes=false;

        while(_p<end){
            ch=sqlScript.charAt(_p);

            if(isWordChar(_p) || ch=='\"' || inQuotes){
                ret[word]+=ch;
                if(ch=='\"'){
                    inQuotes=!inQuotes;
                    if(!inQuotes) word++;
                }
            }else{
                if(ret[word].length()>0) word++;
            }
            _p++;

            // Checked after every char, so word is always below 5 when ret[word] is next used.
            if(((ch==';' || ch=='^') && !inQuotes && ret[0].length()>0) || word>=5) break;
        }

        ret[0]=ret[0].toUpperCase();
        ret[1]=ret[1].toUpperCase();
        ret[2]=ret[2].toUpperCase();
        ret[3]=ret[3].toUpperCase();
        ret[4]=ret[4].toUpperCase();

        return ret;
    }

    /*
     * Zwraca wszystkie błędy w jednym stringu oddzielone końcem linii
     * @return - ciąg błędów (pusty gdy brak błędów)
     */
    public String getErrorMsg() {
        // Holds messages from the latest convert call only, since convert clears the list.
        final StringBuilder ret=new StringBuilder();
        if(errorMsgTab!=null && errorMsgTab.size()>0){
            for(int i=0;i<errorMsgTab.size();i++){
                ret.append(errorMsgTab.get(i));
                ret.append("\n");
            }
        }
        return ret.toString();
    }

    private void error(final Exception e){
        error(null,e);
    }
    private void error(final String msg){
        error(msg,null);
    }
    /**
     * The stored form is msg + "::" + the exception message: error("x") stores "x::", and error(e)
     * stores only the exception message, which string concatenation writes as "null" when
     * getMessage returns null. Each message is also printed to standard output, and the stack
     * trace goes to standard error.
     */
    private void error(String msg,final Exception e){
        if(msg==null) msg="";
        else msg+="::";
        if(e!=null) msg+=e.getMessage();
        System.out.println(msg);
        if(e!=null) e.printStackTrace();
        errorMsgTab.add(msg);
    }
}
