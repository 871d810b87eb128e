package com.zenreren.dbfc.base;

/**
 * <code>TAppVersion</code> is a class that uses a four-Unicode characters  (integer) 
 * descriptor - A:B:C:D or A-version, B-release, C-compile, D-revision,
 * together with a text and a description.
 *
 * The components may be integral or character.
 *
 * Comparisons only look at the components up to the compare level (1 to 4).
 */
@SuppressWarnings("unused")
public class TAppVersion {

  /**
   * Holds the four components as chars. The int setters and constructor narrow with a char cast,
   * so values wrap modulo 65536 (-1 becomes 65535).
   */
  public static class Numbers {
    private char a, b, c, d;
    public Numbers() {
      a=b=c=d=0;
    }
    public Numbers(char _a, char _b, char _c, char _d) {
      a=_a; b=_b; c=_c; d=_d;
    }
    public Numbers(int _a, int _b, int _c, int _d) {
      a=(char)_a; b=(char)_b; c=(char)_c; d=(char)_d;
    }
    public char getA() { return a; }
    public void setA(char _a) { a=_a; }
    public void setA(int _a) { a=(char)_a; }
    public char getB() { return b; }
    public void setB(char _b) { b=_b; }
    public void setB(int _b) { b=(char)_b; }
    public char getC() { return c; }
    public void setC(char _c) { c=_c; }
    public void setC(int _c) { c=(char)_c; }
    public char getD() { return d; }
    public void setD(char _d) { d=_d; }
    public void setD(int _d) { d=(char)_d; }
  }
  
  
  
  private Numbers _ABCD = new Numbers();
  private String  _Text = "";
  private String  _Description = "";
  
  /**
   * Only used by the comparison methods. The copy constructor does not copy it, so a copy starts
   * at 4.
   */
  private short    _CompareLevel = 4;
  
  /**
   * Default constructor <code>TAppVersion</code>
   */
  public TAppVersion() {
    setZero();
  }
  
  /**
   * Constructor <code>TAppVersion</code>
   */
  public TAppVersion(TAppVersion appVer) {
    set(appVer._ABCD.a, appVer._ABCD.b, appVer._ABCD.c, appVer._ABCD.d, appVer.getText(), appVer.getDescription());
  }
    
  /**
   * Constructor <code>TAppVersion</code> with numbers only.
   * @param _a A
   * @param _b B
   * @param _c C
   * @param _d D
   */
  public TAppVersion(char _a, char _b, char _c, char _d) {
    set(_a, _b, _c, _d, "", "");
  }

  /**
   * Constructor <code>TAppVersion</code> with numbers only.
   * @param _a A
   * @param _b B
   * @param _c C
   * @param _d D
   */
  public TAppVersion(int _a, int _b, int _c, int _d) {
    set((char)_a, (char)_b, (char)_c, (char)_d, "", "");
  }

  
  /**
   * Constructor <code>TAppVersion</code>
   * @param _a A
   * @param _b B
   * @param _c C
   * @param _d D
   */
  public TAppVersion(char _a, char _b, char _c, char _d, String _Text, String _Description) {
    set(_a, _b, _c, _d, _Text, _Description);
  }
  
  /**
   * Constructor <code>TAppVersion</code>
   * @param _a A
   * @param _b B
   * @param _c C
   * @param _d D
   */
  public TAppVersion(int _a, int _b, int _c, int _d, String _Text, String _Description) {
    set((char)_a, (char)_b, (char)_c, (char)_d, _Text, _Description);
  }
  
  
  public void setZero() {
    _ABCD.a = 0;
    _ABCD.b = 0;
    _ABCD.c = 0;
    _ABCD.d = 0;
  }
    
  @Override
  public String toString() {
    return toString( (short)4 );
  }

  public String toString(int Level) {
    return toString( (short)Level );
  }
  
  /**
   * @param Level - desired output length 1(A), 2(A.B), 3(A.B.C), 4(A.B.C.D), above 4(A.B.C.D Text)
   * @return the version text
   */
  public String toString(short Level) {
        StringBuilder T = new StringBuilder();
        if(Level >= 1) {
          // Components print as decimal numbers, not as characters.
          T.append( Integer.toString(_ABCD.getA()) );
        }
        if(Level >= 2) {
          T.append( new StringBuilder(".").append(Integer.toString(_ABCD.getB())).toString() );
        }
        
        if(Level >= 3) {
          if((_ABCD.getC() != (char)0) || (_ABCD.getD() != (char)0)) {
            T.append( new StringBuilder(".").append(Integer.toString(_ABCD.getC())).toString() );
          }
        }

        if(Level >= 4) {
          if(_ABCD.getD() != (char)0) {
            T.append( new StringBuilder(".").append(Integer.toString(_ABCD.getD())).toString() );
          }        
        }
        if(Level > 4) {
          if(_Text.trim().length() != 0) {
            T.append( new StringBuilder(" ").append(_Text.trim()).toString() );
          }
        }
        
        
        return (T.toString());
  }
  
  public String toStringFull() {
    return toString( (short)5 );
  }
  
  /**
   * @param Level - desired output length 1(A), 2(A.B), 3(A.B.C), 4(A.B.C.D), above 4(A.B.C.D Text);
   *                omitted parts are padded with blanks
   * @return the version text
   */
  public String toStringConstLen(short Level) {
        StringBuilder T = new StringBuilder();
        if(Level >= 1) {
          T.append( Integer.toString(_ABCD.getA()) );
        }
        if(Level >= 2) {
          T.append( new StringBuilder(".").append(Integer.toString(_ABCD.getB())).toString() );
        }else{
          // Each missing or zero part adds exactly two blanks, whatever the digit count of the
          // shown parts. At level 1, "5" is followed by eight blanks.
          T.append(  "  " );
        }
        
        if(Level >= 3) {
          if((_ABCD.getC() != (char)0) || (_ABCD.getD() != (char)0)) {
            T.append( new StringBuilder(".").append(Integer.toString(_ABCD.getC())).toString() );
          }else {
            T.append( "  " );
          }
        }else {
          T.append( "  " );
        }

        if(Level >= 4) {
          if(_ABCD.getD() != (char)0) {
            T.append( new StringBuilder(".").append(Integer.toString(_ABCD.getD())).toString() );
          }else {
            T.append( "  " );
          }
        }else {
          T.append( "  " );
        }      
        if(Level > 4) {
          if(_Text.trim().length() != 0) {
            T.append( new StringBuilder(" ").append(_Text.trim()).toString() );
          }else {
            T.append( "  " );
          }
        }else {
          // Levels up to 4 always end with two blanks standing for the text.
          T.append( "  " );
        }    
        
        
        return (T.toString());
  }
  
  public void set(char _A, char _B, char _C, char _D, String _T,  String desc) {
    setZero();
    _ABCD.setA(_A);
    _ABCD.setB(_B);
    _ABCD.setC(_C);
    _ABCD.setD(_D);
    _Text = _T;
    _Description = desc;
  }

    /**
     * @return the _ABCD
     */
    public Numbers getABCD() {
        // Returns the live object, so changing it changes this version.
        return _ABCD;
    }

    /**
     * @param _ABCD the _ABCD to set
     */
    public void setABCD(Numbers _ABCD) {
        this._ABCD = _ABCD;
    }

    /**
     * @return the text
     */
    public String getText() {
        return _Text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        _Text = text;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return _Description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this._Description = description;
    }
  
    /**
     * @return the compare level
     */
    public short getCompareLevel() {
        return _CompareLevel;
    }

    /**
     * @param CompareLevel the compare level to set; values outside 1..4 become 4
     */
    public void setCompareLevel(short CompareLevel) {
        // Values outside 1..4 fall back to 4, the full comparison.
        if(CompareLevel < (short) 1 || CompareLevel > (short) 4 ) {
            CompareLevel = (short) 4;
        }
        _CompareLevel = CompareLevel;
    }    
    
    public void setCompareLevel(int CompareLevel) {
      // The short cast wraps before the range check, so 65537 becomes 1 and is accepted.
      setCompareLevel((short) CompareLevel);
    }
    
  /**
   * Compare on defined level of CompareLevel
   * @param other
   * @return true if Equals()
   */
  public boolean equals( TAppVersion other) {
                      
    // Only this object's compare level counts. A version at level 2 equals another one with the
    // same A and B even if C or D differ. This overloads rather than overrides Object.equals, so
    // equals(Object) callers do not use it. other must not be null.
    if( (this._CompareLevel >= 1) && (this._ABCD.a != other._ABCD.a) )
      return false;
    if( (this._CompareLevel >= 2) && (this._ABCD.b != other._ABCD.b) )
      return false;
    if( (this._CompareLevel >= 3) && (this._ABCD.c != other._ABCD.c) )
      return false;
    if( (this._CompareLevel >= 4) && (this._ABCD.d != other._ABCD.d) )
      return false;
                  
    return true;
  }

  /**
   * Packs A, B, C and D, up to this object's compare level, into one unsigned 64-bit value.
   */
  private long packed(Numbers abcd) {
    long packed = 0L;
    if(this._CompareLevel >= 1)
      packed += abcd.a*65536L*65536L*65536L;
    if(this._CompareLevel >= 2)
      packed += abcd.b*65536L*65536L;
    if(this._CompareLevel >= 3)
      packed += abcd.c*65536L;
    if(this._CompareLevel >= 4)
      packed += abcd.d;
    return packed;
  }

  /**
   * Compare on defined level of CompareLevel
   * @param other
   * @return true if this > other
   */
  public boolean greaterThen( TAppVersion other) {
    // No null check: a null other throws NullPointerException here, and also in
    // greaterOrEqualThen.
    long thisPacked = packed(_ABCD);
    long otherPacked = packed(other._ABCD);

    // The packed values are unsigned 64-bit; flipping the sign bit orders them correctly.
    if((thisPacked ^ Long.MIN_VALUE) > (otherPacked ^ Long.MIN_VALUE))
      return true;
    else
      return false;
    
  }

  
  /**
   * Compare on defined level of CompareLevel
   * @param other
   * @return true if this < other, false if other is null
   */
  public boolean lessThen( TAppVersion other) {
    // Returns false for null. lessOrEqualThen still calls equals(null) next, which throws.
    if(other == null) return false;
    
    long thisPacked = packed(_ABCD);
    long otherPacked = packed(other._ABCD);

    // The packed values are unsigned 64-bit; flipping the sign bit orders them correctly.
    if((thisPacked ^ Long.MIN_VALUE) < (otherPacked ^ Long.MIN_VALUE))
      return true;
    else
      return false;
  }
  
  /**
   * Compare on defined level of CompareLevel
   * @param other
   * @return true if this >= other
   */
  public boolean greaterOrEqualThen( TAppVersion other) {
    if( this.greaterThen(other) || this.equals(other) )
      return true;
    else
      return false;
  }

  /**
   * Compare on defined level of CompareLevel
   * @param other
   * @return true if this <= other
   */
  public boolean lessOrEqualThen( TAppVersion other) {
    if( this.lessThen(other) || this.equals(other) )
      return true;
    else
      return false;
  }  
  
  public static String intToHex( int val, int dig ) {
    // Lower-case digits. Longer results keep only the last dig digits, so intToHex(0x1A3, 2) is
    // "a3". A negative val uses its two's-complement form, so -1 gives "ff".
    String retVal = Integer.toHexString( val );
    if( retVal.length() > dig )
      retVal = retVal.substring( retVal.length() - dig );
    while (retVal.length() < dig) 
      retVal = "0"+retVal;
  return retVal;
  }  

  public String getHex() {
    String Ret = "";
    Ret += intToHex( _ABCD.getA(), 2 );
    Ret += intToHex( _ABCD.getB(), 2 );
    Ret += intToHex( _ABCD.getC(), 2 );
    Ret += intToHex( _ABCD.getD(), 2 );
    return Ret;
  }

  
  public static int hexCharToInt(String X) {
    // Needs a single-character string, otherwise it throws. Any non-hex character counts as 0.
    if(X.length() != 1 ) {
      throw new RuntimeException("TAppVersion::hexCharToInt::X.length() != 1");
    }
    int y = (int) X.charAt(0);
    if(y >= (int) '0' && y <= (int) '9') {
      return (y - (int) '0');
    }else if(y >= (int) 'A' && y <= (int) 'F') {
      return (y - (int) 'A' + 10);
    }else if(y >= (int) 'a' && y <= (int) 'f') {
      return (y - (int) 'a' + 10);
    }else {
      return 0;
    }
  }
  
  public void setHex(String HexVal) {
    // Needs at least eight characters, or substring throws; characters past the eighth are
    // ignored. Text and description are left unchanged. Reverses getHex only when every component
    // is 0..255.
    setZero();
    _ABCD.setA( _ABCD.getA() + 16*hexCharToInt(HexVal.substring( 0, 1)));
    _ABCD.setA( _ABCD.getA() + hexCharToInt(HexVal.substring( 1, 2)));
    _ABCD.setB( _ABCD.getB() + 16*hexCharToInt(HexVal.substring( 2, 3)));
    _ABCD.setB( _ABCD.getB() + hexCharToInt(HexVal.substring( 3, 4)));
    _ABCD.setC( _ABCD.getC() + 16*hexCharToInt(HexVal.substring( 4, 5)));
    _ABCD.setC( _ABCD.getC() + hexCharToInt(HexVal.substring( 5, 6)));
    _ABCD.setD( _ABCD.getD() + 16*hexCharToInt(HexVal.substring( 6, 7)));
    _ABCD.setD( _ABCD.getD() + hexCharToInt(HexVal.substring( 7, 8)));
  }
  
  
  
  public static TAppVersion AppVersion = new TAppVersion(5 , 0, 15, 17, "Building", "Builing and Testing new java idea.");
  
}
